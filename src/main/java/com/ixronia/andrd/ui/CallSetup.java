package com.ixronia.andrd.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixronia.andrd.R;
import com.ixronia.andrd.account.AccountManager;
import com.ixronia.andrd.call.CallManager;
import com.ixronia.andrd.service.AppService;
import com.ixronia.andrd.voip.manager.VoIPFactory;
import com.ixronia.andrd.voip.manager.VoIPSession;
import com.ixronia.andrd.voip.ui.VoIPInCall;
import com.ixronia.common.MsgConstants;
import com.ixronia.connectivity.threads.WormholeThread;

/**
 * Routes the number in "phoneNumber" to a VoIP call, a TPA call through a wormhole number, or a
 * plain GSM call. "call-type" (0 TPA, 1 VoIP) picks the route; without it the settings do, as
 * InterceptOptionsActivity offers them. The result is RESULT_OK once a call is placed.
 */
public class CallSetup extends Activity {

	private static final String KEY_PHONE_NUMBER = "phoneNumber";
	private static final String KEY_CALL_TYPE = "call-type";
	private static final int CALL_TYPE_TPA = 0;
	private static final int CALL_TYPE_VOIP = 1;
	private static final int CALL_TYPE_GSM = 2;

	private static final int DIALOG_CALL_FAILED = 0;
	private static final int DIALOG_GSM_NOT_VALIDATED = 1;

	private String mPhoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_setup);
		setResult(RESULT_CANCELED);

		mPhoneNumber = getIntent().getStringExtra(KEY_PHONE_NUMBER);
		int callType = getIntent().hasExtra(KEY_CALL_TYPE) ? getIntent().getIntExtra(KEY_CALL_TYPE, CALL_TYPE_GSM)
				: chooseCallType();
		if (callType == CALL_TYPE_VOIP) {
			voipCall();
		} else if (callType == CALL_TYPE_TPA) {
			new WormholeThread(mHandler, mPhoneNumber, this).start();
		} else {
			gsmCall(mPhoneNumber);
		}
	}

	/**
	 * VoIP for a username or IM address (letters or '@'), which only a SIP call reaches; for a
	 * number, VoIP while registered, for all calls or for international ones as the VoIP setting
	 * says; else TPA for an international call when TPA is on; else GSM.
	 */
	private int chooseCallType() {
		if (mPhoneNumber.matches(".*[A-Za-z@].*")) {
			return CALL_TYPE_VOIP;
		}
		AccountManager account = AccountManager.getInstance();
		CallManager calls = CallManager.getInstance(this);
		VoIPSession session = VoIPFactory.getVoIPSession();
		if (session != null && session.sessionActive()
				&& (account.getVoIPSetting() == AccountManager.VoIPSetting.ALL_CALLS
						|| calls.isCallInternational(mPhoneNumber, CallManager.CallType.VOIP))) {
			return CALL_TYPE_VOIP;
		}
		if (account.getTpaEnabled(this) && calls.isCallInternational(mPhoneNumber, CallManager.CallType.TPA)) {
			return CALL_TYPE_TPA;
		}
		return CALL_TYPE_GSM;
	}

	private void voipCall() {
		Intent intent = new Intent(this, VoIPInCall.class);
		intent.putExtra(VoIPInCall.KEY_REMOTE_NUMBER, mPhoneNumber);
		startActivity(intent);
		setResult(RESULT_OK);
		finish();
	}

	/** Dials the number over GSM; the intercept receiver lets this one call through. */
	private void gsmCall(String number) {
		AppService.getInstance().setInterceptCall(false);
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
		setResult(RESULT_OK);
		finish();
	}

	/** WormholeThread's answer: 1 dial the wormhole number, 11 GSM number not validated, 2 failed. */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MsgConstants.MSG_WORMHOLE_SUCCEEDED:
				gsmCall(CallManager.getInstance(CallSetup.this).getWormholeNumber());
				break;
			case MsgConstants.MSG_GSM_NUMBER_NOT_VALIDATED:
				showDialog(DIALOG_GSM_NOT_VALIDATED);
				break;
			case MsgConstants.MSG_WORMHOLE_FAILED:
				showDialog(DIALOG_CALL_FAILED);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		DialogInterface.OnClickListener close = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon)
				.setPositiveButton(R.string.ok, close).setCancelable(false);
		if (id == DIALOG_CALL_FAILED) {
			builder.setTitle(R.string.call_setup_failed)
					.setView(getLayoutInflater().inflate(R.layout.call_setup_failed_dialog, null));
		} else {
			builder.setTitle(R.string.call_setup_failed).setMessage(R.string.no_validated_gsm_number_msg);
		}
		return builder.create();
	}
}
