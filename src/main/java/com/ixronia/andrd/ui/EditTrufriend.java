/*
 * Edit screen for a Trufriend contact. onResume loads the contact named by the KEY_CONTACT_ID
 * extra and copies its name and four address values into fields; the spinner chooses which of
 * those four values the single contact_value box shows and edits, and the text watcher writes
 * every edit back into the field for the current spinner position. Done copies the name box and
 * all four fields onto the contact, saves it through TrufriendManager and returns its id and name
 * with RESULT_OK; cancel finishes with no result set.
 */
package com.ixronia.andrd.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixronia.andrd.R;
import com.ixronia.andrd.contacts.ContactFactory;
import com.ixronia.andrd.contacts.Trufriend;
import com.ixronia.andrd.contacts.TrufriendManager;

public class EditTrufriend extends Activity {
	private Trufriend contact;
	private TrufriendManager tm;

	/**
	 * Extra keys used both for the incoming contact id and for the id and name handed back on
	 * Done.
	 */
	public static final String KEY_CONTACT_ID = "contact-id";
	public static final String KEY_CONTACT_NAME = "contact-name";

	private View.OnClickListener add = new View.OnClickListener() {
		public void onClick(View v) {
			contact.setName(name.getText().toString());
			contact.setIxroniaNumber(ixroniaNumber);
			contact.setIxroniaUsername(ixroniaUsername);
			contact.setGoogleTalkAddress(googletalkAddress);
			contact.setVoIPGateway(voipGateway);

			// All four values are written even if only one was edited, since the fields hold the
			// current value for every type.
			tm.updateTrufriend(contact);
			Intent intent = new Intent();
			intent.putExtra(KEY_CONTACT_ID, contact.getId());
			intent.putExtra(KEY_CONTACT_NAME, contact.getName());
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	private View.OnClickListener cancel = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	private TextView name;
	private TextView contactValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.edit_trufriend);
		tm = ContactFactory.getTrufriendManager(this);

		Button btn = (Button) findViewById(R.id.done);
		if (btn != null) {
			btn.setOnClickListener(add);
		}
		btn = (Button) findViewById(R.id.cancel);
		if (btn != null) {
			btn.setOnClickListener(cancel);
		}

		contactType = (Spinner) findViewById(R.id.contact_type);
		if (contactType != null) {
			contactType.setOnItemSelectedListener(contactTypeChanged);
		}

		name = (TextView) findViewById(R.id.name);
		contactValue = (TextView) findViewById(R.id.contact_value);
		if (contactValue != null) {
			contactValue.addTextChangedListener(contactValueChanged);
		}
	}
	
	/**
	 * Values per contact type; spinner positions 0 to 3 map to number, username, Google Talk
	 * address and VoIP gateway in that order, in both the watcher and the selection listener.
	 */
	private String contactId;
	private String ixroniaNumber;
	private String ixroniaUsername;
	private String googletalkAddress;
	private String voipGateway;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			contactId = extras.getString(KEY_CONTACT_ID);
			// If the id is absent or unknown, contact is null and the fields keep their previous
			// values.
			contact = tm.getTrufriend(contactId);
			if (contact!=null) {
				name.setText(contact.getName());
				ixroniaNumber = contact.getIxroniaNumber();
				ixroniaUsername = contact.getIxroniaUsername();
				googletalkAddress = contact.getGoogleTalkAddress();
				voipGateway = contact.getVoIPGateway();
			}
		}
	}

	private TextWatcher contactValueChanged = new TextWatcher() {

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Which field receives the text depends on the spinner position at the moment of the
			// edit; a position outside 0 to 3 changes nothing.
			int cat = contactType.getSelectedItemPosition();
			switch (cat) {
			case 0:
				// ixronia number
				ixroniaNumber = s.toString();
				break;
			case 1:
				// ixronia username
				ixroniaUsername = s.toString();
				break;
			case 2:
				// google talk
				googletalkAddress = s.toString();
				break;
			case 3:
				// voip gateway
				voipGateway = s.toString();
				break;
			}
		}

	};
	private Spinner contactType;

	private AdapterView.OnItemSelectedListener contactTypeChanged = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			// Switching type sets the hint and keyboard, then loads that type's stored value;
			// setText fires the watcher, which writes the same value back into the same field, so
			// switching never mixes values between types.
			if (contactValue != null) {
				switch (pos) {
				case 0:
					contactValue.setHint(R.string.ixronia_number_hint);
					contactValue
							.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
					contactValue.setText(ixroniaNumber);
					break;
				case 1:
					contactValue.setHint(R.string.ixronia_username_hint);
					contactValue
							.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
					contactValue.setText(ixroniaUsername);
					break;
				case 2:
					contactValue.setHint(R.string.gt_contact_hint);
					contactValue
							.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					contactValue.setText(googletalkAddress);
					break;
				case 3:
					contactValue.setHint(R.string.voip_gateway_hint);
					contactValue
							.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					contactValue.setText(voipGateway);
					break;
				}
			}

		}

		public void onNothingSelected(AdapterView<?> parent) {
			// do nothing

		}
	};

}
