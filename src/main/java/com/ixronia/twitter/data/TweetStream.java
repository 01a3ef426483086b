package com.ixronia.twitter.data;

import java.util.ArrayList;

/**
 * A feed of tweets that the parser fills in place: 0 public, 1 friends, 2 one user's feed
 * (whose screen name it keeps).
 */
public class TweetStream {
	private final ArrayList<Tweet> tweets = new ArrayList<Tweet>();
	private String username;

	public TweetStream(int type) {
	}

	public ArrayList<Tweet> getTweets() {
		return tweets;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
