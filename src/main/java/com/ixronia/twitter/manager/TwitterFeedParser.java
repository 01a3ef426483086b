/*
 * Parses a Twitter XML feed with SAX into a caller-supplied list of Tweet objects, filling each
 * tweet's text, source, date and user fields. parse() clears the list and hands this object to the
 * SAX parser as its handler. startElement() opens a new Tweet and sets a boolean flag for the
 * field being read. characters() appends text to the matching field of the last tweet in the list,
 * and endElement() clears the flag. isFriendParser() chooses whether a tweet starts at each
 * "status" or each "user" element, so a subclass can switch layouts, and parse() trims the extra
 * tweet that the size cap lets through.
 */
package com.ixronia.twitter.manager;

import com.ixronia.twitter.data.Tweet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Tweet feeds parser, uses SAX.
 * 
 */
public class TwitterFeedParser extends DefaultHandler {
    private static final String TAG = "TwitterFeedParser";
    /**
     * Cap checked against the list size. Because the checks use "<=", one tweet beyond this number
     * is created before callbacks stop, and parse() removes it afterwards.
     */
    private int mMaxTweets = 20;
    /**
     * The caller's list, assigned in parse() and filled in place by the callbacks, so the caller
     * sees the results without a return value.
     */
    private ArrayList<Tweet> mTweets;
    private boolean mInStatus;
    private boolean mInUser;

    // The element states below are flat flags rather than being tracked per context,
    // so nested elements of the same name share a flag.
    private boolean mInScreenName;
    private boolean mInProfileImageUrl;
    private boolean mInDescription;
    private boolean mInText;
    private boolean mInSource;
    private boolean mInCreatedAt;
    private boolean mInLocation;
    private boolean mInName;
    private boolean mInFollowersCount;
    private boolean mInUrl;
    /**
     * Date text gathered across characters() calls. It is reset at each created_at start and
     * parsed into a Date only when that element closes.
     */
    private String mCreatedAt;

    /**
     * Called when an XML element is opened.
     */
    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) {
        // Once the list holds more than mMaxTweets entries, every later element is ignored. With
        // max 4, the fifth "status" is still added at size 4, and from size 5 on nothing is
        // handled.
        if (mTweets.size() <= mMaxTweets) {
            // A non-namespace-aware SAX parser, which is what SAXParserFactory gives by default,
            // passes an empty localName, so the qualified name is used instead.
            String elementName = (localName.length() != 0) ? localName : qName;
            if (elementName.equals("status")) {
                mInStatus = true;
                // A feed parser starts one Tweet per status element. The friends layout instead
                // starts one per user element, below.
                if (!isFriendParser()) {
                    mTweets.add(new Tweet());
                }
            } else if (elementName.equals("user")) {
                mInUser = true;
                if (isFriendParser()) {
                    mTweets.add(new Tweet());
                }
            } else if (elementName.equals("screen_name")) {
                mInScreenName = true;
            } else if (elementName.equals("profile_image_url")) {
                mInProfileImageUrl = true;
            } else if (elementName.equals("text")) {
                mInText = true;
            } else if (elementName.equals("description")) {
                mInDescription = true;
            } else if (elementName.equals("source")) {
                mInSource = true;
            } else if (elementName.equals("created_at")) {
                mInCreatedAt = true;
                // Cleared here so that text from an earlier created_at element never leaks into
                // this one.
                mCreatedAt = null;
            } else if (elementName.equals("location")) {
                mInLocation = true;
            } else if (elementName.equals("name")) {
                mInName = true;
            } else if (elementName.equals("followers_count")) {
                mInFollowersCount = true;
            } else if (elementName.equals("url")) {
                mInUrl = true;
            } 
        }
    }

    /**
     * Called when an XML element is closed.
     */
    @Override
    public void endElement(String namespaceURI, String localName, String qName) {
        // Uses the same cap as startElement(), so once the list is past the cap, no flags are
        // cleared either.
        if (mTweets.size() <= mMaxTweets) {
            String elementName = (localName.length() != 0) ? localName : qName;
            if (elementName.equals("status")) {
                mInStatus = false;
            } else if (elementName.equals("user")) {
                mInUser = false;
            } else if (elementName.equals("screen_name")) {
                mInScreenName = false;
            } else if (elementName.equals("profile_image_url")) {
                mInProfileImageUrl = false;
            } else if (elementName.equals("text")) {
                mInText = false;
            } else if (elementName.equals("description")) {
                mInDescription = false;
            } else if (elementName.equals("source")) {
                mInSource = false;
            } else if (elementName.equals("created_at")) {
                mInCreatedAt = false;
                // Applies the date to the most recent tweet. A user's created_at leaves mCreatedAt
                // null, because characters() skips it inside "user", so it never overwrites the
                // status date set earlier.
                Tweet tweet = mTweets.get(mTweets.size() - 1);
                if (tweet != null && mCreatedAt != null) {
                    // Converts the accumulated text using Date's string-parsing constructor, for
                    // example "Thu Feb 12 10:38:46 +0000 2009".
                    tweet.setDate(new Date(mCreatedAt));
                }
            } else if (elementName.equals("location")) {
                mInLocation = false;
            } else if (elementName.equals("name")) {
                mInName = false;
            } else if (elementName.equals("followers_count")) {
                mInFollowersCount = false;
            } else if (elementName.equals("url")) {
                mInUrl = false;
            } 
        }
    }

    /**
     * Called with the character data inside an element.
     */
    @Override
    public void characters(char ch[], int start, int length) {
        // Text is stored only when a tweet exists to receive it. Character data that comes before
        // the first status or user element is dropped.
        if (mTweets.size() <= mMaxTweets && mTweets.size() > 0) {
            Tweet tweet = mTweets.get(mTweets.size() - 1);
            // The flags are checked in this fixed order, and the first flag that is set takes the
            // text, because the flags are flat and not tracked per nesting level.
            if (mInScreenName) {
                // SAX may deliver one element's text in several chunks, so each field appends to
                // what it already holds rather than replacing it. The same append-or-set pattern
                // repeats for every field below.
                if (tweet.getUser().getUsername() != null) {
                    tweet.getUser().setUsername(tweet.getUser().getUsername() + new String(ch, start, length));
                } else {
                    tweet.getUser().setUsername(new String(ch, start, length));
                }
            } else if (mInProfileImageUrl) {
                if (tweet.getUser().getProfileImageUrl() != null) {
                    tweet.getUser().setProfileImageUrl(tweet.getUser().getProfileImageUrl() + new String(ch, start, length));
                } else {
                    tweet.getUser().setProfileImageUrl(new String(ch, start, length));
                }
            } else if (mInDescription) {
                if (tweet.getUser().getDescription() != null) {
                    tweet.getUser().setDescription(tweet.getUser().getDescription() + new String(ch, start, length));
                } else {
                    tweet.getUser().setDescription(new String(ch, start, length));
                }
            } else if (mInText) {
                if (tweet.getMessage() != null) {
                    tweet.setMessage(tweet.getMessage() +  new String(ch, start, length));
                } else {
                    tweet.setMessage(new String(ch, start, length));
                }
            } else if (mInSource) {
                if (tweet.getSource() != null) {
                    tweet.setSource(tweet.getSource() +  new String(ch, start, length));
                } else {
                    tweet.setSource(new String(ch, start, length));
                }
            } else if (mInCreatedAt && !mInUser) { //filter by top level date, not the user sub-menu one
                if (mCreatedAt != null) {
                    mCreatedAt = mCreatedAt + new String(ch, start, length) ;
                } else {
                    mCreatedAt = new String(ch, start, length);
                }
            } else if (mInLocation) {
                if (tweet.getUser().getLocation() != null) {
                    tweet.getUser().setLocation(tweet.getUser().getLocation() + new String(ch, start, length));
                } else {
                    tweet.getUser().setLocation(new String(ch, start, length));
                }
            } else if (mInName) {
                if (tweet.getUser().getName() != null) {
                    tweet.getUser().setName(tweet.getUser().getName() + new String(ch, start, length));
                } else {
                    tweet.getUser().setName(new String(ch, start, length));
                }
            } else if (mInFollowersCount) {
                if (tweet.getUser().getFollowersCount() != null) {
                    tweet.getUser().setFollowersCount(tweet.getUser().getFollowersCount() + new String(ch, start, length));
                } else {
                    tweet.getUser().setFollowersCount(new String(ch, start, length));
                }
            } else if (mInUrl) {
                if (tweet.getUser().getUrl() != null) {
                    tweet.getUser().setUrl(tweet.getUser().getUrl()+ new String(ch, start, length));
                } else {
                    tweet.getUser().setUrl(new String(ch, start, length));
                }
            }
        }
    }
    
    /**
     * Parse the provided xml {@link String} into the provided {@link Tweet}s {@link ArrayList}.  The 
     * {@link Tweet}s array will be cleared.
     * @param xml xml
     * @param tweets tweets
     * @return 0 on success, > 0 otherwise
     */
    public int parse(final String xml, final ArrayList<Tweet> tweets) {
        // 0 means success. The catch blocks below set 1 to 4, one code per exception type.
        int ret = 0;
        mTweets = tweets;

        // Clears the caller's list first, so any earlier contents are lost even if parsing then
        // fails.
        mTweets.clear();
        try {
            //Get our factory and SAX parser
            ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            // An encoding failure in getBytes is an IOException and leads to return code 4.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Do not resolve external entities; ignored where the platform lacks these features
            try {
                // Turns off external general and parameter entity resolution. If the platform
                // rejects either feature, the exception is swallowed and parsing goes ahead with
                // the factory defaults.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // feature not supported
            }
            SAXParser parser = factory.newSAXParser();
            // Runs synchronously, driving startElement, characters and endElement on this object.
            parser.parse(bais, this);
            // Removes the single extra tweet that the "<=" cap allowed, so the list ends with at
            // most mMaxTweets entries. A feed with fewer tweets is left as it is.
            if (mTweets.size() > mMaxTweets) {
                mTweets.remove(mTweets.size() -1);
            }
        } catch (FactoryConfigurationError e) {
            // Errors that happen partway through the parse leave any tweets already added in the
            // list.
            ret = 1;
        } catch (ParserConfigurationException e) {
            ret = 2;
        } catch (SAXException e) {
            ret = 3;
        } catch (IOException e) {
            ret = 4;
        }
        return ret;
    }
    
    /**
     * Set the max number of tweets to parse, anything greater than this value will not be parsed.  
     * Defaults to 20.
     * @param maxTweets max tweets
     */
    public void setMaxTweets(final int maxTweets) {
        // The value is only read during parse(), so it must be set before parse() is called to
        // take effect.
        mMaxTweets = maxTweets;
    }

    /**
     * Whether the {@link TwitterFeedParser} is a friend's parser, or a public feed parser.
     * @return true if a friend's parser
     */
    protected boolean isFriendParser() {
        // Default layout: each status element starts a new tweet.
        return false;
    }
}
