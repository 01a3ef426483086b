/*
 * Holds one tweet's text, source, date and author. user starts as an empty TwitterUser, so a
 * parser can fill its fields without creating one. equals compares text, source and author, with
 * null matching null, and leaves the date out.
 */
package com.ixronia.twitter.data;

import java.util.Date;

/**
 * One status of a feed with its author. Two tweets are equal when their text, source and author
 * are.
 */
public class Tweet {
	private TwitterUser user = new TwitterUser();
	private String message;
	private String source;
	private Date date;

	public TwitterUser getUser() {
		return user;
	}

	public void setUser(TwitterUser user) {
		this.user = user;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Tweet)) {
			return false;
		}
		Tweet other = (Tweet) o;
		return (message == null ? other.message == null : message.equals(other.message))
				&& (source == null ? other.source == null : source.equals(other.source))
				&& (user == null ? other.user == null : user.equals(other.user));
	}

	@Override
	public int hashCode() {
		// Hashes only the text, which equals also compares, so equal tweets share a hash; null
		// text gives 0.
		return message == null ? 0 : message.hashCode();
	}
}
