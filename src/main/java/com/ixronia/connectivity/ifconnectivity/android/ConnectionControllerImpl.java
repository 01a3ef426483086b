/*
 * Follows Android connectivity broadcasts with a three-state machine and tells the listener when
 * WiFi comes up, changes or goes away. The constructor puts the machine in NetworkDown; start()
 * fetches the ConnectivityManager and registers a receiver that passes every broadcast to the
 * current state's onReceive. Each state asks getNetworkType which network is connected, moves to
 * the next state through gotoNextState and calls the listener. networkActive() reads which state
 * is current, and stop() unregisters the receiver and clears the state.
 */
package com.ixronia.connectivity.ifconnectivity.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixronia.audio.android.ApplicationEnvironment;
import com.ixronia.connectivity.ifconnectivity.ConnectionController;
import com.ixronia.connectivity.ifconnectivity.ConnectionControllerListener;
import com.ixronia.voiceengine.VoiceEngineFactory;

import java.util.logging.Logger;

public class ConnectionControllerImpl implements ConnectionController {
    /**
     * Enum indicates the type of the network where the mobile is connected
     * 
     */
    private enum NetworkType {
        NONE, MOBILE, WIFI
    };

    private final String wifiInterface = "WIFI";

    private final String mobileInterface = "MOBILE";

    /**
     * Matched against a state's default toString, which carries the inner class name, so of the
     * three states only NetworkUpWiFi contains it.
     */
    private final String wifiUpClass = "WiFi";

    private ConnectionState currentState = null;

    private Logger logger = null;

    private ConnectivityManager connectivityManager = null;

    private Context context = null;
    private ConnectionControllerListener listener = null;

    /**
     * Delegates to whichever state is current, so changing currentState alone changes how the next
     * broadcast is handled.
     */
    BroadcastReceiver connectionListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            currentState.onReceive();
        }
    };

    public ConnectionControllerImpl(ConnectionControllerListener listener) {
        context = ApplicationEnvironment.getContext();
        this.listener = listener;
        logger = Logger.getLogger(ConnectionControllerImpl.class.getName());
        // The log level comes from the voice engine, so VoiceEngineFactory must already hold an
        // engine when this controller is built.
        logger.setLevel(VoiceEngineFactory.getInstance().getVoiceEngine().getLogLevel());
        this.gotoNextState(new NetworkDown());


    }

    @Override
    public ConnectionControllerCode start() {
        ConnectionControllerCode result = ConnectionControllerCode.OS_ERROR;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!(connectivityManager == null)) {
            // Register things we will look for
            if (null != context.registerReceiver(connectionListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))) {
                // Reached only when registerReceiver returned an intent; a null return counts as
                // failure and yields OS_ERROR. The state is reset so a restart begins from
                // NetworkDown.
                this.gotoNextState(new NetworkDown());
                result = ConnectionControllerCode.OK;
            } else {
                logger.severe("start() Error on entry");
                result = ConnectionControllerCode.OS_ERROR;
            }
        } else {
            logger.severe("start() Error on entry");
            result = ConnectionControllerCode.OS_ERROR;
        }
        return result;
    }

    @Override
    public void stop() {
        logger.info("stop()");

        if (connectionListener != null) {
            // start() must have succeeded first, because Android throws IllegalArgumentException
            // when unregistering a receiver that was never registered.
            context.unregisterReceiver(connectionListener);
        }
        connectivityManager = null;
        // With no state, networkActive() returns false until start() sets one again.
        currentState = null;
    }

    @Override
    public boolean networkActive() {
        // Active only while in the NetworkUpWiFi state; after stop() there is no state.
        if(currentState != null && currentState.toString().contains(wifiUpClass)){
            return true;
        }
        return false;
    }

    void gotoNextState(ConnectionState nextState) {
        logger.info("gotoNextState() current = " + this.currentState + " next = " + nextState);
        currentState = null;
        currentState = nextState;
    }

    /**
     * 
     * @return type of network
     */
    private NetworkType getNetworkType() {
        NetworkInfo[] ni = connectivityManager.getAllNetworkInfo();
        NetworkType ret = NetworkType.NONE;
        int size = ni.length;
        // A connected WIFI entry stops the scan at once, while MOBILE lets it go on, so WiFi wins
        // whatever the order: [MOBILE connected, WIFI connected] gives WIFI.
        for (int i = 0; i < size; i++) {
            String networkTypeName = ni[i].getTypeName();
            // Type names are compared case-sensitively with the fixed strings, and entries that
            // are not connected are ignored, so when every entry is disconnected the result is
            // NONE.
            if (networkTypeName.equals(mobileInterface) && ni[i].isConnected()) {
                ret = NetworkType.MOBILE;
            } else if (networkTypeName.equals(wifiInterface) && ni[i].isConnected()) {
                ret = NetworkType.WIFI;
                break;
            }
        }
        logger.info("getNetworkType() = " + ret.name());
        return ret;
    }

    /**
     * ConnectionState interface to be implemented by all states of this
     * ConnectionState machine
     * 
     */
    interface ConnectionState {
        void onReceive();
    }

    /**
     * NetworkDown - Uses this as a general state for Rx Intent it is used in
     * the Initial state
     */
    class NetworkDown implements ConnectionState {
        @Override
        public void onReceive() {
            NetworkType type = getNetworkType();
            if (NetworkType.WIFI == type) {
                logger.info("NetworkDown.onReceive() network type = " + type.name() + " - call connectionUp() ");
                // Only WiFi counts as up; the state changes before connectionUp(), so
                // networkActive() already returns true inside the callback.
                gotoNextState(new NetworkUpWiFi());
                listener.connectionUp();

            } else if (NetworkType.MOBILE == type) {
                logger.info("NetworkDown.onReceive() network type = " + type.name());
                // Mobile data alone moves the state but sends no event to the listener.
                gotoNextState(new NetworkUpMobile());
            } else {
                logger.info("NetworkDown.onReceive() no network - transition no state change");
            }
        }
    }

    /**
     * NetworkUpMobile - Uses this as a mobile connection is up
     */
    class NetworkUpMobile implements ConnectionState {
        @Override
        public void onReceive() {
            NetworkType type = getNetworkType();
            if (NetworkType.WIFI == type) {
                logger.info("NetworkUpMobile.onReceive() network type = " + type.name() + " - state change");
                gotoNextState(new NetworkUpWiFi());
                listener.connectionUp();
            } else if (NetworkType.MOBILE == type) {
                logger.info("NetworkUpMobile.onReceive() network type = " + type.name() + " no state change");

            } else {
                logger.info("NetworkUpMobile.onReceive() no network");
                // Here the listener is called before the state returns to NetworkDown.
                listener.connectionDown();
                gotoNextState(new NetworkDown());
            }
        }
    }

    /**
     * NetworkUpWiFi - Uses this as a WiFi connection is up
     */
    class NetworkUpWiFi implements ConnectionState {
        @Override
        public void onReceive() {
            NetworkType type = getNetworkType();
            if (NetworkType.WIFI == type) {
                logger.info("NetworkUpWifi.onReceive() network type = " + type.name() + " - connection change)");
                // WiFi is still connected yet a broadcast arrived, so it is reported as a change
                // rather than as up.
                listener.connectionChange();
            } else if (NetworkType.MOBILE == type) {
                // Falling back to mobile is reported as connectionDown, since only WiFi counts as
                // active; the state is switched first.
                gotoNextState(new NetworkUpMobile());
                logger.info("NetworkUpWifi.onReceive() network type = " + type.name() + " - state change");
                listener.connectionDown();
            } else {
                logger.info("NetworkUpWiFi.onReceive() no network");
                gotoNextState(new NetworkDown());
                listener.connectionDown();
            }
        }
    }
}
