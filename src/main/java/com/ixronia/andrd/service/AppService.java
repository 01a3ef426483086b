package com.ixronia.andrd.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.ixronia.andrd.account.AccountManager;
import com.ixronia.andrd.call.CallLogManager;
import com.ixronia.andrd.call.CallManager;
import com.ixronia.andrd.im.service.ImService;
import com.ixronia.andrd.voip.manager.VoIPFactory;

/**
 * IxroniaApp task management service
 */
public class AppService extends Service {
	
	private final static String TAG = "AppService";
	
	public static final String VER_COMMENT = null;
	
	// static reference to the service so can use within code not needing Context
	private static AppService self;
	/**
	 * Non-null only between onCreate and onDestroy; isStarted reports exactly that.
	 */
	public synchronized static AppService getInstance() { return self; }

	public static boolean isStarted() { return (self != null); }

	/**
	 * Dereferences self, so this is only valid while the service is created.
	 */
	public Context getContext() { return self.getApplicationContext();}
	@Override
	public ContentResolver getContentResolver() { return self.getApplication().getContentResolver();}

	private boolean mInterceptCall;
	
	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		super.onCreate();
		// Assigned first so that isStarted is already true while the rest of startup runs.
		self = this;
		
		// Initialise singletan managers/controllers needed to operate
		AccountManager.getInstance().initialise(getApplicationContext());
		// The same managers are initialised on boot by AutoStartReceiver.
		CallLogManager.getInstance().initialise(getApplicationContext());
		
		// Start the notification service
		Intent serviceIntent = new Intent(this, NotificationService.class);
		startService(serviceIntent);
		
		// Start the IM service
		serviceIntent = new Intent(this, ImService.class);
		startService(serviceIntent);
		
		// Load up VoIP service manager
		VoIPFactory.startVoIPService(getApplicationContext());
		
		// Load international dialling info
		CallManager.getInstance(this).loadInternationalDiallingInfo();
		
		// calls are intercepted by default
		mInterceptCall = true;
	} 

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Cleared before shutdown so isStarted is false while the services are stopped in reverse
		// start order.
		self = null;
		
		// Stop the VoIP service
		VoIPFactory.stopVoIPService();
		
		// Stop the IM and notification services
		Intent serviceIntent = new Intent(this, ImService.class);
		stopService(serviceIntent);
		
		serviceIntent = new Intent(this, NotificationService.class);
		stopService(serviceIntent);
		super.onDestroy();
	}
	
	public @Override IBinder onBind(Intent intent) {
		// The binder only forwards to the default Binder handling.
		return mBinder;
	}

	public boolean getInterceptCall()	{ return mInterceptCall; }
	public void setInterceptCall(boolean interceptCall)	{
		Log.i(TAG, "setInterceptCall "+(interceptCall?"YES":"NO"));
		// The flag is held in memory only and is reset to true whenever the service is created
		// again.
		mInterceptCall = interceptCall;
	}

	private final IBinder mBinder = new Binder() {
	    @Override
	    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
	        return super.onTransact(code, data, reply, flags);
	    }
	};
}
