/*
 * Drives the screen for one VoIP call. On each resume it fetches the shared session and call from
 * VoIPFactory and registers itself as a service, call and session listener. It then either shows
 * the in-progress view for a live call or switches to the setup view and dials the number from the
 * intent. Callbacks from those sources redraw the view, open the call-failure or session-error
 * dialog, or hand over to the ended-call screen. The failure dialog offers a CallSetup call, a
 * tel: call or cancel. Listeners are removed in onPause, so callbacks stop while the screen is
 * paused.
 */
package com.ixronia.andrd.voip.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.ixronia.andrd.R;
import com.ixronia.andrd.account.AccountManager;
import com.ixronia.andrd.contacts.Contact;
import com.ixronia.andrd.contacts.ContactFactory;
import com.ixronia.andrd.contacts.ContactManager;
import com.ixronia.andrd.service.AppService;
import com.ixronia.andrd.ui.CallSetup;
import com.ixronia.andrd.voip.manager.VoIPCall;
import com.ixronia.andrd.voip.manager.VoIPCallListener;
import com.ixronia.andrd.voip.manager.VoIPFactory;
import com.ixronia.andrd.voip.manager.VoIPServiceListener;
import com.ixronia.andrd.voip.manager.VoIPSession;
import com.ixronia.andrd.voip.manager.VoIPSessionListener;
import com.ixronia.voiceengine.VoiceEngine;

/**
 * This class handles the outgoing and in-call screens during a VoIP call.
 * 
 */
public class VoIPInCall extends Activity implements VoIPServiceListener,
		VoIPCallListener, VoIPSessionListener {
	/**
	 * Intent extra key for the number to dial; onResume reads it only when there is no call
	 * already in progress.
	 */
	public static final String KEY_REMOTE_NUMBER = "remote-number";
	/**
	 * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_CALL_FAILED = 0;
	private static final int DIALOG_SESSION_ERROR = 1;
	/**
	 * A failure code that onPrepareDialog treats like TPA being disabled, hiding the call_via_tpa
	 * option.
	 */
	private static final int TAMS_DOWN_FAILED_CODE = 503;
	private String remoteNumber;
	private VoIPCall call;
	private VoIPSession session;
	/**
	 * DTMF characters typed during this call, in order; starts empty and is nulled in onDestroy.
	 */
	private String inCalldialledNumbers = "";
	/**
	 * Call-duration display, bound in onCreate and started by setUiForCallInProgress.
	 */
	Chronometer timer;
	/**
	 * Written by onCallFailed just before the failure dialog is shown, read by onPrepareDialog,
	 * and reset to 0 after the 503 case is handled.
	 */
	private int callFailedCode = 0;

	/**
	 * Both click listeners ignore every press while this is false.
	 */
	private boolean screenEnabled = true;

	/**
	 * Each dial-pad key plays its tone on the call and then appends the same character to the
	 * on-screen digits.
	 */
	private android.view.View.OnClickListener onDialerPress = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (screenEnabled) {
				switch (v.getId()) {
				case R.id.dialler_one:
					call.playDTMF("1");
					addToDialledNumbers('1');
					break;
				case R.id.dialler_two:
					call.playDTMF("2");
					addToDialledNumbers('2');
					break;
				case R.id.dialler_three:
					call.playDTMF("3");
					addToDialledNumbers('3');
					break;
				case R.id.dialler_four:
					call.playDTMF("4");
					addToDialledNumbers('4');
					break;
				case R.id.dialler_five:
					call.playDTMF("5");
					addToDialledNumbers('5');
					break;
				case R.id.dialler_six:
					call.playDTMF("6");
					addToDialledNumbers('6');
					break;
				case R.id.dialler_seven:
					call.playDTMF("7");
					addToDialledNumbers('7');
					break;
				case R.id.dialler_eight:
					call.playDTMF("8");
					addToDialledNumbers('8');
					break;
				case R.id.dialler_nine:
					call.playDTMF("9");
					addToDialledNumbers('9');
					break;
				case R.id.dialler_star:
					call.playDTMF("*");
					addToDialledNumbers('*');
					break;
				case R.id.dialler_zero:
					call.playDTMF("0");
					addToDialledNumbers('0');
					break;
				case R.id.dialler_hash:
					call.playDTMF("#");
					addToDialledNumbers('#');
					break;
				// Reverses what dialer_btn did: closes the drawer, puts the caller name or number
				// back and re-enables the main end-call button.
				case R.id.close_dialler:
					toggleDialerView();
					setDiallerTexttoNumber();
					Button endCallBtn = (Button) findViewById(R.id.end_call_btn);
					endCallBtn.setEnabled(true);
					break;
				// The end_call_btn case only calls endCall; this mini button also opens the
				// ended-call screen at once.
				case R.id.end_call_mini:
					call.endCall();
					showCallEndedScreen();
					break;
				default:
					break;
				}
			}
		}
	};

	private View.OnClickListener btnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (screenEnabled) {
				Button muteCallButton = (Button) findViewById(R.id.mute_btn);
				switch (v.getId()) {
				// the mute button
				case R.id.mute_btn:
					// The new mute state is derived from the call's own state, not the button's,
					// so the button always follows the call.
					boolean mute = !call.onMute();
					call.muteCall(mute);
					if (muteCallButton != null)
						muteCallButton.setSelected(mute);
					break;
				// the dialler button
				case R.id.dialer_btn:
					// Opening the drawer disables the main end-call button until close_dialler
					// re-enables it; any digits typed earlier replace the caller ID, on one line
					// and ellipsized at the start so the newest digits stay visible.
					toggleDialerView();
					Button endCallBtn = (Button) findViewById(R.id.end_call_btn);
					endCallBtn.setEnabled(false);
					if (inCalldialledNumbers != "") {
						// Change call id text view to show dialled numbers
						TextView numberText = (TextView) findViewById(R.id.voip_call_number);
						numberText.setLines(1);
						numberText.setEllipsize(TruncateAt.START);
						numberText.setText(inCalldialledNumbers);
					}
					break;
				// the hold button
				case R.id.hold_btn:
					// Taking the call off hold also unmutes it and clears the mute button, so a
					// resumed call always starts unmuted.
					final boolean hold = !call.onHold();
					call.holdCall(hold);
					Button holdCallButton = (Button) findViewById(R.id.hold_btn);
					if (holdCallButton != null)
						holdCallButton.setSelected(hold);
					if (!hold) {
						call.muteCall(false);
						if (muteCallButton != null)
							muteCallButton.setSelected(false);
					}
					break;
				case R.id.end_call_btn:
					call.endCall();
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Fallback to another call path: dismisses the failure dialog, opens CallSetup with call-type
	 * 0 and the same number, keeps it out of history, and closes this screen.
	 */
	private View.OnClickListener callViaTPA = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			removeDialog(DIALOG_CALL_FAILED);
			Intent i = new Intent(getApplicationContext(), CallSetup.class);
			i.putExtra("call-type", 0);
			i.putExtra("phoneNumber", remoteNumber);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(i);
			finish();
		}
	};

	/**
	 * Fallback to a plain phone call: the AppService intercept-call flag is cleared before
	 * ACTION_CALL is started, so the flag is already off when the dial begins.
	 */
	private View.OnClickListener callViaGSM = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			removeDialog(DIALOG_CALL_FAILED);
			String callUrl = "tel:" + remoteNumber;
			Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(callUrl));
			AppService.getInstance().setInterceptCall(false);
			startActivity(i);
			finish();
		}
	};
	/**
	 * Cancel can be pressed when onResume found no call, so a null call throws here; the exception
	 * is printed and ignored so the ended-call screen still opens.
	 */
	private View.OnClickListener cancelCall = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			removeDialog(DIALOG_CALL_FAILED);
			try {
				call.endCall();
			} catch (Exception e) {
				e.printStackTrace();
			}
			showCallEndedScreen();
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voip_in_call_screen);
		timer = (Chronometer) findViewById(R.id.call_timer);
	}

	/**
	 * Re-reads the call and session on every resume. A live call's remote number wins over the
	 * intent extra; for example, returning to this screen during a call shows that call's number
	 * even if the extra differs.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		session = VoIPFactory.getVoIPSession();
		call = VoIPFactory.getVoIPCall();
		if (call != null && call.inCall())
			remoteNumber = call.getRemoteNumber();
		else {
			Bundle b = getIntent().getExtras();
			if (b != null)
				remoteNumber = b.getString(KEY_REMOTE_NUMBER);
		}
		// A call object and an active session are both required; otherwise no listeners are
		// registered and only the failure dialog is shown.
		if (call != null && session != null && session.sessionActive()) {
			// register listeners
			VoIPFactory.registerListener(this);
			call.registerListener(this);
			session.registerListener(this);

			initUi(remoteNumber);
			// A call that is already up is redrawn rather than dialled again.
			if (call.inCall()) {
				setUiForCallInProgress();
			} else {
				startCall();
			}
		} else {
			// some problem, display dialog
			showDialog(DIALOG_CALL_FAILED);
		}
	}

	/**
	 * Mirrors onResume; the null checks cover a resume that failed before fetching a call or
	 * session. Stopping the timer only stops the display, not the call.
	 */
	@Override
	protected void onPause() {
		if (call != null)
			call.unregisterListener(this);
		if (session != null)
			session.unregisterListener(this);
		VoIPFactory.unregisterListener(this);
		timer.stop();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		call = null;
		session = null;
		remoteNumber = null;
		inCalldialledNumbers = null;
		super.onDestroy();
	}

	/**
	 * Place a new VoIP call.
	 */
	private void startCall() {
		// The setup view is drawn first, so a failure dialog from placeCall appears over it.
		setUiForCallSetup();
		placeCall();
	}

	/**
	 * Initialise listeners
	 */
	private void setDialPadListeners() {
		setDtmfDialerListener(R.id.dialler_zero);
		setDtmfDialerListener(R.id.dialler_one);
		setDtmfDialerListener(R.id.dialler_two);
		setDtmfDialerListener(R.id.dialler_three);
		setDtmfDialerListener(R.id.dialler_four);
		setDtmfDialerListener(R.id.dialler_five);
		setDtmfDialerListener(R.id.dialler_six);
		setDtmfDialerListener(R.id.dialler_seven);
		setDtmfDialerListener(R.id.dialler_eight);
		setDtmfDialerListener(R.id.dialler_nine);
		setDtmfDialerListener(R.id.dialler_star);
		setDtmfDialerListener(R.id.dialler_hash);
		setDialerButtonListener(R.id.close_dialler);
		setDialerButtonListener(R.id.end_call_mini);
	}

	private void setCallOptionListeners() {
		Button muteCallButton = (Button) findViewById(R.id.mute_btn);
		if (muteCallButton != null)
			muteCallButton.setOnClickListener(btnListener);

		Button endCallBtn = (Button) findViewById(R.id.end_call_btn);
		if (endCallBtn != null)
			endCallBtn.setOnClickListener(btnListener);

		Button holdCallButton = (Button) findViewById(R.id.hold_btn);
		if (holdCallButton != null)
			holdCallButton.setOnClickListener(btnListener);

		Button callDiallerButton = (Button) findViewById(R.id.dialer_btn);
		if (callDiallerButton != null)
			callDiallerButton.setOnClickListener(btnListener);
	}

	/**
	 * The result defaults to ILLEGAL_STATE, so a null call gives the same failure dialog as a
	 * start that does not return OK.
	 */
	private void placeCall() {
		VoiceEngine.voiceEngineCode result = VoiceEngine.voiceEngineCode.ILLEGAL_STATE;
		if (call != null)
			result = call.startCall(remoteNumber);
		if (VoiceEngine.voiceEngineCode.OK != result) {
			showDialog(DIALOG_CALL_FAILED);
		}
	}

	/**
	 * Shows the contact name for the number, or the number itself when no contact matches.
	 */
	private void setCallerId(String remoteNumber) {
		// show the contact name, or the number if it is not a contact
		TextView number = (TextView) findViewById(R.id.voip_call_number);
		String contactName = getContactNameByNumber(remoteNumber);
		if (number != null) {
			if (contactName != null)
				number.setText(contactName);
			else
				number.setText(remoteNumber);
		}
	}

	private void initUi(String remoteNumber) {
		setCallerId(remoteNumber);
		setCallOptionListeners();
		setDialPadListeners();
	}

	/**
	 * Setup view: shows the setup image, hides the call buttons and the dial-pad drawer, and fills
	 * in the caller ID.
	 */
	private void setUiForCallSetup() {
		TextView callTitle = (TextView) findViewById(R.id.call_title);
		if (callTitle != null)
			callTitle.setText(R.string.incoming_call);
		ImageView callSetup = (ImageView) findViewById(R.id.call_setup_img);
		if (callSetup != null)
			callSetup.setVisibility(View.VISIBLE);
		View callMgmt = findViewById(R.id.in_call_btns);
		if (callMgmt != null)
			callMgmt.setVisibility(View.GONE);
		View inCallDialler = findViewById(R.id.drawer);
		if (inCallDialler != null)
			inCallDialler.setVisibility(View.GONE);
		String contactName = getContactNameByNumber(remoteNumber);
		TextView number = (TextView) findViewById(R.id.voip_call_number);
		if (number != null) {
			if (contactName != null)
				number.setText(contactName);
			else
				number.setText(remoteNumber);
		}
	}

	/**
	 * In-progress view: hold and mute buttons are synced to the call's current state. Chronometer
	 * counts from a base in the SystemClock.elapsedRealtime timebase, so getCallStartTime is
	 * expected in that timebase.
	 */
	private void setUiForCallInProgress() {
		TextView callTitle = (TextView) findViewById(R.id.call_title);
		if (callTitle != null)
			callTitle.setText(R.string.voip_call_in_progress);
		ImageView callSetup = (ImageView) findViewById(R.id.call_setup_img);
		if (callSetup != null)
			callSetup.setVisibility(View.GONE);
		View callMgmt = findViewById(R.id.in_call_btns);
		if (callMgmt != null)
			callMgmt.setVisibility(View.VISIBLE);

		Button holdCallButton = (Button) findViewById(R.id.hold_btn);
		if (holdCallButton != null)
			holdCallButton.setSelected(call.onHold());

		Button muteCallButton = (Button) findViewById(R.id.mute_btn);
		if (muteCallButton != null)
			muteCallButton.setSelected(call.onMute());

		View inCallDialler = findViewById(R.id.drawer);
		if (inCallDialler != null)
			inCallDialler.setVisibility(View.VISIBLE);
		timer.setBase(call.getCallStartTime());
		timer.start();
	}

	/**
	 * Accumulates digits, for example pressing 1 then # shows "1#", ellipsized at the start once
	 * the line is full.
	 */
	private void addToDialledNumbers(char c) {
		inCalldialledNumbers += c;
		TextView numberText = (TextView) findViewById(R.id.voip_call_number);
		numberText.setLines(1);
		numberText.setEllipsize(TruncateAt.START);
		numberText.setText(inCalldialledNumbers);
	}

	/**
	 * Undoes addToDialledNumbers' layout: up to three lines, ellipsized in the middle, showing the
	 * contact name or the number.
	 */
	private void setDiallerTexttoNumber() {
		TextView numberText = (TextView) findViewById(R.id.voip_call_number);
		numberText.setLines(3);
		numberText.setEllipsize(TruncateAt.MIDDLE);
		String contactName = getContactNameByNumber(remoteNumber);
		if (numberText != null) {
			if (contactName != null)
				numberText.setText(contactName);
			else
				numberText.setText(remoteNumber);
		}
	}

	/**
	 * Returns null when no contact matches; every caller then falls back to showing the raw
	 * number.
	 */
	private String getContactNameByNumber(String number) {
		ContactManager cm = ContactFactory.getContactManager(this);
		Contact c = cm.getContactByNumber(number);
		String contactName = null;// if no contact, put phone number
		if (c != null)
			contactName = c.getName();
		return contactName;
	}

	private void setDtmfDialerListener(int buttonId) {
		ImageButton b = (ImageButton) findViewById(buttonId);
		if (b != null)
			b.setOnClickListener(onDialerPress);
	}

	private void setDialerButtonListener(int buttonId) {
		Button b = (Button) findViewById(buttonId);
		if (b != null)
			b.setOnClickListener(onDialerPress);
	}

	/**
	 * animateToggle opens the drawer if closed and closes it if open, so the same call serves both
	 * dialer_btn and close_dialler.
	 */
	private void toggleDialerView() {
		SlidingDrawer drawer = (SlidingDrawer) findViewById(R.id.drawer);
		drawer.animateToggle();
	}

	/**
	 * Switches from the setup view to the in-progress view and starts the timer.
	 */
	@Override
	public void onCallConnected() {
		setUiForCallInProgress();
	}

	@Override
	public void onCallEnded(String remoteNumber) {
		showCallEndedScreen();
	}

	@Override
	public void onCallIncoming(String remoteNumber) {
		// do nothing
	}

	@Override
	public void onCallMissed(String remoteNumber) {
		// do nothing
	}

	@Override
	public void onCallFailed(String remoteNumber, int failureCode) {
		// set before showing, onPrepareDialog reads it
		callFailedCode = failureCode;
		showDialog(DIALOG_CALL_FAILED);
	}

	@Override
	public void onCallHold() {
		// do nothing
	}

	@Override
	public void onCallResume() {
		// do nothing
	}

	@Override
	public void onCallRejected() {
		showCallEndedScreen();
	}

	@Override
	public void onCallAnswered() {
		// do nothing
	}

	/**
	 * Reuses the failure dialog; callFailedCode keeps whatever value it already had.
	 */
	@Override
	public void onCallControlError(VoiceEngine.voiceEngineCode errorCode) {
		showDialog(DIALOG_CALL_FAILED);
	}

	@Override
	public void onSessionError(VoiceEngine.voiceEngineCode error) {
		// Shows the session-error dialog, whose OK button closes this screen.
		showDialog(DIALOG_SESSION_ERROR);
	}

	@Override
	public void onSessonUp() {
		// do nothing
	}

	/**
	 * Passes the remote number to the ended-call screen under its caller-id key; the no-history
	 * flag keeps that screen out of the back stack, and this screen finishes.
	 */
	private void showCallEndedScreen() {
		Intent i = new Intent(getApplicationContext(), VoIPEndedCall.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		i.putExtra(VoIPEndedCall.KEY_CALLER_ID, remoteNumber);
		startActivity(i);
		finish();
	}

	@Override
	public void onVoipServiceConnected() {
		// do nothing
	}

	@Override
	public void onVoipServiceDisconnected() {
		// Losing the VoIP service is reported through the same session-error dialog.
		showDialog(DIALOG_SESSION_ERROR);
	}

	/**
	 * Builds each dialog once per id; every button handler calls removeDialog, so the next
	 * showDialog builds it afresh. The failure dialog's three buttons are wired to the fallback
	 * listeners above.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_CALL_FAILED:
			final View v = getLayoutInflater().inflate(
					R.layout.voip_call_failure_dialog, null);
			View tpaBtn = v.findViewById(R.id.call_via_tpa);
			if (tpaBtn != null)
				tpaBtn.setOnClickListener(callViaTPA);
			View gsmBtn = v.findViewById(R.id.call_via_gsm);
			if (gsmBtn != null)
				gsmBtn.setOnClickListener(callViaGSM);
			View cancelBtn = v.findViewById(R.id.cancel_call);
			if (cancelBtn != null)
				cancelBtn.setOnClickListener(cancelCall);

			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.voip_call_fail_title).setView(v)
					.create();
			break;
		case DIALOG_SESSION_ERROR:
			final View v1 = getLayoutInflater().inflate(
					R.layout.voip_session_error_dialog, null);
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.voip_session_error_title).setView(v1)
					.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_SESSION_ERROR);
							finish();
						}
					}).create();
		}
		return dialog;
	}

	/**
	 * Runs before each showing of a dialog. For example, onCallFailed with code 503 gives the
	 * no-TPA text, hides the call_via_tpa button and resets the code to 0; a later failure with
	 * TPA enabled and a different code shows the button again.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// update the dialog
		View v;
		TextView t;
		switch (id) {
		case DIALOG_CALL_FAILED:
			boolean tpaEnabled = AccountManager.getInstance().getTpaEnabled(
					this.getApplicationContext());
			v = dialog.findViewById(R.id.call_via_tpa);
			t = (TextView) dialog.findViewById(R.id.voip_call_fail_msg);
			if (!tpaEnabled || callFailedCode == TAMS_DOWN_FAILED_CODE) {
				t.setText(R.string.voip_call_fail_text_no_tpa);
				v.setVisibility(View.GONE);
				callFailedCode = 0;
			} else {
				t.setText(R.string.voip_call_fail_text);
				v.setVisibility(View.VISIBLE);
			}
			break;
		default:
			// The session-error dialog needs no update and is handed to the default handling.
			super.onPrepareDialog(id, dialog);
		}
	}

	@Override
	public void onCallHeld() {
		// do nothing
	}
}
