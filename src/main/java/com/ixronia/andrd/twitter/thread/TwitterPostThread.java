/*
 * Posts a status update to Twitter as a form body of the form status=<encoded text>, sending the
 * account credentials and client headers. The request runs on the worker thread, then any response
 * body of more than one character is SAX-parsed. Exactly one MSG_TWITTER_POST_TWEET_FINISHED
 * message goes to the owner handler. Unlike the feed threads, this one keeps the default thread
 * priority.
 */
package com.ixronia.andrd.twitter.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixronia.andrd.account.AccountManager;
import com.ixronia.andrd.utils.AppUtils;
import com.ixronia.common.CoreServiceLocator;
import com.ixronia.common.MsgConstants;
import com.ixronia.common.NetworkUtils;
import com.ixronia.twitter.manager.TwitterConstants;
import com.ixronia.utils.AndroidServiceLocator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TwitterPostThread extends Thread
{	
	private static final String TAG = "TwitterPostThread";
	private Handler mOwner;
	private String mTweet;
	private int mHttpStatus;
  private Context context;
	
	/*
	 * Constructor
	 */
	public TwitterPostThread(Context context, Handler handler, String tweet)
	{
		mOwner = handler;
    this.context = context;
		mHttpStatus = 0;
		try {
			// UTF-8 form encoding turns spaces into '+' and escapes '&' and '=', so "hi & bye"
			// becomes status=hi+%26+bye and the text cannot split the form field. If encoding
			// throws, mTweet stays null.
			mTweet = "status="+URLEncoder.encode(tweet, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
	}

	
	
	/*
	 * Called by running the thread
	 */
	@Override
	public void run()
	{
		// A network failure or another status without a body gives a null response here, which
		// 204 reports as 12.
		String response = requestPostTweet(context);
		Log.v(TAG, "response="+response);
		
		// arg2 is 401, 12 for no response, or else 0 from obtainMessage.
		if (mHttpStatus == TwitterConstants.ERR_INVALID_USERNAME_PASSWORD)
		{
			Message msg = mOwner.obtainMessage(MsgConstants.MSG_TWITTER_POST_TWEET_FINISHED);
			msg.arg2 = TwitterConstants.ERR_INVALID_USERNAME_PASSWORD;
			msg.sendToTarget();
		}
		else
		{
			SAXParserFactory spf = null;
			SAXParser sp = null;
			
			// Parsing happens only for a body longer than one character; each parse error is just
			// logged and does not change the result code.
			if (response != null && response.length() > 1)
			{
			  ByteArrayInputStream bais;
			  
			  try {
			    bais = new ByteArrayInputStream(response.getBytes("UTF-8"));
			      spf = SAXParserFactory.newInstance();
			      sp = spf.newSAXParser();
			      sp.parse(bais, mXmlHandler);
			      
				} catch(FactoryConfigurationError e){
					Log.d(TAG, "FactoryConfigurationError");
				}catch(ParserConfigurationException ee){
					Log.d(TAG, "ParserConfigurationException");
				}catch(SAXException e){
					Log.d(TAG, "SAXException");
				}catch(IOException e){
					Log.d(TAG, "IOExcetion");
				}
				
			}
			
			Message msg = mOwner.obtainMessage(MsgConstants.MSG_TWITTER_POST_TWEET_FINISHED);
			// Only a null body counts as failure here. Any returned body, including one whose
			// parse failed, leaves arg2 at its default.
			if (response == null)
				msg.arg2 = TwitterConstants.ERR_HTTP_BAD_RESPONSE; //post failed
			msg.sendToTarget();
		}
	}
	
	
	/**
	 * Request the twitter status to be updated
	 * 
	 * @return
	 */
	public String requestPostTweet(Context context)
  {
		String urlStr = "https://twitter.com/statuses/update.xml?source=YOUR_TWITTER_SOURCE_ID";
		Log.d(TAG, "Started requestPostTweet");
		
		Map<String, String> extraHeaders = new HashMap();
		extraHeaders.put("X-Twitter-Client", "Example Client for Android");
		// The client version header is taken from the running app through AppUtils.
		extraHeaders.put("X-Twitter-Client-Version", AppUtils.getAppVersion(context));
		extraHeaders.put("X-Twitter-Client-URL", "http://www.app-vendor.example/");
		AndroidServiceLocator.getAccountManager();
		String username = AccountManager.getInstance().getTwitterUsername();
		AndroidServiceLocator.getAccountManager();
		String password = AccountManager.getInstance().getTwitterPassword();
		
		String result = null;

		Log.e(TAG + "***", "\t*** " + mTweet);
		
		// An IOException is swallowed, so result stays null and mHttpStatus stays 0; run then
		// reports ERR_HTTP_BAD_RESPONSE.
		try {
			NetworkUtils.Response responseb = CoreServiceLocator.getNetworkUtils().makeRequest(
					 													urlStr, extraHeaders, 
																	    mTweet, 
																	    username, 
																	    password);
			mHttpStatus = responseb.getStatus();
			result = responseb.getBody();
	
		} catch (IOException e1) {
		}
		
		return result;
	}
	

  /**
   * Tracks whether the parser is inside a status element and an id element, collecting the id text
   * in mId; the collected value is cleared when a text element ends.
   */
  private DefaultHandler mXmlHandler = new DefaultHandler()
  {
    private String mId;
    private boolean mInStatus;
    private boolean mInId;
    
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) 
    {    
      // Matching is done on localName only; qName is ignored.
      if (localName.equals("status"))
      {
        mInStatus = true;
      }
      else if (localName.equals("id"))
      {
        mInId = true;
      }
      
    }

    @Override
    public void endElement(String uri, String localName, String qName) 
    {
      if (localName.equals("status"))
      {
        mInStatus = false;
      }
      else if (localName.equals("text"))
      {
        mInId = false;
        mId = null;
      }
    }

    @Override
    public void characters(char[] ch, int start, int length) 
    { 
      // Text is appended only while both flags are set, because SAX may deliver one text node in
      // several chunks: "12" then "34" give "1234".
      if (mInStatus && mInId)
      {
        if (mId != null)
          mId += new String(ch, start, length);         
        else  
          mId = new String(ch, start, length);
      }      
    }
  };
}
