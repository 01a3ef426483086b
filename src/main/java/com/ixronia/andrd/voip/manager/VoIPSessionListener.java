package com.ixronia.andrd.voip.manager;

import com.ixronia.voiceengine.VoiceEngine;

/**
 * VoIPSessionListener
 */
public interface VoIPSessionListener {

    /**
     * Called when VoIP session is up
     */
    void onSessonUp();
    
    /**
     * Called when VoIP session error occurs
     */
    void onSessionError(VoiceEngine.voiceEngineCode error);
    
}
