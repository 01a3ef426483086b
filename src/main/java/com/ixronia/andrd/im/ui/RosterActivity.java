/*
 * One activity shows two views in turn, the roster list and a single conversation, and chatUser
 * tells which is current. show redraws the current view from scratch; it is called from onResume
 * and on every message from ImService's handler. The handler is registered with ImService only
 * between onResume and onPause, so anything that changed while paused is picked up by the redraw
 * on resume. Back and the options menu also depend on chatUser: back leaves a conversation for the
 * roster, and the end-chat item exists only in a conversation.
 */
package com.ixronia.andrd.im.ui;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronia.andrd.R;
import com.ixronia.andrd.im.data.RosterContact;
import com.ixronia.andrd.im.service.ImService;

/**
 * The IM buddies by presence, with the current chats first; picking one opens the conversation,
 * where its messages are read and new ones sent through ImService.
 */
public class RosterActivity extends Activity {

	/** The address of the open conversation, or null while the roster shows. */
	private String chatUser;

	/** ImService's UI codes: 301 message, 302 roster, 303-306 service states, 307 failure. */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Every code redraws the same way, so msg.what is not read.
			show();
		}
	};

	/** Shows the open conversation, or the roster. */
	private void show() {
		if (chatUser != null) {
			showChat(chatUser);
		} else {
			showRoster();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ImService im = ImService.getInstance();
		// getInstance can be null when the service is not running; the roster then draws with
		// empty groups.
		if (im != null) {
			im.setRosterListener(handler);
		}
		show();
	}

	@Override
	protected void onPause() {
		ImService im = ImService.getInstance();
		if (im != null) {
			im.setRosterListener(null);
		}
		super.onPause();
	}

	private void showRoster() {
		// Clearing chatUser makes later handler redraws show the roster rather than the last
		// conversation.
		chatUser = null;
		setContentView(R.layout.layout_im_roster);
		ArrayList<RosterContact> chats = new ArrayList<RosterContact>();
		ArrayList<RosterContact> available = new ArrayList<RosterContact>();
		ArrayList<RosterContact> unavailable = new ArrayList<RosterContact>();
		ImService im = ImService.getInstance();
		if (im != null) {
			for (Chat chat : im.getCurrentChats()) {
				// The lookup uses the bare address, but the row keeps the full participant, which
				// showChat then uses as the chat key. A participant not in the roster shows as
				// available, with no name or status.
				RosterContact buddy = im.getRosterContact(StringUtils.parseBareAddress(chat.getParticipant()));
				chats.add(new RosterContact(chat.getParticipant(), buddy == null ? null : buddy.getDisplayName(),
						buddy == null ? null : buddy.getStatus(), buddy == null ? RosterContact.PresenceStatus.AVAILABLE
								: buddy.getPresence()));
			}
			for (RosterContact buddy : im.getRosterEntries()) {
				(buddy.getPresence() == RosterContact.PresenceStatus.AVAILABLE ? available : unavailable).add(buddy);
			}
		}
		final RosterAdapter adapter = new RosterAdapter(this, chats, available, unavailable);
		ExpandableListView list = (ExpandableListView) findViewById(android.R.id.list);
		list.setAdapter(adapter);
		// All groups start expanded, so every buddy is visible without a tap.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			list.expandGroup(i);
		}
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
				showChat(((RosterContact) adapter.getChild(group, child)).getUsername());
				return true;
			}
		});
	}

	/** The conversation with user: its messages, marked read, and the box to send one. */
	private void showChat(final String user) {
		final ImService im = ImService.getInstance();
		if (im == null) {
			return;
		}
		chatUser = user;
		setContentView(R.layout.layout_im_chat);
		((TextView) findViewById(R.id.network)).setText(user.replaceAll("\\\\40", "@"));
		ArrayList<Message> messages = im.getMessages(user);
		// Null means there is no chat with this user yet; addChat opens one before the list is
		// read again.
		if (messages == null) {
			im.addChat(user);
			messages = im.getMessages(user);
		}
		// Runs on every draw, including redraws for messages arriving while the conversation is
		// open, so those do not stay counted as unread.
		im.resetUnreadCount(user);
		final LayoutInflater inflater = getLayoutInflater();
		((ListView) findViewById(android.R.id.list)).setAdapter(new ArrayAdapter<Message>(this, 0, new ArrayList<Message>(messages)) {
			@Override
			public View getView(int position, View row, ViewGroup parent) {
				if (row == null) {
					row = inflater.inflate(R.layout.list_item_chat, parent, false);
				}
				Message message = getItem(position);
				// Set by ChatListener; any value that is not a Long shows an empty time.
				Object time = message.getProperty("timestamp");
				((TextView) row.findViewById(R.id.chat_message)).setText(message.getBody());
				((TextView) row.findViewById(R.id.timestamp)).setText(time instanceof Long
						? DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date((Long) time)) : "");
				return row;
			}
		});
		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText text = (EditText) findViewById(R.id.message_text);
				if (text.getText().length() > 0) {
					im.sendMessage(user, text.getText().toString());
					// Redrawing inflates the layout again, which also leaves a new, empty input
					// box.
					showChat(user);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (chatUser != null) {
			// In a conversation, back returns to the roster instead of leaving the activity.
			showRoster();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		if (chatUser != null) {
			getMenuInflater().inflate(R.menu.im_chat_options_menu, menu);
		}
		// Returning false keeps the menu from showing while the roster is displayed.
		return chatUser != null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.end_chat_menu_option && chatUser != null) {
			// The chat is ended first; showRoster then clears chatUser.
			ImService.getInstance().endChat(chatUser);
			showRoster();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
