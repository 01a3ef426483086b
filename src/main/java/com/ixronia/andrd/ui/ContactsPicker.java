package com.ixronia.andrd.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.ixronia.andrd.R;
import com.ixronia.andrd.contacts.Contact;
import com.ixronia.andrd.contacts.ContactFactory;
import com.ixronia.andrd.contacts.ContactManager;
import com.ixronia.andrd.contacts.EmailAddress;
import com.ixronia.andrd.contacts.PhoneNumber;
import com.ixronia.andrd.data.UserLogging;

import java.util.ArrayList;

/**
 * An activity that displays a list of device contacts.
 * 
 */
public class ContactsPicker extends ListActivity {
    
    /**
     * Intent key (value is a contact_id String object) to pass back to the calling Activity
     * if a contact is chosen.
     */
    public static final String KEY_CONTACT_ID = "contact-id";

    /** Intent key determining which context menu to construct. */
    public static final String KEY_MENU_OPTIONS = "menu-options";
    /** Option to create a menu for dialling phone numbers. */
    public static final int DIALLER_MENU = 1;
    /** Option to create a menu for setting up trufriends. */
    public static final int TRUFRIENDS_MENU = 0;

    /** Request code for placing a call. */
    private static final int ACTIVITY_CALL = 1;
    /** Request code for creating a contact. */
    private static final int ACTIVITY_NEW_CONTACT = 2;
    /** Request code for editing a contact. */
    private static final int ACTIVITY_EDIT_CONTACT = 3;
    
    /** Context menu options. */
    private static final int MENU_CALL_CONTACT = 0;
    /** Context menu options. */
    private static final int MENU_EDIT_CONTACT = 1;

    /** Dialogs displayed by this Activity. */
    private static final int DIALOG_CALLING_METHODS =3;

    /**
     * Static so that onCreateDialog and the dialog listeners can read the numbers and contact set
     * by the most recent selection. They are shared by every instance of this activity.
     */
    private static String[] callingMethods;
    private static ArrayList<String> callingValues;
    private static Contact selectedContact;

    private Cursor allContacts;
    
    /**
     * Search text taken from the "query" extra. Null means list all contacts; otherwise refresh
     * runs a search instead.
     */
    String query = null;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_contacts);
        Bundle b = getIntent().getExtras();
        
        
        ListView listView = getListView();
        
        // A missing extras bundle or menu option counts as DIALLER_MENU. Only TRUFRIENDS_MENU
        // turns off long click and makes a tap return the contact id.
        if (b != null && b.getInt(KEY_MENU_OPTIONS, DIALLER_MENU) == TRUFRIENDS_MENU) {
            listView.setLongClickable(false);
            // The listener for single click, pass back contact id
            listView.setOnItemClickListener(contactPickerListener);
        } else {
            registerForContextMenu(listView);
            listView.setOnItemClickListener(callContactListener);
        }
        
        query = getIntent().getStringExtra("query");
    }


    @Override
    public void onDestroy() {
        if (allContacts != null) {
            allContacts.close();
            allContacts = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();

    }

    @Override
    public void onPause() {
    	super.onPause();
    	// Leaving the foreground always ends this activity, so every return to the list starts a
    	// fresh instance.
    	finish();
    }


    public static Contact selectedContact() {
        return selectedContact;
    }

    /**
     * Rebuilds the adapter on every call, so the list reflects any contact added or edited since
     * the last refresh.
     */
    public void refresh() {
        ContactManager cm = ContactFactory.getContactManager(this);
        if (query == null) {
            /*
             * Re-query the database to get up-to-date list
             * of contact to either populate the list to view for
             * first-time use, or refresh the ListView after
             * looking up a new contact.
             */
            if (allContacts != null && allContacts.requery()) {
                // We have a cursor, and it has successfully re-queried
            } else {
                // Runs when no cursor exists yet or the existing one failed to requery.
                allContacts = cm.getAllContactsAsCursor();
            }
        } else {
            allContacts = cm.searchContacts(query);
        }

        int layout = R.layout.contact_item;
        String[] from = { "display_name" };
        int[] to = {R.id.name};

        setListAdapter(new SimpleCursorAdapter(this, layout, allContacts, from, to));
    }



    
    /**
     * Create a {@link Contact} corresponding to the contact item selected in the
     * list view at a specified position.
     * 
     * @param position  in list view of contact item from which to get phone number.
     * @return a Contact or null if contact id does not point to a line in the device's contacts table.
     */
    private Contact getContact(final int position) {
    	Contact contact = null;
        ContactManager cm = ContactFactory.getContactManager(this);

    	// A position outside the cursor leaves contact null.
    	if (allContacts.moveToPosition(position)) {
    		int colId = allContacts.getColumnIndex("_id");
    		String id = allContacts.getString(colId);
    		contact = cm.getContactById(id);
    	}
    	return contact;
    }
    
    
    
	private AdapterView.OnItemClickListener contactPickerListener = new AdapterView.OnItemClickListener() {
		
		public void onItemClick(
				final AdapterView<?> parent, 
				final View v, 
				final int position, 
				final long id) {
			
		    Contact c = getContact(position);
			// Construct the Intent result to pass the id of the contact back
			// to the calling Activity.
		    if (c != null) {
			    // With a null contact no result is set, so the caller receives the default
			    // RESULT_CANCELED.
			    String contactId = c.getId();
			    Intent data = new Intent();
			    data.putExtra(KEY_CONTACT_ID, contactId);
			    setResult(Activity.RESULT_OK, data);
		    }
			// Finish this activity and return control to the calling
			// Activity.
			finish();
			
		}
	};
    

	private AdapterView.OnItemClickListener callContactListener = new AdapterView.OnItemClickListener() {
		
		public void onItemClick(
				final AdapterView<?> parent, 
				final View v, 
				final int position, 
				final long id) {
			if (position >= 0) {	
				selectedContact = getContact(position);
				if (selectedContact == null) {
					return;
				}
				populateCallingMethods(selectedContact);
				callContact(selectedContact);
			}
		}
	};


    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean keyDown = false;
        // CALL and BACK are consumed here. Every other key returns false and is not passed to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_CALL) {

            int position = this.getSelectedItemPosition();

            if (position >= 0) {
            	callContact(getContact(position));
            }
            keyDown = true;

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            keyDown = true;
        }
        return keyDown;
    }


    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent intent) {
        switch (requestCode) {
        // Nothing changes after a call, so the list is not reloaded.
        case ACTIVITY_CALL:
            break;
        case ACTIVITY_NEW_CONTACT:
        	// Fall through
        case ACTIVITY_EDIT_CONTACT:
            refresh();
            break;
        default:
            super.onActivityResult(requestCode, resultCode, intent);
        break;
        }
    }


    private void callContact(Contact c) {
        UserLogging.userEvent("Called from Contacts");
        selectedContact = c;
        populateCallingMethods(c);
        // If the contact only has a single phone number
        // then call it. Otherwise display a list of available numbers.
        if (1 == callingMethods.length) {
        	String num = getCallContactMethod(0);
        	callPhoneNumber(num);
        } else {
            showDialog(DIALOG_CALLING_METHODS);
        }
    }
    
    /**
     * Place a call to a phone number.
     * 
     * @param number a String representing the phone number to call.
     */
    private void callPhoneNumber(final String number) {
    	if (number != null) {	
            Intent intent =  new Intent(this, CallSetup.class);
            intent.putExtra("phoneNumber", number);
            // NO_HISTORY keeps the call setup screen off the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivityForResult(intent, ACTIVITY_CALL);
    	}
    }


    @Override
    protected Dialog onCreateDialog (final int id) {

        Dialog dialog;

        switch(id) {

        case DIALOG_CALLING_METHODS:
            // The dialog is created once and then cached until removeDialog. Both listeners remove
            // it, so the next showDialog rebuilds the title and items for the current
            // selectedContact.
            dialog = new AlertDialog.Builder(this)
            .setTitle(getString(R.string.call) + " " + selectedContact.getName())
            .setItems(callingMethods, numberSelectionListener)
            .setOnCancelListener(numberSelectionCancelListener)
            .create();
            break;

        default:
            dialog = super.onCreateDialog(id);
        break;
        }

        return dialog;
    }


	
	/**
	 * Phone numbers come first, then only the email addresses whose label matches the gtalk label,
	 * ignoring case. Each entry is "label value", and getCallContactMethod depends on that format.
	 */
	private void populateCallingMethods(final Contact c) {
        // Construct an array of the phone numbers for the contact
        // Used by the AlertDialog that displays the contact's numbers
        ArrayList<String> nums = new ArrayList<String>();
        callingValues = new ArrayList<String>();
        ArrayList<PhoneNumber> p = c.getPhoneNumbers();
        int pLen = p.size();
        int i;
		for (i = 0; i < pLen; i++) {
            nums.add(p.get(i).getLabel()+" "+p.get(i).getNumber());
            callingValues.add(p.get(i).getNumber());
        }

        String gtalkLabel = getString(R.string.gtalk_label);
        ArrayList<EmailAddress> e = c.getEmailAddresses();
        int eLen = e.size();
        for (i = 0; i < eLen; i++) {
            if (e.get(i).getLabel().equalsIgnoreCase(gtalkLabel))  {
                nums.add(gtalkLabel+" "+e.get(i).getAddress());
                callingValues.add(e.get(i).getAddress());
            }
        }

        callingMethods =  new String[nums.size()];
        nums.toArray(callingMethods);
	}
	
	/**
	 * Chooses the number for a specified calling method.
	 * 
	 * @param which an int index representing the calling method.
	 * @return a String representing the phone number or address to call.
	 */
	private String getCallContactMethod(final int which) {
		// The value alone, without the label that callingMethods shows before it.
		return callingValues.get(which);
	}

	

    private DialogInterface.OnClickListener numberSelectionListener = 
        new DialogInterface.OnClickListener () {

            public void onClick(final DialogInterface dialog, final int which) {
            	// Removed before calling so that a later contact does not reuse this contact's
            	// list.
            	removeDialog(DIALOG_CALLING_METHODS);
        		String number = getCallContactMethod(which);
                callPhoneNumber(number);
            }
    };

    private DialogInterface.OnCancelListener numberSelectionCancelListener = 
        new DialogInterface.OnCancelListener () {

            public void onCancel(final DialogInterface dialog) {
            	// Cancelling also discards the dialog, for the same reason as a selection.
            	removeDialog(DIALOG_CALLING_METHODS);
            }
    };


	@Override
	  public void onCreateContextMenu(ContextMenu menu, View v,
	      ContextMenu.ContextMenuInfo menuInfo) {

	    menu.add(0, MENU_CALL_CONTACT, 0, R.string.call);
	    	    
	    String identity = Build.BRAND+" "+Build.DEVICE+" "+Build.MODEL;
		identity.toLowerCase();
	    // The edit option is offered only when the SDK level is below 5.
	    if (Integer.parseInt(Build.VERSION.SDK) < 5  ){
	        menu.add(0, MENU_EDIT_CONTACT, 1, R.string.edit_contact);
		} else {
			/* Contact editing capability is not available on
			 * this device.
			 */
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	  Contact c = null;
	  
	  try {
	      AdapterView.AdapterContextMenuInfo info 
	      = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	      c = getContact(info.position);
	  } catch (ClassCastException e) {
	      Log.e("ContactsPicker","Bad menu info");
	      e.printStackTrace();
	  } catch (NullPointerException e) {
	      Log.e("ContactsPicker","Bad menu info");
	      e.printStackTrace();
	  }

	  if (c == null) {
	      return false;	  
	  } else {
        switch (item.getItemId()) {
          case MENU_CALL_CONTACT:
              callContact(c);
              return true;
          // The edit screen gets the id and name. Its result triggers a refresh in
          // onActivityResult.
          case MENU_EDIT_CONTACT:  
              Intent i = new Intent(this, EditTrufriend.class);
              
              i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
              i.putExtra( KEY_CONTACT_ID, 
                      c.getId());
              i.putExtra( "contact-name", 
                      c.getName());
              startActivityForResult(i, ACTIVITY_EDIT_CONTACT);
              return true;
          }
	  }
	  	  
	  return false;
	}


}
