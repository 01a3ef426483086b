package com.ixronia.connectivity.ifconnectivity;

/**
 * The listener interface for receiving events raised from
 * {@link ConnectionController}. The class that is interested in processing
 * {@link ConnectionControllerListener} events implements this interface.
 * 
 */
public interface ConnectionControllerListener {
    /**
     * Invoked when connection is up
     */
    void connectionUp();

    /**
     * Invoked when connections is down
     */
    void connectionDown();

    /**
     * Invoked on a change of connection while a WiFi connection stays up
     */
    void connectionChange();
}
