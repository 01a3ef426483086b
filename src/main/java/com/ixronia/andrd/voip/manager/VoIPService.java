/*
 * A bound Android service that owns the call, session and ringtone objects and exposes them
 * through VoIPServiceBinder. onCreate gives the voice engine its account credentials, version and
 * local IP, and it watches the phone's cellular call state. It then resolves the domain on a
 * worker thread and hands the result to the main-thread handler, which initialises the call and
 * then the session. While a VoIP call is active, cellular calls put it on hold; otherwise they
 * enable or disable VoIP calling. onDestroy unregisters the service and frees what onCreate set
 * up.
 */
package com.ixronia.andrd.voip.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixronia.andrd.account.AccountManager;
import com.ixronia.andrd.service.AppService;
import com.ixronia.audio.android.GsmEventListener;
import com.ixronia.connectivity.ipconnectivity.IPUtils;
import com.ixronia.voiceengine.VoiceEngine;
import com.ixronia.voiceengine.VoiceEngineFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;

/**
 * Mobile VoIP Service
 */
public class VoIPService extends Service implements VoIPCallListener {

    private static final String  TAG   = "VoIPService";
    /**
     * Set only when onCreate finds AppService running.
     */
    static VoIPService self            = null;
    private static TelephonyManager telephonyManager;
    private static AlarmManager alarmManager;
    private static VoIPCall voipCall;
    private static VoIPSession voipSession;
    private static VoIPRingtoneImpl voipRingtone;
    private static GsmEventListener gsmEventHandler;
    private static VoiceEngineFactory voiceEngineFactory = VoiceEngineFactory.getInstance();
    /**
     * Obtained when the class loads, and the same factory engine that VoIPSessionImpl uses.
     */
    private static VoiceEngine voiceEngine = voiceEngineFactory.getVoiceEngine();
    private static String domainName;

    private static class VoIPServiceMessage {
        /**
         * What value for the handler's message that reports the domain was resolved.
         */
        static final int IP_ADDRESS_SUCCESS = 12;
    }

    /**
     * The VoIPServiceBinder class
     */
    public class VoIPServiceBinder extends Binder {

        /**
         * Each getter reads the static fields at call time, so the results are null if onCreate
         * stopped the service early.
         */
        VoIPCall getVoIPCall() {
            return voipCall;
        }

        VoIPSession getVoIPSession() {
            return voipSession;
        }

        VoIPRingtone getVoIPRingtone() {
            return voipRingtone;
        }
    }

    /**
     * Translates cellular call states for VoIP. During a VoIP call, any non-idle state, such as
     * CALL_STATE_RINGING, puts the VoIP call on hold. With no VoIP call, CALL_STATE_IDLE enables
     * VoIP calling and any other state disables it. Every state change is then passed to the
     * registered GsmEventListener.
     */
    private static PhoneStateListener gsmCallListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            boolean inCall = false;

            if (voipCall != null) {
                try {
                    // If inCall throws, inCall stays false and the enable or disable branch runs.
                    inCall = voipCall.inCall();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (inCall) {
                    if (state != TelephonyManager.CALL_STATE_IDLE) {
                        voipCall.holdCall(true);
                    }
                } else {
                    if (state == TelephonyManager.CALL_STATE_IDLE) {
                        voipCall.enable();
                    } else {
                        voipCall.disable();
                    }
                }
            }

            if (gsmEventHandler != null) {
                gsmEventHandler.gsmEvent(state, incomingNumber);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Without AppService the service stops itself before setting any fields, which is why
        // onDestroy checks each one for null.
        if (AppService.getInstance() == null) {
            stopSelf();
        } else {

            self = this;

            domainName = "voipservice.example";
            voiceEngine.setDomainName(domainName);

            
            // initialize me through the singleton
            if (AccountManager.getInstance().getSipPrincipal() == null) {
                // The account is initialised only when no SIP principal is loaded yet.
                AccountManager.getInstance().initialise(getApplicationContext());
            }
            voiceEngine.setUserName(AccountManager.getInstance().getSipPrincipal());
            voiceEngine.setPassword(AccountManager.getInstance().getSipPassword());
            voiceEngine.setLogLevel(Level.INFO);

            voipSession = new VoIPSessionImpl();
            voipCall = new VoIPCallImpl();
            // The service and the ringtone both listen to the same call object, so call events
            // reach them in registration order.
            voipCall.registerListener(this);
            voipRingtone = new VoIPRingtoneImpl(this);
            voipCall.registerListener(voipRingtone);

            telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
            // Undone with LISTEN_NONE in onDestroy.
            telephonyManager.listen(gsmCallListener, PhoneStateListener.LISTEN_CALL_STATE);

            alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);

            // get the android application version
            String version = "";
            PackageManager pm = getPackageManager();
            try {
                PackageInfo pi;
                pi = pm.getPackageInfo(getPackageName(), 0);
                // If versionName is null, the string concatenation gives "null".
                // VoIPSessionImpl.initialiseSession later sets the version again.
                version = version + pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                version = version + "unknown";
                e.printStackTrace();
            }
            voiceEngine.setApplicationVersion(version);


            voiceEngine.setLocalIp(IPUtils.getLocalIpAddress("www.voipservice.example"));

            // InetAddress.getByName can block, and Android forbids network access on the main
            // thread. The lookup therefore runs here, and only the result is posted back to the
            // handler.
            Thread t = new Thread() {
                @Override
                public void run() {

                    InetAddress address;

                    try {
                        address = InetAddress.getByName(domainName);
                        voiceEngine.setDomainIp(address.getHostAddress());

                        // so we now need to send a message to the main thread to start the session
                        Message msg = handler.obtainMessage(VoIPServiceMessage.IP_ADDRESS_SUCCESS);
                        msg.sendToTarget();

                    } catch (UnknownHostException e) {

                        Log.e(TAG, "Could not get host address");
                        e.printStackTrace();

                        // onDestroy will then terminate a session that was never initialised.
                        stopSelf();
                    }
                }
            };
            t.start();
        }
    }

    @Override
    public void onDestroy() {
        
        if (telephonyManager != null) {

            // Stops cellular state callbacks before the call and session are torn down.
            telephonyManager.listen(gsmCallListener, PhoneStateListener.LISTEN_NONE);
        }
        
        if (voipCall != null) {
            voipCall.unregisterListener(this);
        }
        
        if (voipSession != null) {
            // The session is terminated before the call is freed.
            voipSession.terminateSession();
        }
        
        if (voipCall != null) {
            voipCall.freeCall();
        }

        super.onDestroy();
    }

    /**
     * Holds a single listener: a new one replaces the old one, and null is ignored.
     */
    public static void addGsmListener(GsmEventListener handler) {

        if (handler != null) {

            gsmEventHandler = handler;
        }
    }

    public static void removeGsmListener(GsmEventListener handler) {

        // Clears the slot only for the same instance, so an outdated remove cannot drop a newer
        // listener.
        if (handler == gsmEventHandler) {

            gsmEventHandler = null;
        }
    }

    // Handles callbacks from the worker thread..
    private Handler handler = new Handler() {

        // The Handler is built without a Looper, so it runs on the thread that created the
        // service, which is Android's main thread.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case VoIPServiceMessage.IP_ADDRESS_SUCCESS:

                    onIPAddressSuccess();

                    break;

                default:

                    super.handleMessage(msg);
                    break;
            }
        }
    };

    private void onIPAddressSuccess() {

        // A fallback that builds and registers the objects the same way onCreate does, in case the
        // static references were cleared.
        if (voipSession == null) {

            Log.w(TAG, "onIPAddressSuccess - VoIPSession & call was null so have created a new ones");

            voipSession = new VoIPSessionImpl();
            voipCall = new VoIPCallImpl();
            voipCall.registerListener(this);
            voipRingtone = new VoIPRingtoneImpl(this);
            voipCall.registerListener(voipRingtone);
        }

        // The call is initialised before the session.
        voipCall.initialiseCall(getApplicationContext());
        voipSession.initialiseSession(getApplicationContext());
    }

    @Override
    public void onCallConnected() {
        
    }
    
    @Override
    public void onCallEnded(String remotString) {

    }
    
    @Override
    public void onCallFailed(String remoteNumber, int failureCode) {
    	

    }

    @Override
    public void onCallHold() {

    }

    @Override
    public void onCallResume() {

    }

    @Override
    public void onCallRejected() {

    }
    
    @Override
    public void onCallAnswered() {
        
    }

    @Override
    public void onCallControlError(VoiceEngine.voiceEngineCode errorCode) {

        // Restarts the session. initialiseSession can sleep through up to four one-second retries
        // on the thread that delivers this callback.
        voipSession.terminateSession();
        voipSession.initialiseSession(this.getApplicationContext());
    }
    
    @Override
    public void onCallIncoming(String remoteNumber) {

        // broadcast the incoming call, carrying the remote number

        Intent i = new Intent("ixronia.intent.action.INCOMING_CALL");
        // The remote number travels as the "remote-number" extra.
        i.putExtra("remote-number", remoteNumber);

        PendingIntent pi = PendingIntent.getBroadcast(
                            getApplicationContext(),
                            0,
                            i,
                            PendingIntent.FLAG_ONE_SHOT);

        // An RTC_WAKEUP alarm set for the current time fires at once, wakes the device and sends
        // the one-shot broadcast.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pi);

    }

    @Override
    public void onCallMissed(String remoteNumber) {

    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Each bind gets a new binder, but every binder reads the same static fields.
        return new VoIPServiceBinder();
    }

    @Override
    public void onCallHeld() {

    }
}
