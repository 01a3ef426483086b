/*
 * Dial-pad screen: keypad buttons build a number that is held both in the input box and in
 * mPhoneNumber, and the call button or the hardware call key hands it to CallSetup. Digit, star
 * and hash buttons play a DTMF tone while pressed through the touch listener, and their clicks
 * append characters; a long press on zero enters '+', and a long press on delete empties the box.
 * The text watcher copies the box into mPhoneNumber after every edit, so both stay in step
 * whatever changed the text. Credit balance arrives as messages from AccountManager on mHandler,
 * which is registered in onCreate, asked for a fresh balance in each onResume, and removed in
 * onDestroy. Tapping the balance offers a top-up page in the browser.
 */
package com.ixronia.andrd.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixronia.andrd.R;
import com.ixronia.andrd.account.AccountManager;
import com.ixronia.andrd.data.UserLogging;
import com.ixronia.common.MsgConstants;
import com.ixronia.common.Utils;
import com.ixronia.credit.data.CreditBalance;

public class DiallerTab extends Activity implements TextWatcher {
	/**
	 * Bundle key under which onSaveInstanceState stores the number, and only when it is non-empty.
	 */
	private final static String KEY_TEL_NUM = "tel-num";
	
	/**
	 * Mirror of the input box text: set to an empty string in onCreate and rewritten by
	 * onTextChanged on every edit, so the call paths can read it without touching the view.
	 */
	private String mPhoneNumber;
	private EditText mPhoneNumberView;
	private ToneGenerator mToneGenerator;
	/**
	 * Id passed to showDialog when the credit label is tapped; onCreateDialog builds the top-up
	 * prompt for it.
	 */
	private static final int TOPUP_DIALOG = 0;
	
	// handle messages
	private Handler mHandler = new Handler() {
		// The handler is built with the no-argument constructor during construction of the
		// Activity, so it runs on the UI thread and refresh and creditCheckFailed may touch views
		// directly.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// credit balance received
			case MsgConstants.MSG_CREDIT_BALANCE_UPDATE:			
				// For this message type obj carries the CreditBalance sent by AccountManager.
				refresh((CreditBalance) msg.obj);
				break;

			// credit check failed
			case MsgConstants.MSG_CHECK_CREDIT_FAILED:
				creditCheckFailed();
				break;

			default:
				// Message types other than the two above are logged and passed to the base
				// Handler.
				Log.e("DiallerTab", "**** Unknown messsage");
				super.handleMessage(msg);
			}			
			
		}
	};	
	
	/* Singleton */
	private static DiallerTab mUiDialer;
	/**
	 * Returns the most recently created instance, set in onCreate; null before any DiallerTab has
	 * been created.
	 */
	public static DiallerTab getInstance() {
		return mUiDialer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// listen for credit updates
		final AccountManager am = AccountManager.getInstance();
		// Each instance adds its own handler here and removes it in onDestroy.
		am.addListener(mHandler);
				
		// show layout
		setContentView(R.layout.dialer_tab);
				
		mUiDialer = this; 		// singleton class
		mPhoneNumber = "";
		// Tapping the input box itself is handled like the call button in btnListener.
		mPhoneNumberView = (EditText) findViewById(R.id.dialler_input_box);
		if (mPhoneNumberView != null) {
			mPhoneNumberView.setOnClickListener(btnListener);
		}
		// Keeps long numbers on one line, scrolling sideways rather than wrapping.
		mPhoneNumberView.setHorizontallyScrolling(true);
		
		// Zero is the only digit with a long-press listener, which enters '+'; every digit, star
		// and hash also gets the touch listener for its key tone.
		ImageButton button = (ImageButton) findViewById(R.id.dialler_zero);
		if (button != null) {
			button.setOnClickListener(btnListener);
			button.setOnLongClickListener(btnLongClickListener);
			button.setOnTouchListener(touchListener);
			button.setLongClickable(true);
		}
		button = (ImageButton) findViewById(R.id.dialler_one);
		if (button != null) {
			button.setOnClickListener(btnListener);
			button.setOnTouchListener(touchListener);
		}
		button = (ImageButton) findViewById(R.id.dialler_two);
		if (button != null) {
			button.setOnClickListener(btnListener);
			button.setOnTouchListener(touchListener);
		}
		button = (ImageButton) findViewById(R.id.dialler_three);
		if (button != null) {
			button.setOnClickListener(btnListener);
			button.setOnTouchListener(touchListener);
		}
		button = (ImageButton) findViewById(R.id.dialler_four);
		if (button != null) {
			button.setOnClickListener(btnListener);
			button.setOnTouchListener(touchListener);
		}
		button = (ImageButton) findViewById(R.id.dialler_five);
		if (button != null) {
			button.setOnClickListener(btnListener);
			button.setOnTouchListener(touchListener);
		}
		button = (ImageButton) findViewById(R.id.dialler_six);
		if (button != null) {
			button.setOnClickListener(btnListener);
			button.setOnTouchListener(touchListener);
		}
		button = (ImageButton) findViewById(R.id.dialler_seven);
		if (button != null) {
			button.setOnClickListener(btnListener);
			button.setOnTouchListener(touchListener);
		}
		button = (ImageButton) findViewById(R.id.dialler_eight);
		if (button != null) {
			button.setOnClickListener(btnListener);
			button.setOnTouchListener(touchListener);
		}
		button = (ImageButton) findViewById(R.id.dialler_nine);
		if (button != null) {
			button.setOnClickListener(btnListener);
			button.setOnTouchListener(touchListener);
		}
		button = (ImageButton) findViewById(R.id.dialler_star);
		if (button != null) {
			button.setOnClickListener(btnListener);
			button.setOnTouchListener(touchListener);
		}
		button = (ImageButton) findViewById(R.id.dialler_hash);
		if (button != null) {
			button.setOnClickListener(btnListener);
			button.setOnTouchListener(touchListener);
		}
		// Delete has no touch listener, so it makes no tone; its long press clears the box.
		button = (ImageButton) findViewById(R.id.dialler_delete_button);
		if (button != null) {
			button.setOnClickListener(btnListener);
			button.setOnLongClickListener(btnLongClickListener);
		}
		Button btn = (Button) findViewById(R.id.dialler_call);
		if (btn != null) {
			btn.setOnClickListener(btnListener);
		}
		btn = (Button) findViewById(R.id.dialler_show_contacts);
		if (btn != null) {
			btn.setOnClickListener(showContactsPicker);
		}
		// The credit label is a button; its click opens the top-up dialog.
		btn = (Button) findViewById(R.id.dialler_credit);
		if (btn != null) { 
			btn.setOnClickListener(btnListener);
		}
		
		// From here on every change to the box, typed or set by code, resyncs mPhoneNumber through
		// onTextChanged.
		mPhoneNumberView.addTextChangedListener(this);

		// Create tone generator to provide audio feedback for buttons
		mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME/2);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		final AccountManager am = AccountManager.getInstance();
		// Asks for a fresh balance each time the tab comes forward; the answer comes back through
		// mHandler as MSG_CREDIT_BALANCE_UPDATE or MSG_CHECK_CREDIT_FAILED.
		am.requestCreditBalance();
		
		TextView creditText = (TextView) findViewById(R.id.dialler_credit);
		if (creditText != null) {
			// Placeholder text in green until the balance arrives; the same green is the default
			// colour in showCreditBalance.
			creditText.setText(R.string.retrieving);
			int color = Color.rgb(139, 179, 63);
			creditText.setTextColor(color);
			creditText.setTextSize(12);
		}
	}

	@Override
	public void onDestroy() {
		// stop receiving API events
		final AccountManager am = AccountManager.getInstance();
		// Unregisters before the Activity is torn down so AccountManager stops sending messages to
		// this handler.
		am.removeListener(mHandler);

		super.onDestroy();
	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the one callPhoneNumber uses for CallSetup, so returning from call
		// setup empties the box whatever the result code; the watcher then empties mPhoneNumber
		// too.
		switch (requestCode) {
		case 0:
			mPhoneNumberView.setText(null);
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstance) {

		// An empty or null number is not stored.
		if ((mPhoneNumber != null) && (mPhoneNumber.length() > 0)) {
			savedInstance.putString(KEY_TEL_NUM, mPhoneNumber);
		}
	}

	private final int callRequestCode = 0;
	/**
	 * Digits, star and hash append their character; the input box and the call button both place a
	 * call only when the trimmed number is non-empty, so a number of just spaces is not dialled.
	 * Delete removes one character.
	 */
	private View.OnClickListener btnListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// numeric keypad
			case R.id.dialler_zero:
				appendChar('0');
				break;
			case R.id.dialler_one:
				appendChar('1');
				break;
			case R.id.dialler_two:
				appendChar('2');
				break;
			case R.id.dialler_three:
				appendChar('3');
				break;
			case R.id.dialler_four:
				appendChar('4');
				break;
			case R.id.dialler_five:
				appendChar('5');
				break;
			case R.id.dialler_six:
				appendChar('6');
				break;
			case R.id.dialler_seven:
				appendChar('7');
				break;
			case R.id.dialler_eight:
				appendChar('8');
				break;
			case R.id.dialler_nine:
				appendChar('9');
				break;
			case R.id.dialler_star:
				appendChar('*');
				break;
			case R.id.dialler_hash:
				appendChar('#');
				break;
			
			// call
			case R.id.dialler_input_box:
			case R.id.dialler_call:
				// Logged on every press, even when the number is empty and no call follows.
				UserLogging.userEvent("Called from keypad");
				if (mPhoneNumber.trim().length() > 0) {
					callPhoneNumber();
				}
				break;
			case R.id.dialler_delete_button:
				if (mPhoneNumber.length() > 0) {
					deleteLastChar();
				}
				break;
			case R.id.dialler_credit:
				showDialog(TOPUP_DIALOG);
				break;
			}
		}
	};
	
	/**
	 * Returning true for zero stops the normal click from also firing, so a long press gives '+'
	 * and not '+0'. Delete returns false, so its click still runs after the clear, but the watcher
	 * has emptied mPhoneNumber by then and the click's length check skips the delete.
	 */
	private View.OnLongClickListener btnLongClickListener = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			boolean consumed = false;
			switch (v.getId()) {
			case R.id.dialler_zero:
				appendChar('+');
				consumed = true;
				break;
				
			case R.id.dialler_delete_button:
				clearPhoneNumberView();
				break;
			}
			return consumed;
		}
	};
	
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		// Starts the tone on press and stops it on release or cancel, so the tone lasts as long as
		// the finger is down. Returning false lets the button still receive its click and long
		// click.
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			
			case MotionEvent.ACTION_DOWN:
				startBeep(v.getId());
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopBeep();
				break;
				
			default:
				break;
			}
			return false;
		}
	};
	
	/**
	 * Maps each key id to its DTMF tone; star uses TONE_DTMF_S and hash TONE_DTMF_P. Ids without a
	 * mapping start nothing.
	 */
	private void startBeep (int keyId) {

	    switch (keyId) {
	        case R.id.dialler_one:
	            mToneGenerator.startTone(ToneGenerator.TONE_DTMF_1);
	            break;
	        case R.id.dialler_two:
	            mToneGenerator.startTone(ToneGenerator.TONE_DTMF_2);
	            break;
	        case R.id.dialler_three:
	            mToneGenerator.startTone(ToneGenerator.TONE_DTMF_3);
	            break;
	        case R.id.dialler_four:
	            mToneGenerator.startTone(ToneGenerator.TONE_DTMF_4);
	            break;
	        case R.id.dialler_five:
	            mToneGenerator.startTone(ToneGenerator.TONE_DTMF_5);
	            break;
	        case R.id.dialler_six:
	            mToneGenerator.startTone(ToneGenerator.TONE_DTMF_6);
	            break;
	        case R.id.dialler_seven:
	            mToneGenerator.startTone(ToneGenerator.TONE_DTMF_7);
	            break;
	        case R.id.dialler_eight:
	            mToneGenerator.startTone(ToneGenerator.TONE_DTMF_8);
	            break;
	        case R.id.dialler_nine:
	            mToneGenerator.startTone(ToneGenerator.TONE_DTMF_9);
	            break;
	        case R.id.dialler_star:
	            mToneGenerator.startTone(ToneGenerator.TONE_DTMF_S);
	            break;
	        case R.id.dialler_zero:
	            mToneGenerator.startTone(ToneGenerator.TONE_DTMF_0);
	            break;
	        case R.id.dialler_hash:
	            mToneGenerator.startTone(ToneGenerator.TONE_DTMF_P);
	            break;
	        default:
	            break;
	    }
	}

	private void stopBeep () {
	    // Stops whatever tone startBeep started.
	    mToneGenerator.stopTone();
	}
	
	/**
	 * Clears the box first when no number is held. Both mPhoneNumber and the view then get the
	 * character; the append also fires onTextChanged, which sets mPhoneNumber to the full box
	 * text, so the two end equal. For example "12" plus '3' gives "123" in both.
	 */
	private void appendChar(char c) {
		if (mPhoneNumber.length() == 0) {
			clearPhoneNumberView();
		}
		mPhoneNumber += c;
		mPhoneNumberView.getText().append(c);
	}

	private void clearPhoneNumberView() {
		mPhoneNumberView.getText().clear();
	}

	/**
	 * Removes the last character from both; the view range len-1 to len is taken from
	 * mPhoneNumber's length before the cut, which matches the view because the watcher keeps the
	 * two equal.
	 */
	private void deleteLastChar() {
		int len = mPhoneNumber.length();
		if (len > 0) {
			mPhoneNumber = mPhoneNumber.substring(0, mPhoneNumber.length() - 1);
			mPhoneNumberView.getText().delete(len - 1, len);
		}
	}

	/**
	 * Public way for other code to empty the number; clearing the view already resets mPhoneNumber
	 * through the watcher, and the assignment sets it directly as well.
	 */
	public void clearPhoneNumber() {
		mPhoneNumberView.getText().clear();
		mPhoneNumber = "";
	}

	/**
	 * Hands the number to CallSetup under the extra "phoneNumber". FLAG_ACTIVITY_NO_HISTORY keeps
	 * CallSetup out of the back stack once it is left, and request code 0 makes onActivityResult
	 * clear the box on return.
	 */
	private void callPhoneNumber() {
		Intent calSetupIntent = new Intent(DiallerTab.this, CallSetup.class);
		calSetupIntent.putExtra("phoneNumber", mPhoneNumber);
		calSetupIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivityForResult(calSetupIntent, 0);
	}
	
	private View.OnClickListener showContactsPicker = new View.OnClickListener() {
		public void onClick(View v) {
			// Started without a request code, so no choice is read back here from the picker.
			Intent intent = new Intent(DiallerTab.this, ContactsPicker.class);
			startActivity(intent);			
		}
	};
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean swallowEvent = false;
		
		// The hardware call key dials the same way as the call button and is reported as handled
		// only when a call is started.
		if (keyCode==KeyEvent.KEYCODE_CALL) {
			if (mPhoneNumber.trim().length() > 0) {
				callPhoneNumber();
				swallowEvent = true;
			}
		}
		
		// exit app on back
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			// Back closes this Activity outright.
			finish();
			swallowEvent = true;
		}
				
		// Only call with a non-empty number and back are reported as handled; every other key
		// returns false.
		return swallowEvent;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	public void afterTextChanged(Editable s) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence,
	 * int, int, int)
	 */
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.text.TextWatcher#onTextChanged(java.lang.CharSequence,
	 * int, int, int)
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Reads the whole box instead of applying start, before and count, so mPhoneNumber is an
		// exact copy after any edit.
		CharSequence v = mPhoneNumberView.getText();
		mPhoneNumber = v.toString();

	}

	/**
	 * Shows grey "Not Available" in the credit label; reached from mHandler on
	 * MSG_CHECK_CREDIT_FAILED.
	 */
	public void creditCheckFailed() {
		TextView creditText = (TextView) findViewById(R.id.dialler_credit);
		if (creditText != null) {
			creditText.setText("Not Available");
			int color = Color.rgb(150, 150, 150);
			creditText.setTextColor(color);
			creditText.setTextSize(12);
		}
	}
	
	public void refresh(CreditBalance creditBalance) {
		// set update screen
		showCreditBalance(creditBalance);
	}
	
	/**
	 * Builds the label as currency symbol plus balance: a currency of GBP in any letter case gives
	 * the pound sign, any other non-null currency gives '$', and a null currency gives no symbol.
	 * For example GBP with balance "4.50" shows £4.50, and a null balance leaves just the symbol.
	 */
	private void showCreditBalance(CreditBalance creditBalance) {
		
		// populate user details
		TextView creditText = (TextView) findViewById(R.id.dialler_credit);
		if (creditText != null) {

			// currency
			String txt = "";
			String creditCurrency = creditBalance.getCurrency();
			if (creditCurrency != null) {
				if (creditCurrency.compareToIgnoreCase("GBP") == 0) {
					txt = "\u00A3";
				} else {
					txt = "$";
				}
			}

			// amount
			if (creditBalance.getBalance() != null) {
				txt += creditBalance.getBalance();
			}

			creditText.setText(txt);

			// colour
			String level = creditBalance.getLevel();
			// Amber or red (any letter case) replace the default green; a null or any other level
			// stays green. Text size is not set here, so the 12 from onResume remains.
			int color = Color.rgb(139, 179, 63);
			if (level != null && level.equalsIgnoreCase("amber")) {
				color = Color.rgb(255,191,0);
			} else if (level != null && level.equalsIgnoreCase("red")) {
				color = Color.rgb(255,0,0);
			}
			creditText.setTextColor(color);
		}
	}
	
	/**
	 * Called by the framework on the first showDialog(TOPUP_DIALOG), after which the built dialog
	 * is reused; any other id yields null.
	 */
	protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case TOPUP_DIALOG:
        	dialog = new AlertDialog.Builder(DiallerTab.this)
            .setTitle("Your credit")
            .setMessage("Would you like to top up now?")
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                			
        			// Yes opens the top-up menu in the browser: an https URL on the account base
        			// URL, with the SIP id as the username parameter and the MD5 of the SIP
        			// password as the password parameter.
        			String initUrl = "https://" + com.ixronia.andrd.account.AccountManager.getBaseUrl()+"/mobile/payment/topupMenu"+
        				"?username=" + com.ixronia.andrd.account.AccountManager.getInstance().getSipId() + 
					    "&password=" + com.ixronia.common.Utils.MD5(com.ixronia.andrd.account.AccountManager.getInstance().getSipPassword());
        			
        			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(initUrl));
        			startActivity(i);   	
                
                }
            })
            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                // No just closes the dialog.
                public void onClick(DialogInterface dialog, int whichButton) {

                    /* User clicked Cancel */
                }
            })
            .create();
        break;
        default:
            dialog = null;
            break;
        }
        return dialog;
    }


}
