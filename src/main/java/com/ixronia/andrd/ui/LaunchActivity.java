/*
 * Splash screen that starts the app. onCreate initialises the account, call log and call-intercept
 * singletons, reads whether the account is provisioned and starts a two-second timer. When the
 * timer fires, a provisioned user gets UiMain, along with the labels of other apps that receive
 * outgoing-call broadcasts, and an unprovisioned user gets ProvisioningBegin. The created flag
 * lets onResume run the feature refresh once after creation and finish the activity on any later
 * resume.
 */
package com.ixronia.andrd.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixronia.andrd.R;
import com.ixronia.andrd.account.AccountManager;
import com.ixronia.andrd.account.FeatureManager;
import com.ixronia.andrd.call.CallInterceptController;
import com.ixronia.andrd.call.CallLogManager;
import com.ixronia.andrd.data.UserLogging;
import com.ixronia.andrd.provisioning.ui.ProvisioningBegin;
import com.ixronia.andrd.service.AppService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LaunchActivity extends Activity {
	/**
	 * Dialog id that onCreateDialog answers with the unsupported-handset dialog.
	 */
	private static final int DIALOG_UNSUPPORTED_DEVICE = 0;

	private FeatureManager featureManager;
	/**
	 * Set at the end of onCreate and cleared by the first onResume; a resume with no fresh create
	 * finds it false and finishes.
	 */
	private boolean createdFlag = false;
	private boolean isProvisioned;
	/**
	 * Labels gathered by scanForGSMCallHandlers and consumed by startApp, which clears the list
	 * after copying it.
	 */
	private ArrayList<String> callHandlerNames = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		// Initialise account manager
		AccountManager.getInstance().initialise(getApplicationContext());
		CallLogManager.getInstance().initialise(getApplicationContext());
		
		// Initialise CallInterceptController
		CallInterceptController callInterceptController = CallInterceptController.getInstance(getApplicationContext());
		callInterceptController.initialise();
		
		// Read once here; showSplashScreen and its timer task both branch on this value.
		isProvisioned = AccountManager.getInstance().isProvisioned();

		// Show splash screen for at least 2 seconds
		showSplashScreen();

		featureManager = new FeatureManager();
		createdFlag = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		/*
		 * This activity may only be used once right after it was created. If
		 * it is resumed without having just been created then it finishes.
		 */
		if (!createdFlag) {
			finish();
		} else {
			createdFlag = false;
			featureManager.RefreshFeatures();
		}
	}

	/** Show splash screen for at leat 2 seconds. */
	private void showSplashScreen() {
		if (isProvisioned) {
			// For provisioned users the service starts right away, before the two-second delay
			// rather than when the timer fires.
			startAppService();
		}

		Timer timer = new Timer();
		// The task runs on the Timer's own thread after 2000 ms, not on the UI thread. It starts
		// the next activity but does not finish this one; that is left to onResume when the user
		// comes back.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (isProvisioned) {
					startApp();
				} else {
					Intent intent = new Intent(LaunchActivity.this,
							ProvisioningBegin.class);
					startActivity(intent);
				}
			}
		}, 2000);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		if (id == DIALOG_UNSUPPORTED_DEVICE) {
			LayoutInflater inflater = getLayoutInflater();
			View messageView = inflater.inflate(
					R.layout.unsupported_handset_dialog, null);
			TextView message = (TextView) messageView
					.findViewById(R.id.unsupported_handset_message);
			// Turns web addresses in the message text into tappable links.
			Linkify.addLinks(message, Linkify.WEB_URLS);

			dialog = new AlertDialog.Builder(LaunchActivity.this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.unsupported_device)
					.setView(messageView)
					.setPositiveButton(R.string.install_anyway,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface,
										int which) {
									// Install anyway reruns the splash flow, which starts the
									// service again if provisioned and schedules another timer.
									showSplashScreen();
								}
							})
					.setNegativeButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface,
										int which) {
									finish();
								}
							}).create();
		} else {
			// Any other id falls through to the default Activity handling.
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	private void startAppService() {
		Intent serviceIntent = new Intent(this, AppService.class);
		startService(serviceIntent);
	}

	private void startApp() {
		UserLogging.setUp(getApplicationContext());
		
		Intent appIntent = new Intent(this, UiMain.class);
		// The scan has to run before the extras are built, because it fills callHandlerNames.
		scanForGSMCallHandlers();
		if (callHandlerNames.size() > 0) {
			String[] nameArray = new String[callHandlerNames.size()];
			callHandlerNames.toArray(nameArray);
			// The names extra is added only when at least one handler was found, so UiMain sees no
			// extra rather than an empty array.
			appIntent.putExtra("names", nameArray);
			callHandlerNames.clear();
		}
		startActivity(appIntent);
	}

	private void scanForGSMCallHandlers() {
		PackageManager packageManager = getPackageManager();
		Iterator<ResolveInfo> iter = getBroadcastReceiverInfo(packageManager);

		String ixroniaLabel = getString(R.string.app_name);
		String nativeDialerLabel = getNativeDialerLabel(packageManager);
		// Receivers carrying either label are left out: this app's own name and the system phone
		// app's label.
		String[] exceptions = new String[] { ixroniaLabel, nativeDialerLabel };

		populateCallHandlerArray(packageManager, iter, exceptions);
	}

	private Iterator<ResolveInfo> getBroadcastReceiverInfo(
			PackageManager packageManager) {
		Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
		// With flags 0 this returns every broadcast receiver registered for the outgoing-call
		// action.
		List<ResolveInfo> callHandlers = packageManager.queryBroadcastReceivers(
				intent, 0);
		return callHandlers.iterator();
	}

	private String getNativeDialerLabel(PackageManager packageManager) {
		String nativeDialerLabel = "";
		try {
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo("com.android.phone", 0);
			CharSequence label = packageManager
					.getApplicationLabel(applicationInfo);
			if (label != null) {
				nativeDialerLabel = label.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return nativeDialerLabel;
	}

	private void populateCallHandlerArray(PackageManager packageManager,
			Iterator<ResolveInfo> iter, String[] exceptions) {
		callHandlerNames.clear();
		// binarySearch needs a sorted array, so the exceptions are sorted first; this reorders the
		// caller's array in place.
		Arrays.sort(exceptions);

		while (iter.hasNext()) {
			ResolveInfo broadcastReceiverInfo = iter.next();
			String label = broadcastReceiverInfo.loadLabel(packageManager)
					.toString();
			// Matching is by label text, so any receiver that shares a label with an exception is
			// dropped, and duplicate labels are kept. Example: receivers labelled Recorder, Phone
			// and Dialer Plus, with exceptions Phone and this app's label, give [Recorder, Dialer
			// Plus].
			if (Arrays.binarySearch(exceptions, label) < 0) {
				callHandlerNames.add(label);
			}
		}
	}
}
