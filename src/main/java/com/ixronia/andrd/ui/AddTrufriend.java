/*
 * Collects a new contact's name and up to four addresses, stores them as a Trufriend, and returns
 * its id to the calling activity. A spinner picks which address the single text field edits.
 * contactTypeChanged reloads the field's hint, input type and saved text for the chosen kind, and
 * contactValueChanged copies each edit into the string for the kind currently selected. Those four
 * strings are shared between the listeners and addNewContact, which reads them when Done is
 * pressed. Cancel finishes without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.ixronia.andrd.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixronia.andrd.R;
import com.ixronia.andrd.contacts.Contact;
import com.ixronia.andrd.contacts.ContactFactory;
import com.ixronia.andrd.contacts.ContactManager;
import com.ixronia.andrd.contacts.Trufriend;
import com.ixronia.andrd.contacts.TrufriendManager;

public class AddTrufriend extends Activity
{
	/**
	 * Done builds the contact first, then returns its id in the "contact-id" extra with RESULT_OK.
	 */
	private View.OnClickListener add                    = new View.OnClickListener()
						                                {
							                                public void onClick(View arg0)
							                                {
								                                String id = addNewContact();
								                                
								                                Intent data = new Intent();
								                                data.putExtra("contact-id", id);

								                                setResult(Activity.RESULT_OK, data);
								                                finish();
							                                }
						                                };

	private View.OnClickListener cancel                 = new View.OnClickListener()
						                                {
								                            public void onClick(View arg0)
								                            {
								                                finish();
								                            }
						                                };
						                                
	// Spinner positions: 0 number, 1 username, 2 Google Talk, 3 VoIP gateway
	private TextWatcher contactValueChanged             = new TextWatcher()
						                                {
							                                public void afterTextChanged(Editable s)
							                                {
							                                }

							                                public void beforeTextChanged(CharSequence s, int start, int count, int after)
							                                {
							                                }

							                                public void onTextChanged(CharSequence s, int start, int before, int count)
							                                {
								                                // The target is chosen from the spinner position
								                                // read on each change, not from the kind that was
								                                // showing when typing began.
								                                int type = contactType.getSelectedItemPosition();

								                                switch (type)
								                                {
									                                case 0:
										                                // Each change replaces the stored value with the
										                                // field's whole text, so clearing the field leaves
										                                // an empty string rather than null.
										                                ixroniaNumber = s.toString();
										                                break;

									                                case 2:
										                                gtalkAddress = s.toString();
										                                break;

									                                case 1:
										                                ixroniaUsername = s.toString();
										                                break;

                                                                    case 3:
                                                                        voipGateway = s.toString();
                                                                        break;
								                                    default:
								                                        break;
								                                }
							                                }
						                                };

	private AdapterView.OnItemSelectedListener contactTypeChanged = new AdapterView.OnItemSelectedListener()
						                                    {
							                                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
							                                    {
								                                    // When the layout has no value field, switching the
								                                    // kind changes nothing.
								                                    if (contactValue != null)
								                                    {
									                                    switch (pos)
									                                    {
										                                    case 0:
											                                    contactValue.setHint(R.string.ixronia_number_hint);
											                                    contactValue.setInputType(InputType.TYPE_CLASS_PHONE);
											                                    // setText fires onTextChanged, which writes the same
											                                    // text back into the string for the newly selected
											                                    // position. A TextView shows null as empty text, so
											                                    // a kind that was never filled is stored as "" once
											                                    // it has been chosen.
											                                    contactValue.setText(ixroniaNumber);
											                                    break;

										                                    case 2:
											                                    contactValue.setHint(R.string.gt_contact_hint);
											                                    // Google Talk and the VoIP gateway both use the
											                                    // email-address keyboard variation.
											                                    contactValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
											                                    contactValue.setText(gtalkAddress);
											                                    break;

										                                    case 1:
											                                    contactValue.setHint(R.string.ixronia_username_hint);
											                                    contactValue.setInputType(InputType.TYPE_CLASS_TEXT);
											                                    contactValue.setText(ixroniaUsername);
											                                    break;

                                                                            case 3:
                                                                                contactValue.setHint(R.string.voip_gateway_hint);
                                                                                contactValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                                                                contactValue.setText(voipGateway);
                                                                                break;
                                                                            default:
                                                                                break;
                                                                        }
                                                                    }
                                                                }

                                                                public void onNothingSelected(AdapterView<?> parent)
                                                                {
                                                                }
                                                            };
	private Spinner                                         contactType;
	private TextView                                        contactValue;
	private TextView                                        name;
	/**
	 * Each string holds the last text typed for one kind; it is null until that kind is first
	 * shown or edited.
	 */
	private String		                                    ixroniaNumber;
	private String		                                    gtalkAddress;
	private String		                                    ixroniaUsername;
	private String                                          voipGateway;

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_trufriend);

		// Setup button click listeners
		Button addBtn = (Button) findViewById(R.id.done);
		// Each view is null-checked, so the layout may leave out a button, the spinner or the
		// value field.
		if (addBtn != null)
			addBtn.setOnClickListener(add);

		Button cancelBtn = (Button) findViewById(R.id.cancel);
		if (cancelBtn != null)
			cancelBtn.setOnClickListener(cancel);

		contactType = (Spinner) findViewById(R.id.contact_type);
		if (contactType != null)
			contactType.setOnItemSelectedListener(contactTypeChanged);

		name = (TextView) findViewById(R.id.name);
		contactValue = (TextView) findViewById(R.id.contact_value);
		if (contactValue != null)
			contactValue.addTextChangedListener(contactValueChanged);
	}

	/**
	 * Builds the record in this order: a general Contact from the trimmed name, a Trufriend
	 * attached to it, the non-empty addresses, then one updateTrufriend call with all of them set.
	 * For example, number "555" with the other kinds untouched stores only the number. Returns the
	 * Trufriend's id.
	 */
	private String addNewContact()
	{
		TrufriendManager tm = ContactFactory.getTrufriendManager(getApplicationContext());
		ContactManager cm = ContactFactory.getContactManager(getApplicationContext());

		String name = getContactName();
		
		// Create a new general contact
		Contact c = cm.createNewContact(name);
		// Add a new truf - extension of contact
		Trufriend t = tm.addTrufriend(c);
		
		// Both null and "" are skipped: null when the kind was never shown, and "" when it was
		// shown or cleared but left empty.
		if (ixroniaNumber != null)
		{
			if (ixroniaNumber.length() > 0)
				t.setIxroniaNumber(ixroniaNumber);
		}

		if (ixroniaUsername != null)
		{
			if (ixroniaUsername.length() > 0)
				t.setIxroniaUsername(ixroniaUsername);
		}

		if (gtalkAddress != null)
		{
			if (gtalkAddress.length() > 0)
				t.setGoogleTalkAddress(gtalkAddress);
		}

        if (voipGateway != null)
        {
            if (voipGateway.length() > 0)
                t.setVoIPGateway(voipGateway);
        }

        // Runs once, after all setters, with whichever addresses were set.
        tm.updateTrufriend(t);

		
		return t.getId();
	}

	/**
	 * Trims surrounding spaces, so "  Ann " becomes "Ann". It returns null only when the name
	 * field is missing from the layout; an empty box gives "".
	 */
	private String getContactName()
	{
		String name = null;
		if (this.name != null)
		{
			name = this.name.getText().toString();
			name = name.trim();
		}
		return name;
	}
}
