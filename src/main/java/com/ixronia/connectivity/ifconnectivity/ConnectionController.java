package com.ixronia.connectivity.ifconnectivity;

/**
 * Interface to be used to control connectivity in a High level component in
 * order to call up and down the stack as well as for the stacks or components
 * using the interface to be able to query the status of the connectivity.
 * 
 * <p/>
 * States:
 * 
 * Inactive (Not registered the network is down)
 * 
 * Active (Registered; the network might be Active or Inactive)
 * 
 */
public interface ConnectionController {
    /**
     * Outcome of start(). Failures are reported as a code rather than thrown.
     */
    enum ConnectionControllerCode {
        OK, IN_USE, NOT_SUPPORTED, OS_ERROR
    }

    ConnectionControllerCode start();

    /**
     * Ends connectivity monitoring started by start().
     */
    void stop();

    /**
     * 
     * @return true if network is active and false otherwise
     */
    boolean networkActive();
};
