/*
 * Shows a list of stored contacts plus three built-in entries (test call, voicemail, customer
 * support), each with a presence icon and how long ago it was online, and places calls from it. On
 * resume a progress dialog and a 10-second timeout start, and a background thread loads and sorts
 * the list. The thread hands the list to presenceUpdateHandler on the UI thread, which starts a
 * presence check or signals MSG_PRESENCE_UPDATE directly. That message refreshes the adapter and
 * drops the progress dialog. A tap or the Call menu item runs callContact, which fills the
 * parallel arrays callingMethods and callingValues, then calls at once or lets the user pick from
 * a dialog.
 */
package com.ixronia.andrd.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronia.andrd.R;
import com.ixronia.andrd.contacts.Contact;
import com.ixronia.andrd.contacts.ContactFactory;
import com.ixronia.andrd.contacts.ContactManager;
import com.ixronia.andrd.contacts.PhoneNumber;
import com.ixronia.andrd.contacts.PresenceStatus;
import com.ixronia.andrd.contacts.Trufriend;
import com.ixronia.andrd.contacts.TrufriendImpl;
import com.ixronia.andrd.contacts.TrufriendManager;
import com.ixronia.andrd.contacts.manager.CheckPresenceThread;
import com.ixronia.andrd.data.UserLogging;
import com.ixronia.andrd.im.service.ImUtils;
import com.ixronia.andrd.utils.TextUtils;
import com.ixronia.common.MsgConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TrufriendsTab extends ListActivity {

	/**
	 * Item ids for the row context menu, matched in onContextItemSelected.
	 */
	private static final int MENU_REMOVE_TRUFRIEND = 0;
	private static final int MENU_EDIT_TRUFRIEND = 1;
	private static final int MENU_CALL_TRUFRIEND = 2;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int TASK_ADD_CONTACT = 0;
	private static final int TASK_NEW_CONTACT = 1;
	private static final int TASK_EDIT_CONTACT = 2;
	/**
	 * Ids for showDialog, onCreateDialog and removeDialog.
	 */
	private static final int DIALOG_CALLING_METHODS = 0;
	private static final int DIALOG_PROGRESS = 1;
	private TrufriendsAdapter adapter;
	/**
	 * Labels shown in the calling-methods dialog; callingValues holds the value to dial at the
	 * same index, and both are rebuilt together by populateCallingMethods.
	 */
	private String[] callingMethods;
	private ArrayList<String> callingValues;
	/**
	 * Set by callContact; onCreateDialog reads its name for the calling dialog's title.
	 */
	private Contact selectedContact;
	private Handler handler;
	private TrufriendManager tm;
	private ContactManager cm;
	private Context context = null;
	/**
	 * Backs the adapter and is replaced whole, on the UI thread only, when a load finishes; the
	 * adapter reads it directly for count and items.
	 */
	ArrayList<Trufriend> trufriends = new ArrayList<Trufriend>();

	/**
	 * Assigned when the progress dialog is created; the timeout task and the handler both check
	 * isShowing before removing it.
	 */
	private ProgressDialog progressDialog;
	
	private Timer t;
	
	/**
	 * True from scheduling until the timeout task runs, so onPause cancels the timer only while
	 * the task is still pending.
	 */
	private boolean timerIsRunning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tm = ContactFactory.getTrufriendManager(this);
		cm = ContactFactory.getContactManager(this);
		adapter = new TrufriendsAdapter();

		setListAdapter(adapter);

		// Sets the row divider, sends taps to callContact and enables long-press menus through
		// onCreateContextMenu.
		Drawable div = getResources().getDrawable(R.drawable.divider);
		ListView lv = getListView();
		lv.setDivider(div);
		lv.setOnItemClickListener(trufriendClickListener);
		registerForContextMenu(lv);
		
		context = getApplicationContext();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The dialog goes up before loading starts so that the handler's update message or the
		// timeout can take it down.
		showDialog(DIALOG_PROGRESS);
		startLoadingTimeout();
		UserLogging.userEvent("TruFriends did load");
		// Reloading on every resume picks up changes made in other screens, such as a contact
		// added through a picker.
		updateView();

	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		if(timerIsRunning)
			t.cancel();
	}

	private void updateView() {
		// Runs the load on its own thread so that the stored-contact query does not block the UI
		// thread.
		Thread t = new Thread() {

			public void run() {
				getTrufriends();
			}

		};

		t.start();
	}
	
	private void startLoadingTimeout(){
		// A new Timer on each resume; its single task fires once after 10000 ms.
		t = new Timer();
		timerIsRunning = true;
		t.schedule(new TimerTask(){

			@Override
			public void run() {
				// Runs on the Timer's thread; if the dialog is still showing, no update message
				// has arrived within the 10 seconds.
				timerIsRunning = false;
				if(progressDialog!=null && progressDialog.isShowing()){
					removeDialog(DIALOG_PROGRESS);
					showToast("Loading Trufriends timed out",Toast.LENGTH_SHORT);
				}
				
			}
			
		},10000);
	}
	
	private void showToast(CharSequence text, int duration){
		// A Handler on the main looper carries the toast to the UI thread, since the Timer's
		// thread that calls here has no looper.
		handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable(){

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), "Loading Trufriends timed out", Toast.LENGTH_LONG).show();
				
			}
			
		});
	}

	private void getTrufriends() {
		// May return null, in which case the list holds only the three defaults.
		ArrayList<Trufriend> c = tm.getAllTrufriends();

		// A fresh list is built here, off the UI thread, and the UI thread alone puts it in place of
		// the one the adapter shows. The defaults go in first, and the sort then places them among
		// the stored entries by name.
		final ArrayList<Trufriend> loaded = new ArrayList<Trufriend>();
		addDefaultTrufriends(loaded);
		if (c != null) {
			loaded.addAll(c);
		}
		
		// Sorts case-insensitively, so "alice" and "Bob" sort as alice before Bob; every entry
		// must have a non-null name, since compareToIgnoreCase is called on it.
		Collections.sort(loaded, new Comparator<Contact>() {
			
			@Override
			public int compare(Contact c1, Contact c2) {
				return c1.getName().compareToIgnoreCase(c2.getName());
			}
		});
		// presenceUpdateHandler was built on the UI thread, so this run method executes there, and
		// the adapter never sees a list that is still being filled.
		presenceUpdateHandler.post(new Runnable() {
			public void run() {
				trufriends = loaded;
				// only the three default entries: nothing to check presence for
				if (trufriends.size() > 3)
					startPresenceCheck();
				else
					presenceUpdateHandler.sendEmptyMessage(MsgConstants.MSG_PRESENCE_UPDATE);
			}
		});
	}
	
	private void startPresenceCheck() {
		// The thread gets the live list and the handler; the progress dialog goes away only when
		// MSG_PRESENCE_UPDATE reaches the handler or the timeout fires.
		CheckPresenceThread t = new CheckPresenceThread(presenceUpdateHandler, trufriends);
		t.start();
	}

	/**
	 * Created with the activity on the UI thread, so its messages are handled there; any other
	 * message goes to the default handling.
	 */
	private Handler presenceUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MsgConstants.MSG_PRESENCE_UPDATE:
				adapter.notifyDataSetChanged();
				if (progressDialog != null && progressDialog.isShowing())
					removeDialog(DIALOG_PROGRESS);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The add and new cases both read "contact-id" from the result extras; a missing intent,
		// missing extras or a null id leaves the list as it is, and resultCode is not checked.
		switch (requestCode) {

		case TASK_ADD_CONTACT:
		{
			Bundle b = null;
			if (data != null) {
				b = data.getExtras();
			}
			if (b != null) {
				String contactId = b.getString("contact-id");
				Log.e("TrufriendsTab", "contactId: " + contactId);
				if (contactId != null) {
					Contact c = cm.getContactById(contactId);
					// Stores the looked-up contact as a trufriend, then reloads, so the new entry
					// arrives sorted and with presence checked.
					tm.addTrufriend(c);
					updateView();
				}
			}
		}
			break;

		case TASK_NEW_CONTACT: {
			Bundle b = null;
			if (data != null) {
				b = data.getExtras();
			}
			if (b != null) {
				String contactId = b.getString("contact-id");
				Log.e("TrufriendsTab", "contactId: " + contactId);
				if (contactId != null) {
					Contact c = cm.getContactById(contactId);
					tm.addTrufriend(c);
					updateView();
				}
			}
		}
			break;
		// Renames in place every entry whose id matches ignoring case, with no reload from
		// storage, then reruns the presence check; the default entries have no id set here and are
		// skipped.
		case TASK_EDIT_CONTACT:{
			Bundle b = null;
			if (data != null) {
				b = data.getExtras();
			}
			if (b != null) {
				String contactId = b.getString("contact-id");
				String contactName = b.getString("contact-name");
				int len = trufriends.size();
				for (int i=0;i<len;i++){
					Contact c = trufriends.get(i);
					if(c!=null && c.getId()!=null && c.getId().equalsIgnoreCase(contactId)){
						c.setName(contactName);
					}
				}
				
				adapter.notifyDataSetChanged();
				startPresenceCheck();
			}
			break;
		}

		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {

		// The dialog is built from the current callingMethods; because selection and cancel both
		// remove it, the next showDialog rebuilds it for the next contact instead of reusing a
		// cached one.
		case DIALOG_CALLING_METHODS:
			dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.call) + " " + selectedContact.getName())
					.setItems(callingMethods, numberSelectionListener).setOnCancelListener(numberSelectionCancelListener).create();

			break;

		case DIALOG_PROGRESS:
			// Cancelable, so Back can dismiss it; the field is kept so that the isShowing checks
			// elsewhere can see it.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.loading_trufriends));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);

			dialog = progressDialog;

			break;

		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	private DialogInterface.OnClickListener numberSelectionListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {

			// Removed before dialing so the next showDialog builds a fresh dialog.
			removeDialog(DIALOG_CALLING_METHODS);

			// which is the tapped row, and it indexes callingValues because populateCallingMethods
			// fills both lists in the same order.
			String number = getCallContactMethod(which);
			callPhoneNumber(number);
		}
	};

	private DialogInterface.OnCancelListener numberSelectionCancelListener = new DialogInterface.OnCancelListener() {

		public void onCancel(DialogInterface dialog) {
			removeDialog(DIALOG_CALLING_METHODS);
		}
	};

	private OnItemClickListener trufriendClickListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

			Trufriend c = null;

			try {
				// A failed lookup is only logged and c stays null.
				c = (Trufriend) getListAdapter().getItem(pos);
			} catch (ClassCastException e) {
				Log.e("TruFriendsTab", "bad list info");
				e.printStackTrace();
			} catch (NullPointerException e) {
				Log.e("TruFriendsTab", "Bad list info");
				e.printStackTrace();
			}

			callContact(c);

		}

	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {

		Contact c = null;

		try {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			// If the cast fails, c stays null, isDefaultContact returns false and Remove is still
			// offered.
			c = (Contact) getListAdapter().getItem(info.position);
		} catch (ClassCastException e) {
			Log.e("TruFriendsTab", "Bad menu info");
			e.printStackTrace();
		}

		// Call is always offered; Remove only for stored contacts, since the built-in entries are
		// not in storage.
		menu.add(0, MENU_CALL_TRUFRIEND, 0, R.string.call);
		if (!isDefaultContact(c))
			menu.add(0, MENU_REMOVE_TRUFRIEND, 2, R.string.remove_trufriend);

	}
	
	/**
	 * Defaults are found by name, ignoring case, against the same strings addDefaultTrufriends
	 * uses, so a stored contact named like one of them also counts as a default.
	 */
	private boolean isDefaultContact(Contact c){
		if(c==null) return false;
		String name = c.getName();
		if(name.equalsIgnoreCase(getString(R.string.customer_support))){
			return true;
		}
		else if(name.equalsIgnoreCase(getString(R.string.voicemail))){
			return true;
		}
		else if(name.equalsIgnoreCase(getString(R.string.test_call))){
			return true;
		}
		return false;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = false;

		Trufriend c = null;
		AdapterContextMenuInfo info = null;

		try {
			info = (AdapterContextMenuInfo) item.getMenuInfo();

			c = (Trufriend) getListAdapter().getItem(info.position);
		} catch (ClassCastException e) {
			Log.e("TruFriendsTab", "Bad menu info");
			e.printStackTrace();
		} catch (NullPointerException e) {
			Log.e("TruFriendsTab", "Bad menu info");
			e.printStackTrace();
		}

		// Returning false lets other handlers take the selection.
		if (c == null) {
			return false;
		}

		switch (item.getItemId()) {

		case MENU_REMOVE_TRUFRIEND:
			// Deletes from storage, drops the row from the in-memory list at the menu position at
			// once, then reloads; info.position indexes trufriends directly because getItem is
			// trufriends.get.
			tm.removeTrufriend(c.getId());
			trufriends.remove(info.position);
			adapter.notifyDataSetChanged();
			updateView();
			result = true;
			break;
		case MENU_CALL_TRUFRIEND:
			result = true;
			callContact(c);
			break;
		}

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.trufriends_options_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {

		case R.id.add_trufriend_menu_option:
		{

			// Opens the contact picker with the add task code; the chosen id returns through
			// onActivityResult, and NO_HISTORY keeps the picker off the back stack.
			Intent i = new Intent(this, ContactsPicker.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			i.putExtra("menu-options", TASK_ADD_CONTACT);
			this.startActivityForResult(i, TASK_ADD_CONTACT);

			result = true;
			break;
		}
		case R.id.new_contact_menu_option:
		{

			Intent i = new Intent(this, AddTrufriend.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			this.startActivityForResult(i, TASK_NEW_CONTACT);

			result = true;
			break;

		}

		}

		return result;
	}

	private class TrufriendsAdapter extends BaseAdapter {

		/**
		 * Resolved once, when the adapter is built in onCreate; the singular and plural pairs go
		 * to TextUtils.formatRecentDate.
		 */
		private final String MINUTES = getString(R.string.mins);
		private final String HOURS = getString(R.string.hrs);
		private final String DAYS = getString(R.string.days);
		private final String WEEKS = getString(R.string.weeks);
		private final String MONTHS = getString(R.string.months);
		private final String YEARS = getString(R.string.years);
		private final String MINUTE = getString(R.string.min);
		private final String HOUR = getString(R.string.hr);
		private final String DAY = getString(R.string.day);
		private final String WEEK = getString(R.string.week);
		private final String MONTH = getString(R.string.month);
		private final String YEAR = getString(R.string.year);

		private final String MINUTES_AGO = getString(R.string.mins_ago);
		private final String HOURS_AGO = getString(R.string.hrs_ago);
		private final String DAYS_AGO = getString(R.string.days_ago);
		private final String WEEKS_AGO = getString(R.string.weeks_ago);
		private final String MONTHS_AGO = getString(R.string.months_ago);
		private final String YEARS_AGO = getString(R.string.years_ago);
		private final String MINUTE_AGO = getString(R.string.min_ago);
		private final String HOUR_AGO = getString(R.string.hr_ago);
		private final String DAY_AGO = getString(R.string.day_ago);
		private final String WEEK_AGO = getString(R.string.week_ago);
		private final String MONTH_AGO = getString(R.string.month_ago);
		private final String YEAR_AGO = getString(R.string.year_ago);

		private final String LAST_ONLINE = getString(R.string.last_online);

		private final String ONLINE_FOR = getString(R.string.online_for);

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Inflates only when there is no recycled row, and caches the name and icon views in
			// the row's tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.trufriends_item, null);

				holder = new ViewHolder();
				holder.contactName = (TextView) convertView.findViewById(R.id.trufriend_name);
				holder.presenceIcon = (ImageView) convertView.findViewById(R.id.presence_icon);
				

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Trufriend c = getItem(position);

			holder.contactName.setText(c.getName());
			
			// These two containers are looked up on every call rather than held in the ViewHolder.
			View onlineView = convertView.findViewById(R.id.contact_online_view);
			View offlineView = convertView.findViewById(R.id.contact_offline_view);
			
			PresenceStatus p = c.getPresenceStatus();	
			// Durations are measured from when presence was last checked, not from the current
			// time.
			Date base = p.getPresenceLastChecked();
			
			// presence 2: online
			if(2 == p.getPresence()){
				holder.presenceIcon.setImageResource(R.drawable.trufriend_online);
				TextView onlineSince = (TextView)onlineView.findViewById(R.id.online_for);
				String onlineText = "";
				Date d = p.getLastSignedIn();
				// If either date is missing, the text is empty rather than left from a recycled
				// row.
				if(d!=null && base!=null){
					String s = TextUtils.formatRecentDate(base, d, MINUTE, MINUTES, HOUR, HOURS, DAY, DAYS, WEEK, WEEKS, MONTH, MONTHS, YEAR, YEARS);
					onlineText += "(" + ONLINE_FOR + " " + s + ")";
				}
				if(onlineSince!=null){
					onlineSince.setText(onlineText);
				}
				
				onlineView.setVisibility(View.VISIBLE);
				offlineView.setVisibility(View.GONE);
			}
			else{
				// Icon priority when not online: Ixronia username or number, then Google Talk,
				// then VoIP, else no status.
				String truId = c.getIxroniaUsername(), truNum = c.getIxroniaNumber(), gtalk = c.getGoogleTalkAddress(), sip = c.getVoIPGateway();
				if(truId!=null || truNum!=null){
					holder.presenceIcon.setImageResource(R.drawable.trufriend_offline);
				}
				else{
					if(gtalk!=null){
						holder.presenceIcon.setImageResource(R.drawable.icon_gtalk);
					}
					else if(sip!=null){
						holder.presenceIcon.setImageResource(R.drawable.icon_voip);
					}
					else{
						holder.presenceIcon.setImageResource(R.drawable.icon_nostatus);
					}
				}
				
				// Text appears only for presence 1; any other value besides 2 gets an icon and
				// empty text.
				TextView lastOnline = (TextView)offlineView.findViewById(R.id.last_online);
				String offlineText = "";
				// presence 1: offline
				if(1 == p.getPresence()){
					Date d = p.getLastSignedOut();
					if(d!=null && base!=null){
						String s = TextUtils.formatRecentDate(base, d, MINUTE_AGO, MINUTES_AGO, HOUR_AGO, HOURS_AGO, DAY_AGO, DAYS_AGO, WEEK_AGO, WEEKS_AGO, MONTH_AGO, MONTHS_AGO, YEAR_AGO, YEARS_AGO);			
						offlineText += "(" + LAST_ONLINE + " " + s + ")";
					}
				}
				if(lastOnline!=null){
					lastOnline.setText(offlineText);
				}
				
				onlineView.setVisibility(View.GONE);
				offlineView.setVisibility(View.VISIBLE);
			}

			

			return convertView;
		}

		private class ViewHolder {
			TextView contactName;
			ImageView presenceIcon;
		}

		public int getCount() {
			return trufriends.size();
		}

		public Trufriend getItem(int pos) {
			return trufriends.get(pos);
		}

		public long getItemId(int pos) {
			// Positions serve as ids, so an id is not tied to a contact once the list is reloaded
			// or reordered.
			return pos;
		}

	}
	
	/**
	 * Each built-in entry has one number of type other and presence 2, so it always renders as
	 * online; they are placed before the sort, which puts them in name order.
	 */
	private void addDefaultTrufriends(ArrayList<Trufriend> c){
		Trufriend testCall = new TrufriendImpl();
		testCall.setName(getString(R.string.test_call));
		testCall.addPhoneNumber(new PhoneNumber(PhoneNumber.PHONE_TYPE_OTHER, getString(R.string.echo_server_number), "Other"));
		testCall.setPresenceStatus(new PresenceStatus(2));
		c.add(testCall);
		Trufriend voicemail = new TrufriendImpl();
		voicemail.setName(getString(R.string.voicemail));
		voicemail.addPhoneNumber(new PhoneNumber(PhoneNumber.PHONE_TYPE_OTHER, getString(R.string.voicemail_number), "Other"));
		voicemail.setPresenceStatus(new PresenceStatus(2));
		c.add(voicemail);
		Trufriend customerSupport = new TrufriendImpl();
		customerSupport.setName(getString(R.string.customer_support));
		customerSupport.addPhoneNumber(new PhoneNumber(PhoneNumber.PHONE_TYPE_OTHER, getString(R.string.customer_support_number), "Other"));
		customerSupport.setPresenceStatus(new PresenceStatus(2));
		c.add(customerSupport);
	}

	/**
	 * Exactly one method dials at once; any other count, zero included, opens the selection
	 * dialog.
	 */
	private void callContact(Trufriend c) {

		selectedContact = c;

		populateCallingMethods(c);

		if (1 == callingMethods.length) {
			
			String num = getCallContactMethod(0);
			
			callPhoneNumber(num);
						
		} else {
			showDialog(DIALOG_CALLING_METHODS);
		}

	}

	private void populateCallingMethods(Trufriend c) {

		ArrayList<String> nums = new ArrayList<String>();
		callingValues = new ArrayList<String>();

		// Dialable values, in order, are the phone numbers followed by any non-null Ixronia
		// number, Ixronia username, Google Talk address and VoIP gateway.
		ArrayList<PhoneNumber> p = c.getPhoneNumbers();
		int pLen = p.size();

		for (int ii = 0; ii < pLen; ii++) {
			// Entries read "label value"; callingValues holds each value alone, at the same index.
			nums.add(p.get(ii).getLabel() + " " + p.get(ii).getNumber());
			callingValues.add(p.get(ii).getNumber());
		}
		String truNum;
		if (null != (truNum = c.getIxroniaNumber())) {
			nums.add(getString(R.string.ixronia_number_label) + " " + truNum);
			callingValues.add(truNum);
		}

		String truUser;
		if (null != (truUser = c.getIxroniaUsername())) {
			nums.add(getString(R.string.ixronia_username_label) + " " + truUser);
			callingValues.add(truUser);
		}

		String gTalk;
		if (null != (gTalk = c.getGoogleTalkAddress())) {
			nums.add(getString(R.string.gtalk_label) + " " + gTalk);
			callingValues.add(gTalk);
		}


		String voip;
		if (null != (voip = c.getVoIPGateway())) {
			nums.add(getString(R.string.voip_gateway_label) + " " + voip);
			callingValues.add(voip);
		}

		// Order is phone numbers, Ixronia number, username, Google Talk, VoIP. The dialog's index
		// is read against this array.
		callingMethods = new String[nums.size()];
		nums.toArray(callingMethods);

	}

	private String getCallContactMethod(int which) {

		return callingValues.get(which);
	}

	private void callPhoneNumber(String number) {

		// A null value is ignored; otherwise CallSetup is started with the value in the
		// "phoneNumber" extra.
		if (number != null) {

			String s = number;
			// A value containing "@", such as a Google Talk address, is reformatted by ImUtils; a
			// plain number passes through as it is.
			if (number.indexOf("@") != -1) {
				s = ImUtils.formatImUsernameForCall(number);
			}

			Intent intent = new Intent(this, CallSetup.class);
			intent.putExtra("phoneNumber", s);

			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);

		}
	}

}
