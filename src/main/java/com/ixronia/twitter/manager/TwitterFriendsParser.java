package com.ixronia.twitter.manager;

/**
 * Parser for a Twitter Friends request.
 * 
 */
public class TwitterFriendsParser extends TwitterFeedParser {
    /**
     * Each user element opens a new Tweet, and its nested status fills in that tweet.
     */
    @Override
    protected boolean isFriendParser() {
        return true;
    }

}
