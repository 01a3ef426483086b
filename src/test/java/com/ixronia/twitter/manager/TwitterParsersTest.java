/*
 * Tests the feed and friends parsers against three XML resources loaded from the classpath before
 * each test. Each parsed result is compared with Tweet objects built by hand in setUp(). The tests
 * check the return code, the number of tweets (including truncation by setMaxTweets), the first
 * tweet field by field through equals, and the username on the last tweet.
 */
package com.ixronia.twitter.manager;

import com.ixronia.twitter.data.Tweet;
import com.ixronia.twitter.data.TwitterUser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

import junit.framework.TestCase;

/**
 * Parser test suite for {@link TwitterFeedParser} and {@link TwitterFriendsParser}. 
 * 
 */
public class TwitterParsersTest extends TestCase {

    /**
     * Static, yet reassigned in every setUp(), so each test reads freshly loaded text.
     */
    public static String friendsXml;
    public static String publicTimelineXml;
    public static String singleFriendXml;
    
    public Tweet firstPublicTweet;
    public Tweet fourthPublicTweet;
    public Tweet firstFriendTweet;

    /*
     * (non-Javadoc)
     * @see junit.framework.TestCase#setUp()
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();

        // Loads the resource relative to this class's package.
        InputStream is = this.getClass().getResourceAsStream("friends.xml");
        friendsXml = convertStreamToString(is);

        is = this.getClass().getResourceAsStream("public_timeline.xml");
        publicTimelineXml = convertStreamToString(is);

        is = this.getClass().getResourceAsStream("friends_timeline.xml");
        singleFriendXml = convertStreamToString(is);
        
        // Expected values for the first tweet in public_timeline.xml. The tests compare against it
        // with assertEquals, so they rely on Tweet's equals.
        firstPublicTweet = new Tweet();
        TwitterUser firstPublicUser = new TwitterUser();
        firstPublicUser.setDescription("Computer Scientist from Scotland");
        firstPublicUser.setProfileImageUrl("http://s3.amazonaws.com/twitter_production/profile_images/20753542/user1_normal.jpg");
        firstPublicUser.setUsername("sampleuser1");
        // Built with the same Date string constructor the parser uses, so both sides parse the
        // same text in the same way.
        firstPublicTweet.setDate(new Date("Thu Feb 12 10:38:46 +0000 2009"));
        firstPublicTweet.setMessage("Meetings today about redundancies here at work.  :/");
        firstPublicTweet.setSource("<a href=\"http://iconfactory.com/software/twitterrific\">twitterrific</a>");
        firstPublicTweet.setUser(firstPublicUser);

        fourthPublicTweet = new Tweet();
        TwitterUser fourthPublicUser = new TwitterUser();
        fourthPublicUser.setDescription("SEO copywriter, tired father, lucky husband, compulsive reader, opportunistic runner. Owner of Example Copywriting. Love to hear from new followers.");
        fourthPublicUser.setProfileImageUrl("http://s3.amazonaws.com/twitter_production/profile_images/65515448/user4-pic-big_normal.png");
        fourthPublicUser.setUsername("sampleuser4");
        fourthPublicTweet.setDate(new Date("Thu Feb 12 10:38:45 +0000 2009"));
        fourthPublicTweet.setMessage("@sampleuser5 Just heard on the news that that guy lost his hand?");
        fourthPublicTweet.setSource("<a href=\"http://www.tweetdeck.com/\">TweetDeck</a>");
        fourthPublicTweet.setUser(fourthPublicUser);

        // Expected first entry of friends.xml, where each user element starts a tweet.
        firstFriendTweet = new Tweet();
        TwitterUser firstFriendUser = new TwitterUser();
        firstFriendUser.setDescription("Was on TV, Got addicted to twitter, never heard of again!");
        firstFriendUser.setProfileImageUrl("http://s3.amazonaws.com/twitter_production/profile_images/70989349/featured-content_normal.jpg");
        firstFriendUser.setUsername("samplefriend1");
        firstFriendTweet.setDate(new Date("Thu Feb 12 09:36:29 +0000 2009"));
        firstFriendTweet.setMessage("Most important Tweet of the week:  Good luck to everyone involved in Twestivals today! Hope you make a fortune for a very worthwhile cause.x");
        firstFriendTweet.setSource("web");
        firstFriendTweet.setUser(firstFriendUser);
    }

    /**
     * Test all the required files have been loaded from resources properly.
     */
    public void testPreconditions() {
        assertNotNull("Failed to read friends.xml", friendsXml);
        assertNotNull("Failed to read public_timeline.xml", publicTimelineXml);
        assertNotNull("Failed to read friends_timeline.xml", singleFriendXml);
    }
    
    /**
     * Test that the complete file is successfully parsed.
     */
    public void testTwitterUserParserCompleteParse() {
        TwitterFeedParser parser = new TwitterFeedParser();
        ArrayList<Tweet> tweets = new ArrayList<Tweet>();
        int retCode = parser.parse(publicTimelineXml, tweets);
        assertEquals(0, retCode);
        // Matches the parser's default cap of 20, since setMaxTweets is not called here.
        assertEquals(20, tweets.size());
        
        Tweet tweet = tweets.get(0);
        assertEquals(this.firstPublicTweet, tweet);
        // Checks the last entry to confirm that tweets keep document order.
        assertEquals("sampleuser20", tweets.get(19).getUser().getUsername());
    }
    
    /**
     * Test that the parser is truncated when the number of tweets is reached.
     */
    public void testTwitterUserParserTruncated() {
        TwitterFeedParser parser = new TwitterFeedParser();
        ArrayList<Tweet> tweets = new ArrayList<Tweet>();
        // With a cap of 4, the parser creates a fifth tweet before it stops handling elements, and
        // parse() then drops it, giving exactly 4.
        parser.setMaxTweets(4);
        int retCode = parser.parse(publicTimelineXml, tweets);
        assertEquals(0, retCode);
        assertEquals(4, tweets.size());

        Tweet tweet = tweets.get(0);
        assertEquals(this.firstPublicTweet, tweet);

        tweet = tweets.get(3);
        // Index 3 is the last tweet kept, so this shows that the cut-off did not damage the last
        // retained entry.
        assertEquals(this.fourthPublicTweet, tweet);
    }
    
    /**
     * Tests that the friends parser parses the given XML successfully.
     */
    public void testTwitterFriendsParserCompleteParse() {
        TwitterFriendsParser parser = new TwitterFriendsParser();
        ArrayList<Tweet> tweets = new ArrayList<Tweet>();
        int retCode = parser.parse(friendsXml, tweets);
        assertEquals(0, retCode);
        // Expects 14 user entries, far below the default cap, so no truncation applies.
        assertEquals(14, tweets.size());
        
        Tweet tweet = tweets.get(0);
        assertEquals(this.firstFriendTweet, tweet);
        assertEquals("samplefriend14", tweets.get(13).getUser().getUsername());
    }
    
    /**
     * Reads a resource into a String for the parsers.
     */
    private String convertStreamToString(final InputStream is) {
        /*
         * Read the stream line by line, appending a newline after each line,
         * and always close the stream afterwards.
         */
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        // InputStreamReader here uses the platform default charset, whereas parse() re-encodes the
        // resulting String as UTF-8.
        StringBuilder sb = new StringBuilder();
   
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so every line, the last one included, ends with
                // "\n" in the result.
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            // A read error is only printed, and the text read up to that point is still returned.
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
