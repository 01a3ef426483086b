package com.ixronia.voiceengine;

/**
 * Defines an interface for session state change receivers.
 * extends {@link VoiceEngineListener}
 *
 */
public interface VoiceEngineStateListener extends VoiceEngineListener {

    /**
     * receives notification when a session is initialized (represented by a successful registration in proxy)
     */
    void sessionInitialized();

    /**
     * receives notification when the session stops being valid
     */
    void sessionTerminated();
}
