/*
 * Tests the contacts picker and the Trufriends tab: presence shown for added Trufriends, the add
 * form keeping a value for each contact type, and adding, creating, editing, calling and removing
 * Trufriends, plus the picker's search and method chooser. setUp starts the server and the app
 * with a provisioned SIP account, deletes every stored favourite through AppDbAdapter, then
 * installs a contacts provider holding three contacts whose ids later go to ContactFactory's
 * managers as strings. The tab fills its list asynchronously, so list checks poll with Host.await,
 * and row and positionOf build row views straight from the adapter to read their text.
 */
package com.ixronia.andrd.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixronia.andrd.ContactsHost;
import com.ixronia.andrd.Host;
import com.ixronia.andrd.R;
import com.ixronia.andrd.data.AppDbAdapter;
import com.ixronia.andrd.ui.AddTrufriend;
import com.ixronia.andrd.ui.CallSetup;
import com.ixronia.andrd.ui.ContactsPicker;
import com.ixronia.andrd.ui.EditTrufriend;
import com.ixronia.andrd.ui.TrufriendsTab;
import com.ixronia.andrd.AppRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Jobs M4 (contacts picker) and M5 (Trufriends with presence from the stand-in). */
@RunWith(AppRunner.class)
public class TrufriendsTest {

	/**
	 * Application context shared by the tests for preferences and for ContactFactory's managers.
	 */
	Context app = RuntimeEnvironment.getApplication();
	ContactsHost contacts;
	/**
	 * Row ids returned by addContact; tests turn them into strings to look contacts up.
	 */
	long carol, david, eve;

	@Before
	public void setUp() throws Exception {
		Host.startServer();
		app.getSharedPreferences("IxroniaSettings", Context.MODE_PRIVATE).edit().clear().putBoolean("Provisioned", true)
				.putString("SipPrincipal", "alicesmith").putString("SipPassword", "pw").commit();
		Host.startApp();
		// Every favourite is deleted so each test starts with only the tab's three built-in rows,
		// which the counts of 3, 4 and 5 below depend on.
		Cursor favourites = AppDbAdapter.getInstance(app).fetchAllFavorites();
		while (favourites.moveToNext()) {
			AppDbAdapter.getInstance(app).deleteFavorite(favourites.getString(favourites.getColumnIndex("_contact_id")));
		}
		contacts = ContactsHost.install();
		// The second argument is a "label:value" pair that gives the contact its username or
		// mobile number.
		carol = contacts.addContact("Carol White", "Ixronia Username:carolwhite");
		david = contacts.addContact("David Green", "Ixronia Username:davidgreen");
		eve = contacts.addContact("Eve Black", "Mobile:+1 555 0001");
		// An email row gives the third contact a second way to be called, which is why calling it
		// shows a chooser of two.
		contacts.add(eve, ContactsHost.EMAIL, "eve@gmail.com", "0", "GoogleTalk");
	}

	TrufriendsTab open() throws Exception {
		TrufriendsTab tab = Robolectric.buildActivity(TrufriendsTab.class).setup().get();
		return tab;
	}

	/**
	 * getView with no view to recycle inflates a fresh row each time, so the text read does not
	 * depend on what the list has laid out.
	 */
	static String row(ListView list, int position, int id) {
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The row of the name, -1 when absent, or -2 while the tab is refilling its list. */
	static int positionOf(ListView list, String name) {
		// An IndexOutOfBoundsException means the adapter's count and data disagree mid-refill;
		// returning -2 lets an await keep polling instead of failing.
		try {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (row(list, i, R.id.trufriend_name).equals(name)) {
					return i;
				}
			}
		} catch (IndexOutOfBoundsException refilling) {
			return -2;
		}
		return -1;
	}

	@Test
	public void trufriendsShowPresenceFromThePresenceServer() throws Exception {
		TrufriendManager tm = ContactFactory.getTrufriendManager(app);
		ContactManager cm = ContactFactory.getContactManager(app);
		tm.addTrufriend(cm.getContactById("" + carol));
		tm.addTrufriend(cm.getContactById("" + david));
		TrufriendsTab tab = open();
		ListView list = tab.getListView();
		// A count of 5 alone could pass before presence arrives, so the wait also needs the first
		// row's online_for text to be non-empty.
		assertTrue(Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5
				&& row(list, 0, R.id.online_for).length() > 0, 15000));
		// Rows are sorted by name, with the two added contacts mixed among the three built-in
		// entries.
		String[] names = { "Carol White", "Customer support", "David Green", "Test call", "Voicemail" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], row(list, i, R.id.trufriend_name));
		}
		assertEquals("(online for 1 hr)", row(list, 0, R.id.online_for));
		assertEquals("(last online 3 hrs ago)", row(list, 2, R.id.last_online));
		assertEquals(R.drawable.trufriend_online, icon(list, 0));
		assertEquals(R.drawable.trufriend_offline, icon(list, 2));
	}

	static int icon(ListView list, int position) {
		View v = list.getAdapter().getView(position, null, list);
		// getCreatedFromResId gives the drawable resource the row's presence icon was built from,
		// telling online from offline.
		return shadowOf(((android.widget.ImageView) v.findViewById(R.id.presence_icon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void eachContactTypeKeepsItsOwnValue() throws Exception {
		AddTrufriend add = Robolectric.buildActivity(AddTrufriend.class).setup().get();
		((EditText) add.findViewById(R.id.name)).setText("Gina Blue");
		String[] values = { "+447700900777", "ginablue", "gina@gmail.com", "gina@sip.example" };
		// Types 0 to 3 are selected in turn and a value typed for each; only type 0 uses the phone
		// keyboard class, and every value must survive the later selections.
		for (int type = 0; type < values.length; type++) {
			((Spinner) add.findViewById(R.id.contact_type)).setSelection(type);
			assertEquals(type == 0 ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT,
					((EditText) add.findViewById(R.id.contact_value)).getInputType() & InputType.TYPE_MASK_CLASS);
			((EditText) add.findViewById(R.id.contact_value)).setText(values[type]);
		}
		add.findViewById(R.id.done).performClick();
		// The done button ends the form with the new contact's id in its result intent.
		String id = shadowOf(add).getResultIntent().getStringExtra("contact-id");
		TrufriendManager tm = ContactFactory.getTrufriendManager(app);
		// The full list is loaded before the single lookup, as is done again after the edit below.
		tm.getAllTrufriends();
		Trufriend gina = tm.getTrufriend(id);
		assertEquals(values[0], gina.getIxroniaNumber());
		assertEquals(values[1], gina.getIxroniaUsername());
		assertEquals(values[2], gina.getGoogleTalkAddress());
		assertEquals(values[3], gina.getVoIPGateway());
	}

	@Test
	public void addNewEditRemoveAndCallTrufriends() throws Exception {
		TrufriendsTab tab = open();
		ListView list = tab.getListView();
		// Three rows means only the built-in entries are present at the start.
		assertTrue(Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 15000));

		// Add from contacts: the picker in Trufriends mode returns the picked contact.
		shadowOf(tab).clickMenuItem(R.id.add_trufriend_menu_option);
		Intent pick = Host.nextStartedNow(tab);
		ContactsPicker picker = Robolectric.buildActivity(ContactsPicker.class, pick).setup().get();
		// The picker lists contacts by name, so position 2 is the third contact added in setUp.
		shadowOf(picker.getListView()).performItemClick(2);
		assertEquals("" + eve, shadowOf(picker).getResultIntent().getStringExtra("contact-id"));
		// Robolectric does not pass results between activities, so the picker's result is handed
		// to the tab by hand.
		shadowOf(tab).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertTrue(Host.await(() -> positionOf(list, "Eve Black") >= 0, 15000));

		// New contact with an Ixronia username.
		shadowOf(tab).clickMenuItem(R.id.new_contact_menu_option);
		Intent create = Host.nextStartedNow(tab);
		AddTrufriend add = Robolectric.buildActivity(AddTrufriend.class, create).setup().get();
		((EditText) add.findViewById(R.id.name)).setText("Frank Grey");
		((Spinner) add.findViewById(R.id.contact_type)).setSelection(1);
		((EditText) add.findViewById(R.id.contact_value)).setText("frankgrey");
		add.findViewById(R.id.done).performClick();
		shadowOf(tab).receiveResult(create, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		assertTrue(Host.await(() -> positionOf(list, "Frank Grey") >= 0, 15000));
		String frank = shadowOf(add).getResultIntent().getStringExtra("contact-id");
		// The stored username is checked through the manager, not just the list row, to prove the
		// form saved it.
		assertEquals("frankgrey", ContactFactory.getTrufriendManager(app).getTrufriend(frank).getIxroniaUsername());

		// Edit: the username changes.
		EditTrufriend edit = Robolectric.buildActivity(EditTrufriend.class,
				new Intent(app, EditTrufriend.class).putExtra("contact-id", frank)).setup().get();
		((Spinner) edit.findViewById(R.id.contact_type)).setSelection(1);
		((EditText) edit.findViewById(R.id.contact_value)).setText("frankgrey2");
		edit.findViewById(R.id.done).performClick();
		ContactFactory.getTrufriendManager(app).getAllTrufriends();
		assertEquals("frankgrey2", ContactFactory.getTrufriendManager(app).getTrufriend(frank).getIxroniaUsername());

		// Call: Eve has a number and a Google Talk address, so the user picks one.
		shadowOf(list).performItemClick(positionOf(list, "Eve Black"));
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, choose.getListView().getAdapter().getCount());
		shadowOf(choose).clickOnItem(0);
		assertEquals("+1 555 0001", Host.nextStartedNow(tab).getStringExtra("phoneNumber"));

		// Remove from the context menu.
		AdapterView.AdapterContextMenuInfo frankRow = new AdapterView.AdapterContextMenuInfo(null, positionOf(list, "Frank Grey"), 0);
		tab.onContextItemSelected(new RoboMenuItem(0) {
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return frankRow;
			}
		});
		// Four rows remain: the three built-in entries plus the contact added from the picker.
		assertTrue(Host.await(() -> positionOf(list, "Frank Grey") == -1 && list.getAdapter().getCount() == 4, 15000));
	}

	@Test
	public void pickerSearchesContactsAndCallsTheChosenMethod() {
		// Without a query extra the picker lists all three contacts.
		ContactsPicker all = Robolectric.buildActivity(ContactsPicker.class).setup().get();
		assertEquals(3, all.getListView().getAdapter().getCount());
		// The query "ve" leaves one of the three names.
		ContactsPicker search = Robolectric.buildActivity(ContactsPicker.class,
				new Intent(app, ContactsPicker.class).putExtra("query", "ve")).setup().get();
		ListView found = search.getListView();
		assertEquals(1, found.getAdapter().getCount());
		shadowOf(found).performItemClick(0);
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 is the email address, which CallSetup receives in the phoneNumber extra like a
		// number would be.
		shadowOf(choose).clickOnItem(1);
		Intent call = Host.nextStartedNow(search);
		assertEquals(CallSetup.class.getName(), call.getComponent().getClassName());
		assertEquals("eve@gmail.com", call.getStringExtra("phoneNumber"));
		// Opening the chooser again and taking item 0 sends the mobile number instead.
		shadowOf(found).performItemClick(0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals("+1 555 0001", Host.nextStartedNow(search).getStringExtra("phoneNumber"));
	}
}
