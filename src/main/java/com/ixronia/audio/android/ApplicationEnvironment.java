/*
 * Uses reflection to call static methods on the application class whose name the voice engine
 * reports. Through it the code obtains an Android Context and adds or removes GSM event listeners.
 * Any failure, such as an unknown class, a missing method or an exception thrown by the call, is
 * printed and swallowed. In that case getContext returns null and the listener calls do nothing.
 */
package com.ixronia.audio.android;

import android.content.Context;

import com.ixronia.voiceengine.VoiceEngineFactory;

import java.lang.reflect.Method;

public class ApplicationEnvironment {
	
	public static Context getContext() {
		String applicationName = VoiceEngineFactory.getInstance().getVoiceEngine().getApplicationName();
		Context context = null;
		try {
			Class<?> c = Class.forName( applicationName );
			Method m = c.getMethod( "getContext" );
			// Invoking with a null target only works because the method looked up must be static.
			context = (Context)m.invoke(null);
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return context;
	}
	
	public static void addGsmEventListener(GsmEventListener gsmListener) {
		String applicationName = VoiceEngineFactory.getInstance().getVoiceEngine().getApplicationName();
		try {
			Class<?> c = Class.forName( applicationName );
			// getMethod matches the parameter type exactly, so the target must declare
			// addGsmListener(GsmEventListener).
			Method m = c.getMethod( "addGsmListener", new Class[] { GsmEventListener.class } );
			m.invoke(null, gsmListener);
				
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	public static void removeGsmEventListener(GsmEventListener gsmListener) {
		String applicationName = VoiceEngineFactory.getInstance().getVoiceEngine().getApplicationName();
		try {
			Class<?> c = Class.forName( applicationName );
			Method m = c.getMethod( "removeGsmListener", new Class[] { GsmEventListener.class } );
			m.invoke(null, gsmListener);
				
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}


}
