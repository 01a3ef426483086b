package com.ixronia.andrd.im.service;

import java.util.ArrayList;
import java.util.Collection;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

import com.ixronia.andrd.im.data.ImConsts;
import com.ixronia.andrd.im.data.RosterContact;

/**
 * Keeps the buddies of the roster with their presence, keyed by bare address. The gateways and
 * the contacts of the transports group are left out; the gateways' own presence sets the status
 * of their service.
 */
class RosterListener implements org.jivesoftware.smack.RosterListener, PacketListener {

	private final Roster roster;
	private final ArrayList<RosterContact> entries = new ArrayList<RosterContact>();

	RosterListener(Roster roster) {
		this.roster = roster;
		for (RosterEntry entry : roster.getEntries()) {
			update(entry.getUser());
		}
	}

	ArrayList<RosterContact> getRosterEntries() {
		return entries;
	}

	/**
	 * The index of the buddy with this bare address, ignoring case, or -1.
	 */
	int exists(String username) {
		synchronized (entries) {
			for (int i = 0; i < entries.size(); i++) {
				if (entries.get(i).getUsername().equalsIgnoreCase(username)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Drops the buddies reached through the gateway of this transport.
	 */
	void removeServiceContacts(String transport) {
		String gateway = "@" + ImService.getInstance().getServiceUrl(transport);
		synchronized (entries) {
			for (int i = entries.size() - 1; i >= 0; i--) {
				if (entries.get(i).getUsername().toLowerCase().endsWith(gateway)) {
					entries.remove(i);
				}
			}
		}
		ImService.getInstance().updateRoster();
	}

	void setSkypeContactsUnavailable() {
		String gateway = "@" + ImService.getInstance().getServiceUrl("Skype");
		synchronized (entries) {
			for (RosterContact contact : entries) {
				if (contact.getUsername().toLowerCase().endsWith(gateway)) {
					contact.setPresence(RosterContact.PresenceStatus.UNAVAILABLE);
				}
			}
		}
	}

	/**
	 * Adds or refreshes the buddy from the roster, or removes it when the roster no longer
	 * holds it.
	 */
	private void update(String user) {
		String bare = StringUtils.parseBareAddress(user);
		if (ImService.fromTransport(bare)) {
			return;
		}
		RosterEntry entry = roster.getEntry(bare);
		synchronized (entries) {
			int index = exists(bare);
			if (index >= 0) {
				entries.remove(index);
			}
			if (entry == null || inTransportsGroup(entry)) {
				return;
			}
			Presence presence = roster.getPresence(bare);
			entries.add(new RosterContact(bare, entry.getName(), presence.getStatus(), presence
					.isAvailable() ? RosterContact.PresenceStatus.AVAILABLE
					: RosterContact.PresenceStatus.UNAVAILABLE));
		}
	}

	private boolean inTransportsGroup(RosterEntry entry) {
		for (RosterGroup group : entry.getGroups()) {
			if (ImConsts.GROUP_TRANSPORTS.equals(group.getName())) {
				return true;
			}
		}
		return false;
	}

	private void updateAll(Collection<String> users) {
		for (String user : users) {
			update(user);
		}
		ImService.getInstance().updateRoster();
	}

	@Override
	public void entriesAdded(Collection<String> users) {
		updateAll(users);
	}

	@Override
	public void entriesUpdated(Collection<String> users) {
		updateAll(users);
	}

	@Override
	public void entriesDeleted(Collection<String> users) {
		updateAll(users);
	}

	@Override
	public void presenceChanged(Presence presence) {
		update(presence.getFrom());
		ImService.getInstance().updateRoster();
	}

	/**
	 * A gateway announces itself with presence: available means its service is connected.
	 */
	@Override
	public void processPacket(Packet packet) {
		String from = StringUtils.parseBareAddress(packet.getFrom());
		if (from != null && ImService.fromTransport(from) && from.indexOf('.') > 0) {
			ImService.getInstance().setServiceStatus(from.substring(0, from.indexOf('.')),
					((Presence) packet).isAvailable() ? ImConsts.AccountStatus.CONNECTED
							: ImConsts.AccountStatus.LOGGED_OUT);
			ImService.getInstance().updateRoster();
		}
	}
}
