package com.ixronia.connectivity.ifconnectivity;

import java.lang.reflect.Constructor;

/**
 * Factory for {@link ConnectionController} feature.
 */
public class ConnectionControllerFactory {

    /**
     * Creates a new instance of {@link ConnectionController}, or null when
     * not running on Android or when creation fails
     */
    public static ConnectionController createConnectionController(ConnectionControllerListener connectionListener) {
        ConnectionController connectionController = null;

        // Android is detected by "android" anywhere in the java.vendor property, ignoring case.
        if (System.getProperty("java.vendor").toLowerCase().contains("android")) {
            // Android
            final String connectionControllerName = "com.ixronia.connectivity.ifconnectivity.android.ConnectionControllerImpl";
            try {
                // The Android implementation is loaded by name, so this class has no compile-time
                // link to it.
                Class<?> c = Class.forName(connectionControllerName);
                Constructor<?> ctor = c.getDeclaredConstructor(ConnectionControllerListener.class);
                // Needed because the constructor taking the listener may not be public.
                ctor.setAccessible(true);
                connectionController = (ConnectionController) ctor.newInstance(connectionListener);
            } catch (Exception e) {
            }
        } else {
            // Android only implementation
        }
        // Any failure above leaves this null, so callers must check for null.
        return connectionController;
    }
}
