/*
 * Wraps the shared voice engine's session for VoIPSession callers and relays the engine's
 * session-up and session-error callbacks to registered VoIPSessionListeners. The engine callbacks
 * only post messages to a Handler, so the listeners run on the thread that created this object.
 * initialiseSession retries a failed engine start and then passes the app version to the engine.
 */
package com.ixronia.andrd.voip.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixronia.andrd.R;
import com.ixronia.voiceengine.VoiceEngine;
import com.ixronia.voiceengine.VoiceEngineFactory;
import com.ixronia.voiceengine.VoiceEngineListener;

import java.util.ArrayList;

/**
 * VoIPSessionImpl
 */
public class VoIPSessionImpl implements VoIPSession, VoiceEngineListener {

	private static VoiceEngineFactory voiceEngineFactory = VoiceEngineFactory.getInstance();
	private static VoiceEngine voiceEngine = voiceEngineFactory.getVoiceEngine();
	
	/**
	 * Static, so listeners are shared across instances and still receive events after VoIPService
	 * creates a new session object.
	 */
	private static ArrayList<VoIPSessionListener> listeners = new ArrayList<VoIPSessionListener>();
	
	/**
	 * Message class 
	 */
	private static class VoIPSessionMessage {
		
		/**
		 * The what codes for the handler's two messages.
		 */
		static final int SESSION_UP = 0;
		static final int SESSION_ERROR = 1;
	}
	
	// Handles callbacks from the worker thread..
    private Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            
            switch (msg.what) {
                
            case VoIPSessionMessage.SESSION_UP:
                
                voipSessionUp();
                break;
                
            case VoIPSessionMessage.SESSION_ERROR:
                
                // The error arrives as its enum name and is rebuilt with valueOf.
                String errorName = (String)msg.obj;
                VoiceEngine.voiceEngineCode error = VoiceEngine.voiceEngineCode.valueOf(errorName);
                voipSessionError(error);
                break;
                
            default:
                
                super.handleMessage(msg);
                break;
            }
        }
    };
	
	/**
	 * Constructor
	 */
	public VoIPSessionImpl() {
	}
	
	@Override
	public void initialiseSession(Context context) {

		int count = 0;
		// The first attempt, followed by up to four retries. If every attempt fails, the engine is
		// called five times over about four seconds, and the method goes on to set the version
		// without reporting the failure.
		VoiceEngine.voiceEngineCode returncode = voiceEngine.initializeSession(this);

		while (returncode != VoiceEngine.voiceEngineCode.OK
				&& count < 4) {
			Log.w("VoIPSessionImpl", "return code was not ok.. about to retry.. code = " + returncode);
			try {
				// Blocks the calling thread between attempts, and an interrupt only cuts the
				// current wait short.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			returncode = voiceEngine.initializeSession(this);
			count++;
		}

		// get the android application version
		String version = "";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi;
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package can't be found, the version falls back to a localized string
			// resource.
			version = context.getString(R.string.unknown);
			e.printStackTrace();
		}
		voiceEngine.setApplicationVersion(version);
	}
	
	@Override
	public void terminateSession() {
		voiceEngine.terminateSession();
	}
	
	@Override
	public boolean sessionActive() {
		return voiceEngine.sessionActive();
	}
    
    @Override
    public void registerListener(VoIPSessionListener listener) {
    	
    	if(listener != null) {
    		listeners.add(listener);
    	}
    }
    
    @Override
    public void unregisterListener(VoIPSessionListener listener) {
    	
    	if(listener != null) {
    		listeners.remove(listener);
    	}
    }

	@Override
	public void sessionError(VoiceEngine.voiceEngineCode error) {
		
		// The enum's name is sent as the message object and read back in handleMessage.
		Message msg = handler.obtainMessage(VoIPSessionMessage.SESSION_ERROR, error.name());
		if (msg != null) {
			msg.sendToTarget();
		}
	}

	@Override
	public void sessionUp() {
		
		Message msg = handler.obtainMessage(VoIPSessionMessage.SESSION_UP);
		if (msg != null) {
			msg.sendToTarget();
		}
	}
	
	/**
	 * Calls onSessonUp for each VoIPSessionListener to say that the session has come back up
	 */
	private void voipSessionUp() {
		
		// Listeners are notified in the order they registered.
		int size = listeners.size();
        for (int i = 0; i < size; i++) {
        	listeners.get(i).onSessonUp();
    	}
	}
	
	private void voipSessionError(VoiceEngine.voiceEngineCode error) {
        
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            listeners.get(i).onSessionError(error);
        }	
    }

	
}
