/*
 * Shows an interception screen for an outgoing number and lets the user pick how to place the
 * call: over VoIP, as a TPA call, or through the phone's own dialer. onCreate reads and normalises
 * the number from the launching intent. It shows the VoIP button only while the VoIP session
 * reports itself active, and the TPA button only when both the intercept option and the
 * CallManager check allow it. The GSM button is always wired. Each choice hands the number to
 * CallSetup or to the system dialer and then finishes this screen.
 */
package com.ixronia.andrd.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixronia.andrd.R;
import com.ixronia.andrd.account.AccountManager;
import com.ixronia.andrd.call.CallManager;
import com.ixronia.andrd.data.UserLogging;
import com.ixronia.andrd.service.AppService;
import com.ixronia.andrd.utils.AppUtils;
import com.ixronia.andrd.voip.manager.VoIPFactory;
import com.ixronia.andrd.voip.manager.VoIPSession;

public class InterceptOptionsActivity extends Activity {

	/**
	 * Extra key under which the caller passes the number; InterceptedCallActivity uses it when it
	 * launches this screen.
	 */
	public final static String KEY_PHONE_NUMBER = "phoneNumber";

	/**
	 * Normalised number from the extras, shared by all three call paths; it stays null when the
	 * intent carries no extras.
	 */
	private String mPhoneNumber;
	
	
	/**
	 * One listener serves all three buttons and dispatches on view id; a hidden VoIP or TPA button
	 * never gets the listener, so its case is never reached.
	 */
	private View.OnClickListener btnListener = new View.OnClickListener() {		
		@Override
		public void onClick(View widget) {
            switch (widget.getId()) {
	            case R.id.button_wifi:
	            	voipCall();
	            	break;
	            	
	            case R.id.button_tpa:
	            	tpaCall();
	                break;
	                
	            case R.id.button_gsm:
	            	directCall();
	            	break;
            }			
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_intercept_options);
		
		UserLogging.userEvent("Called from call Intercept");
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			mPhoneNumber = bundle.getString(KEY_PHONE_NUMBER);
			// Normalised before it is displayed and before any call path uses it.
			mPhoneNumber = AppUtils.normalisePhoneNumber(mPhoneNumber);
		}

		TextView phoneNumber = (TextView) this.findViewById(R.id.phone_number);
		phoneNumber.setText(mPhoneNumber);
		
		
        // Starts false, so with no VoIP session the VoIP button stays hidden.
        boolean sipRegistered = false;
        AccountManager.getInstance().getVoIPSetting();
        VoIPSession voIPSession = VoIPFactory.getVoIPSession();
        if (voIPSession != null) {
        	sipRegistered = voIPSession.sessionActive();
		}
        
        
        Button btn_wifi = (Button) findViewById(R.id.button_wifi);
        Button btn_tpa = (Button) findViewById(R.id.button_tpa);
        Button btn_gsm = (Button) findViewById(R.id.button_gsm);
        
        btn_gsm.setOnClickListener(btnListener);
        
        if (sipRegistered) {
        	btn_wifi.setVisibility(View.VISIBLE);
        	btn_wifi.setOnClickListener(btnListener);
        } else {
        	// GONE rather than INVISIBLE, so the hidden button takes no layout space.
        	btn_wifi.setVisibility(View.GONE);
        }
		
        
        // Intercept option 0 selects TPA calls
        boolean interceptOptionTPA = (AccountManager.getInstance().getInterceptOption(this.getApplicationContext()) == 0);
        // The TPA button appears only when isCallInternational returns true for the TPA call type
        // and the intercept option is 0; if either is false the button is hidden.
        boolean domesticCall = CallManager.getInstance(this).isCallInternational(mPhoneNumber, CallManager.CallType.TPA);
        
        if (domesticCall && interceptOptionTPA) {
        	btn_tpa.setVisibility(View.VISIBLE);
        	btn_tpa.setOnClickListener(btnListener);
        } else {
        	btn_tpa.setVisibility(View.GONE);
        }
        

	}

	
	private void voipCall() {
		Intent intent = new Intent(this, CallSetup.class);
		intent.putExtra("phoneNumber", mPhoneNumber);
		// call-type 1 marks the VoIP choice for CallSetup; tpaCall sends 0 under the same key.
		intent.putExtra("call-type", 1);
		// NO_HISTORY keeps CallSetup out of the back stack once the user leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
		
		// Finishing means back from the call does not return to this options screen.
		finish();
	}
	
	private void tpaCall() {
		Intent intent = new Intent(this, CallSetup.class);
		intent.putExtra("phoneNumber", mPhoneNumber);
		intent.putExtra("call-type", 0);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
	
		finish();
	}
	
	private void directCall() {
		String uri = "tel:" + mPhoneNumber;
		// ACTION_CALL places the call directly instead of only opening the dialer with the number.
		Intent genericPhoneCall = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
		
		//Don't intercept anymore for this call
		AppService appService = AppService.getInstance();
		// The flag is cleared before the call intent is started, so it is already off when the
		// dial begins.
		appService.setInterceptCall(false);
		
		startActivity(genericPhoneCall);
		
		finish();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The call key is swallowed with no action, so it cannot start a call from here; end-call
		// and back both close the screen, and any other key returns false and is left unconsumed.
		boolean eventconsumed = false;
		if (keyCode == KeyEvent.KEYCODE_CALL) {
			eventconsumed = true;
		} else if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
			finish();
			eventconsumed = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			eventconsumed = true;
		}
		return eventconsumed;
	}
}
