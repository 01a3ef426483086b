/*
 * Builds a CallEngineImpl from credentials, account id and local IP. Any exception thrown during
 * construction is printed and becomes a null return, so callers must check for null.
 */
package com.ixronia.voiceengine;

import com.ixronia.voiceengine.sip.callcontrol.CallEngineImpl;

public class CallEngineFactory {

	public static CallEngine createCallEngine(String userName, String password, String accountUid, String localIPaddress){
		
		CallEngine engine;
		
		try{
			engine =  new CallEngineImpl(userName, password, accountUid, localIPaddress);
		}catch(Exception e){
			e.printStackTrace();
			engine = null;
		}	
		
		return engine;
	}
}
