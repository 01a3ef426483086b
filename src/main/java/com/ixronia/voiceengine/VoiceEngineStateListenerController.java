package com.ixronia.voiceengine;

/**
 * Implementations keep the state listeners. sessionInitialized() here is a query of the current
 * state, not the listener callback that has the same name.
 */
public interface VoiceEngineStateListenerController {

    /**
     * Allows a client to register a session listener that will be notified on session state changes
     *
     * @param listener
     */
    public void addStateListener(VoiceEngineStateListener listener);

    /**
     * Allows a client to remove a session listener that will be notified on session state changes
     *
     * @param listener
     */
    public void removeStateListener(VoiceEngineStateListener listener);

    /**
     * check if the sip session is valid, i.e., if fully initalized and not in error state
     */
    boolean sessionInitialized();


}
