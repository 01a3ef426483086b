/*
 * Entry point created on first use: it hands out the shared VoiceEngineImpl, and each
 * createVoiceCall builds a new VoiceCallImpl registered with that engine.
 */
package com.ixronia.voiceengine;

public class VoiceEngineFactory {

	private static VoiceEngineFactory myFactory = null;
	
	public static VoiceEngineFactory getInstance(){
		
		if(myFactory==null){
			myFactory = new VoiceEngineFactory();
		}
		
		return myFactory;
	}
	
	private VoiceEngineFactory(){
		
	}
	
	public VoiceCall createVoiceCall(VoiceCallListener listener){
		
		return VoiceCallImpl.createVoiceCall(listener);
	}
	
	public VoiceEngine getVoiceEngine(){
		
		return VoiceEngineImpl.getInstance();
	}

}
