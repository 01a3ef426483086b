/*
 * Feeds an expandable roster list with three fixed groups (chats, available and unavailable
 * contacts), each backed by a list that the caller passes in and the adapter keeps by reference,
 * not as a copy. Group index 0, 1 and 2 picks the list in every lookup method, and
 * getChildrenCount supplies both the child count and the number shown in each group header. Child
 * rows reuse recycled views through a holder stored as the view tag. Each bind derives a short
 * display name, a presence-dependent service icon and an unread badge whose count comes from the
 * ImService singleton.
 */
package com.ixronia.andrd.im.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixronia.andrd.R;
import com.ixronia.andrd.im.data.RosterContact;
import com.ixronia.andrd.im.service.ImService;

import java.util.ArrayList;

public class RosterAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;

	/**
	 * These hold the caller's own list objects, so changes the caller makes later show up on the
	 * adapter's next lookup.
	 */
	private ArrayList<RosterContact> chats;
	private ArrayList<RosterContact> available;
	private ArrayList<RosterContact> unavailable;

	/**
	 * Header labels are indexed like the lists, and the array's length of 3 is the group count.
	 */
	private String[] groups;

	public RosterAdapter(Context context, ArrayList<RosterContact> chats, ArrayList<RosterContact> available,
			ArrayList<RosterContact> unavailable) {
		this.inflater = LayoutInflater.from(context);

		this.chats = chats;
		this.available = available;
		this.unavailable = unavailable;

		groups = new String[3];
		groups[0] = context.getString(R.string.chats);
		groups[1] = context.getString(R.string.available);
		groups[2] = context.getString(R.string.unavailable);
	}

	/**
	 * Returns null for a group position outside 0 to 2, while an out-of-range childPosition throws
	 * from ArrayList.get.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		Object child = null;

		switch(groupPosition) {
		case 0:
			child = chats.get(childPosition);
			break;
		case 1:
			child = available.get(childPosition);
			break;
		case 2:
			child = unavailable.get(childPosition);
			break;
		}

		return child;
	}

	/**
	 * The id is only the position within its group, so the first child of every group has id 0,
	 * which fits hasStableIds returning false.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		RosterViewHolder holder;

		// The row is inflated and its subviews are looked up only once, then kept in the holder
		// tag, so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_im_roster, null);
			holder = new RosterViewHolder();
			holder.parent = (LinearLayout)convertView.findViewById(R.id.roster_item);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.service = (ImageView) convertView.findViewById(R.id.service_icon);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.unread = (ImageView) convertView.findViewById(R.id.unread);
			convertView.setTag(holder);
		} else {
			holder = (RosterViewHolder) convertView.getTag();
		}

		RosterContact r = null;
		// Every branch sets the background because a recycled row may come from another group, and
		// resource 0 clears a highlight left by a chat row.
		switch(groupPosition) {
		case 0:
			r = chats.get(childPosition);
			holder.parent.setBackgroundResource(R.drawable.chat_highlight);
			break;
		case 1:
			r = available.get(childPosition);
			holder.parent.setBackgroundResource(0);
			break;
		case 2:
			r = unavailable.get(childPosition);
			holder.parent.setBackgroundResource(0);
			break;
		}

		if(r != null) {
			holder.username = r.getUsername();

			// parse out the domain from the username to display
			String name = r.getDisplayName();
			if(name == null || name.length() == 0) {
				name = holder.username;
			}

			int i = name.indexOf("@");
			if(-1 < i) {
				name = name.substring(0, i);
			}

			// The regex matches a literal backslash followed by "40" and replaces each one with
			// "@".
			name = name.replaceAll("\\\\40", "@");

			holder.name.setText(name);
			holder.status.setText(r.getStatus());

			// set the icons
			RosterContact.PresenceStatus pres = r.getPresence();
			String username = r.getUsername().toLowerCase();
			if(RosterContact.PresenceStatus.AVAILABLE == pres) {
				if(username.contains("AIM".toLowerCase())) {
					holder.service.setImageResource(R.drawable.aim_online);
				} else if(username.contains("MSN".toLowerCase())) {
					holder.service.setImageResource(R.drawable.msn_online);
				} else if(username.contains("GTalk".toLowerCase())) {
					holder.service.setImageResource(R.drawable.gtalk_online);
				} else if(username.contains("Yahoo".toLowerCase())) {
					holder.service.setImageResource(R.drawable.yahoo_online);
				} else if(username.contains("Skype".toLowerCase())) {
					holder.service.setImageResource(R.drawable.skype_online);
				} 
			} else {
				if(username.contains("AIM".toLowerCase())) {
					holder.service.setImageResource(R.drawable.aim_offline);
				} else if(username.contains("MSN".toLowerCase())) {
					holder.service.setImageResource(R.drawable.msn_offline);
				} else if(username.contains("GTalk".toLowerCase())) {
					holder.service.setImageResource(R.drawable.gtalk_offline);
				} else if(username.contains("Yahoo".toLowerCase())) {
					holder.service.setImageResource(R.drawable.yahoo_offline);
				} else if(username.contains("Skype".toLowerCase())) {
					holder.service.setImageResource(R.drawable.skype_offline);
				}
			}

			// check for unread messages
			String user = r.getUsername();
			// The badge is VISIBLE for a count above 0 and GONE otherwise, so a hidden badge takes
			// up no space in the row.
			int unread = ImService.getInstance().getUnreadCount(user);

			if(unread>0){
				holder.unread.setVisibility(View.VISIBLE);
			} else {
				holder.unread.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * An unknown group position counts 0 children.
	 */
	public int getChildrenCount(int groupPosition) {
		int count;

		switch(groupPosition) {
		case 0:
			count = chats.size();
			break;
		case 1:
			count = available.size();
			break;
		case 2:
			count = unavailable.size();
			break;
		default:
			count = 0;
		}

		return count;
	}

	public Object getGroup(int groupPosition) {
		ArrayList<RosterContact> group = null;

		switch(groupPosition) {
		case 0:
			group = chats;
			break;
		case 1:
			group = available;
			break;
		case 2:
			group = unavailable;
			break;
		}

		return group;
	}

	public int getGroupCount() {
		return groups.length;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * A fresh header view is inflated on every call and convertView is ignored; the text is the
	 * group label plus the child count, e.g. label " (3)".
	 */
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View v;

		v = inflater.inflate(android.R.layout.simple_expandable_list_item_1, null); 

		v.setPadding(45, 12, 10, 12);

		TextView t = (TextView)v.findViewById(android.R.id.text1);
		t.setTextSize(20);
		t.setText(groups[groupPosition] + " (" + getChildrenCount(groupPosition) + ")");

		return v;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches a row's subviews and the bound contact's username, and is attached to the row with
	 * setTag.
	 */
	static class RosterViewHolder {
		private LinearLayout parent;
		private TextView name;
		private ImageView service;
		private TextView status;
		private ImageView unread;
		private String username;
	}

}
