/*
 * Holds one roster entry: username and display name are fixed at construction, while presence and
 * status text can change through their setters.
 */
package com.ixronia.andrd.im.data;

public class RosterContact {

	private String username;
	private String displayName;
	private PresenceStatus presence;
	private String status;

	public enum PresenceStatus {
		AVAILABLE, UNAVAILABLE
	};

	public RosterContact(String username, String displayName, String status, PresenceStatus presence) {
		this.username = username;
		this.displayName = displayName;
		this.status = status;
		this.presence = presence;
	}

	public String getUsername() {
		return username;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public PresenceStatus getPresence() {
		return presence;
	}

	public void setPresence(PresenceStatus presence) {
		this.presence = presence;
	}

	@Override
	public String toString() {
		// Joins the four fields with single spaces and ends with a newline; a null field prints as
		// the word null.
		return username + " " + displayName + " " + presence + " " + status + "\n";
	}

}
