package com.ixronia.andrd.contacts;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Factory singleton to create contact manager.
 * Depending on platform SDK a different implementation will be created
 * 
 */
public class ContactFactory 
{	
	/** Debug identifier */
	private static final String TAG = "ContactFactory";
	
	/** ContactManager singleton */
	private static ContactManager cm;
	
	/** TrufriendManager singleton */
	private static TrufriendManager tm;
	
	/** 
	 * Get platform dependent contact manager
	 * 
	 * @param  c Application's Context
	 * @return Returns a ContactManager depending on the SDK version
	 */
	public static ContactManager getContactManager(Context c)
	{
		// Created on the first call and cached; later calls return it and ignore their Context.
		if (cm == null)
		{
			// Stays 0 when the SDK string does not parse, which selects the Donut implementation.
			int sdkint = 0;
			try
			{
				sdkint = Integer.parseInt(Build.VERSION.SDK);
			}
			catch(Exception e)
			{
				Log.e(TAG, "Failed to parse SDK :"+Build.VERSION.SDK);
			}

			
			if(sdkint >= Build.VERSION_CODES.ECLAIR)
				cm = ContactManagerEclair.getInstance(c);
			else
				cm = ContactManagerDonut.getInstance(c);
		}

		return cm;
	}

	/** 
	 * Get platform dependent trufriend manager
	 * 
	 * @param  c Application's Context
	 * @return Returns a TrufriendManager depending on the SDK version
	 */
	public static TrufriendManager getTrufriendManager(Context c)
	{
		// Same lazy pattern as getContactManager: the SDK check runs only on the first call.
		if (tm == null)
		{
			int sdkint = 0;	
			
			try
			{
				sdkint = Integer.parseInt(Build.VERSION.SDK);
			}
			catch(Exception e)
			{
				Log.e(TAG, "Failed to parse SDK :"+Build.VERSION.SDK);
			}
			
			
			if(sdkint >= Build.VERSION_CODES.ECLAIR)
				tm = TrufriendManagerEclair.getInstance(c);
			else
				tm = TrufriendManagerDonut.getInstance(c);
		}

		return tm;
	}

}
