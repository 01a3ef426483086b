/*
 * Runs the log-in screen for an existing account. The login button, or Enter in the password
 * field, starts AccountLogInThread with the username, password, device IMEI and app version. The
 * reply comes back as LOGIN_RESPONSE on mHandler; success starts SupportedCheckThread, whose reply
 * sends the user to LaunchActivity or ProvisioningUnsupported. The static self field points to the
 * live instance from onCreate until onDestroy. The loginInProgress flag lets only one login
 * request run until its reply arrives.
 */
package com.ixronia.andrd.provisioning.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixronia.andrd.R;
import com.ixronia.andrd.account.AccountManager;
import com.ixronia.andrd.data.DeviceData;
import com.ixronia.andrd.provisioning.AccountLogInThread;
import com.ixronia.andrd.provisioning.ProvisioningConsts;
import com.ixronia.andrd.provisioning.SupportedCheckThread;
import com.ixronia.andrd.ui.LaunchActivity;
import com.ixronia.common.MsgConstants;

public class ProvisioningLogIn extends Activity {
	private final static String TAG = "Home";
	private ProgressDialog pd;
	private static ProvisioningLogIn self;
	/**
	 * Set in startAccountLogIn and cleared only when handleLogInResponse runs, so the flag spans
	 * the whole request.
	 */
	private boolean loginInProgress = false;

	/**
	 * Returns null before the first onCreate and after onDestroy.
	 */
	public static ProvisioningLogIn getInstance() {
		return self;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.provisioning_login);
		self = this;

		setupUIListners();
	}

	@Override
	public void onDestroy() {
		self = null;
		super.onDestroy();
	}

	private final View.OnClickListener btnListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.login_btn:
				startAccountLogIn();
				break;
			case R.id.errortext:
				handleForgottenPassword();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returning false leaves the key event to the field's normal handling. Enter reports both a
	 * down and an up event, and the loginInProgress guard drops the second call.
	 */
	private final View.OnKeyListener keyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				startAccountLogIn();
			}
			return false;
		}
	};

	@Override
	public void onPause() {
		// stop progress dialog when we leave view
		if (pd != null && pd.isShowing())
			pd.dismiss();
		super.onPause();
	}

	// callback handler method
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int data = -1;
			if (msg.obj != null)
				data = (Integer) msg.obj;

			switch (msg.what) {
			case MsgConstants.LOGIN_RESPONSE:
				handleLogInResponse(data);
				break;

			case ProvisioningConsts.SUPPORTED_RESPONSE:
				handleSupportedCheckResponse(data);
				break;

			default:
				super.handleMessage(msg);
			}
		}
	};

	private void handleLogInResponse(int loginreturn) {
		// Cleared before anything else, so the user can retry after any outcome, success or
		// failure.
		loginInProgress = false;

		// turn loader off when we get a response
		pd.dismiss();

		if (loginreturn == ProvisioningConsts.SUCCESS)
			startSupportedCheck();
		else {
			TextView errortext = (TextView) findViewById(R.id.errortext);
			switch (loginreturn) {
			case ProvisioningConsts.USERNAME_MISSING:
				errortext.setText(R.string.username_missing);
				break;
			case ProvisioningConsts.PASSWORD_MISSING:
				errortext.setText(R.string.password_missing);
				break;
			case ProvisioningConsts.INCORRECT_CREDENTIALS:
				errortext.setText(R.string.incorrect_credentials);
				// After wrong credentials the error text becomes clickable. btnListener's
				// errortext case then opens the forgotten-password page.
				errortext.setOnClickListener(btnListener);
				break;
			case ProvisioningConsts.NETWORK_ERROR:
				errortext.setText(R.string.network_error);
				break;
			default:
				Log.e(TAG, "Log In Failed, Error code = " + loginreturn);
				errortext.setText(R.string.unknown_login_error);
			}
			errortext.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing sign-up screen forward instead of stacking
	 * a new one.
	 */
	protected void handleback() {
		Intent intent = new Intent(getApplicationContext(),
				ProvisioningCreate.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	private void startAccountLogIn() {
		// A second tap or Enter while a request is pending returns here, without a new dialog or
		// thread.
		if (!loginInProgress)
			loginInProgress = true;
		else
			return;

		// set loader going
		pd = ProgressDialog.show(this, null, "Logging In...", true);

		EditText numbertext = (EditText) findViewById(R.id.username);
		EditText passwordtext = (EditText) findViewById(R.id.password);

		String version;
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = getString(R.string.unknown);
			e.printStackTrace();
		}

		String imei = DeviceData.getSelfImei(this);

		AccountLogInThread thread = new AccountLogInThread(mHandler,
				numbertext.getText().toString(), passwordtext.getText()
						.toString(), imei, version);
		thread.start();
	}

	/**
	 * HANDSET_SUPPORTED goes to LaunchActivity. Any other reply goes to ProvisioningUnsupported as
	 * "supported_reply". This screen finishes either way.
	 */
	protected void handleSupportedCheckResponse(int data) {
		pd.dismiss();

		if (data == ProvisioningConsts.HANDSET_SUPPORTED) {
			// go to LaunchActivity
			Intent intent = new Intent(getApplicationContext(),
					LaunchActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();

		} else {
			Intent intent = new Intent(this, ProvisioningUnsupported.class);
			intent.putExtra("supported_reply", data);
			startActivity(intent);
			finish();
		}
	}

	private void startSupportedCheck() {

		// Only the live instance shows it: a reply that reaches a screen already destroyed
		// (rotated or closed) goes on without the dialog.
		if (self == this)
			pd = ProgressDialog.show(this, null, "Loading...", true);

		SupportedCheckThread thread = new SupportedCheckThread(mHandler);
		thread.start();

	}

	private void setupUIListners() {
		Button actionBtn = (Button) findViewById(R.id.login_btn);
		if (actionBtn != null)
			actionBtn.setOnClickListener(btnListener);

		EditText passwordbox = (EditText) findViewById(R.id.password);
		passwordbox.setOnKeyListener(keyListener);
	}

	/**
	 * Opens the forgotten-password page on the account server's base host in whichever app handles
	 * ACTION_VIEW for https links.
	 */
	protected void handleForgottenPassword() {
		String initUrl = "https://" + AccountManager.getBaseUrl()
				+ "/mobile/mobile/forgotPassword";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(initUrl));
		startActivity(intent);
	}
}
