/*
 * A static facade that lets the rest of the app reach the bound VoIPService through VoIPCall,
 * VoIPSession and VoIPRingtone. startVoIPService stores the caller's context, gives the voice
 * engine this class's name as the application name and starts ConnectionListener. startService
 * binds the service, and the connection callback caches the three interfaces from the binder, then
 * notifies each registered VoIPServiceListener. stopService and an unexpected disconnect both null
 * the cached interfaces and notify listeners again, so the getters return null whenever nothing is
 * bound. All state is static and shared by every caller.
 */
package com.ixronia.andrd.voip.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixronia.voiceengine.VoiceEngineFactory;

import java.util.ArrayList;

/**
 * VoIPFactory
 */
public class VoIPFactory {

	/**
	 * The instance is kept only so the private constructor runs once and sets absolute_class_path
	 * and the error listener.
	 */
	private static VoIPFactory self;
	
	private static Context context;
	
	private static VoIPCall voipCall;
	private static VoIPSession voipSession;
	private static VoIPRingtone voipRingtone;
	
	private static SessionErrorListener sessionErrorListener;
	
	/**
	 * Set to true only in onServiceConnected, and it gates both rebinding in startVoIPService and
	 * the unbind in stopService.
	 */
	private static boolean bound = false;
	
	private static ArrayList<VoIPServiceListener> listeners = new ArrayList<VoIPServiceListener>();
	
	private static String absolute_class_path = null;
	
	/**
	 * Constructor
	 */
	private VoIPFactory() {
		
		// startVoIPService reads this value right after creating the singleton, so the constructor
		// must run first.
		absolute_class_path = this.getClass().getName();
		
		if (sessionErrorListener == null) {
			sessionErrorListener = new SessionErrorListener();
		}
	}
	
	/**
	 * startVoIPService
	 * @param context
	 */
	public static void startVoIPService(Context context) {
		
		// create the singleton
		if (self == null) {
			self = new VoIPFactory();
		}
		
		// While bound, a repeated call keeps the original context and neither renames the engine
		// nor restarts ConnectionListener.
		if (!bound) {
			
			VoIPFactory.context = context;
			
			VoiceEngineFactory.getInstance().getVoiceEngine().setApplicationName(absolute_class_path);
			
			ConnectionListener.start(context);
		}
	}
	
	/**
	 * stopVoIPService()
	 */
	public static void stopVoIPService() {
		
		ConnectionListener.stop();
		
		stopService();
	}
	
	/**
	 * Get context
	 * @return
	 */
	public static Context getContext() {
		// Throws NullPointerException if startVoIPService has not yet stored a context.
		return context.getApplicationContext();
	}
	
	/**
	 * getVoIPCall
	 * @return
	 */
	public static VoIPCall getVoIPCall() {
		return voipCall;
	}
	
	/**
	 * getVoIPSession
	 * @return
	 */
	public static VoIPSession getVoIPSession() {
		return voipSession;
	}
	
	/**
	 * getVoIPRingtone
	 * @return
	 */
	public static VoIPRingtone getVoIPRingtone() {
		return voipRingtone;
	}
	
	/**
	 * registerListener
	 * @param listener
	 */
	public static void registerListener(VoIPServiceListener listener) {
		
		if (listener != null) {
			listeners.add(listener);
		}
	}
	
	/**
	 * unregisterListener
	 * @param listener
	 */
	public static void unregisterListener(VoIPServiceListener listener) {
		
		if (listener != null) {
			listeners.remove(listener);
		}
	}
	
	/**
	 * startService
	 */
	static void startService() {
		
		if (self == null) {
			self = new VoIPFactory();
		}
		
		// Relies on the context stored by startVoIPService; BIND_AUTO_CREATE creates the service
		// if it is not already running.
		Intent voipServiceIntent = new Intent(context, VoIPService.class);
		context.bindService(voipServiceIntent, connection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * stopService
	 */
	static void stopService() {
		
		// References are cleared first, so the getters return null as soon as stopping begins.
		voipCall = null;
		voipSession = null;
		voipRingtone = null;
		
		// Unbinding a connection that is not registered throws IllegalArgumentException, so unbind
		// and stop happen only when bound.
		if (bound) {
			context.unbindService(connection);
			
			Intent voipServiceIntent = new Intent(context, VoIPService.class);
			context.stopService(voipServiceIntent);
		}
		bound = false;
		
		// for all the handlers call onVoipServiceDisconnected
		int size = listeners.size();
		// Listeners are notified even when nothing was bound.
		for (int i = 0; i < size; i++) {
			
			listeners.get(i).onVoipServiceDisconnected();
		}
	}
	
	/** 
	 * The service connection for the VoIPService
	 */
	private static ServiceConnection connection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder iBinder) {
			
			bound = true;
			// The cast holds because VoIPService.onBind always returns a VoIPServiceBinder.
			voipCall = ((VoIPService.VoIPServiceBinder)iBinder).getVoIPCall();
			voipSession = ((VoIPService.VoIPServiceBinder)iBinder).getVoIPSession();
			voipRingtone = ((VoIPService.VoIPServiceBinder)iBinder).getVoIPRingtone();
			
			// so we now have the services object..
			// For each of the listeners... call the on service connected
			int size = listeners.size();
			for (int i = 0; i < size; i++) {
				
				listeners.get(i).onVoipServiceConnected();	
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			
			// Android calls this when the service's process goes away unexpectedly, not after
			// unbindService, which is why stopService notifies listeners itself.
			bound = false;
			
			// null the references
			voipCall = null;
			voipSession = null;
			voipRingtone = null;
			
			// so the service has gone away 
			// For each of the listeners... call the on service disconnected
			int size = listeners.size();
			for (int i = 0; i < size; i++) {
				
				listeners.get(i).onVoipServiceDisconnected();	
			}
		}
	};

}
