package com.ixronia.voiceengine.audiocontroller;

import com.ixronia.audio.FrameHandlerImpl;
import com.ixronia.audio.FrameHandlerListener;
import com.ixronia.audio.StreamHandler;
import com.ixronia.voiceengine.VoiceEngine;

import java.net.InetAddress;

/**
 * Singleton pure Java controller. A FrameHandlerImpl carries the network frames and a platform
 * StreamHandler moves audio between it and the device. Only one listener is held at a time.
 */
public class AudioControllerImpl implements AudioController, FrameHandlerListener {

    // Instance of the singleton pattern
    private static AudioControllerImpl instance = null;

    // assign the objects for audio and data
    private StreamHandler streamHandler = null;

    private FrameHandlerImpl frameHandler = null;

    // listener for AudioControllerListeners
    private AudioControllerListener listener = null;

    private String destinationIP = null;

    private String sourcePort = null;

    private String destPort = null;

    /**
     * payloadType is not used here. The addresses are stored for startAudio, and its result is
     * returned unchanged.
     */
    public String start(String destinationIP, String sourcePort, String destPort, int payloadType) {

        this.destinationIP = destinationIP;
        this.sourcePort = sourcePort;
        this.destPort = destPort;

        // start audio controller with settings
        return startAudio();
    }

    /**
     * The frame handler is closed before the stream handler is stopped. The listener is dropped
     * too, so it must be added again after every stop.
     */
    private void stopAudio() {
        // stop audio and data
        if (frameHandler != null) {
            frameHandler.close();
            frameHandler = null;
        }
        if (streamHandler != null) {
            streamHandler.stop();
            streamHandler = null;
        }
        listener = null;
    }

    private String startAudio() {
        try {
            // Ports are parsed from strings. A non-numeric port or a host that cannot be resolved
            // ends here. The exception message is then returned instead of SDP material, and no
            // stream handler is created.
            frameHandler = new FrameHandlerImpl(Integer.valueOf(sourcePort), InetAddress.getByName(destinationIP),
                    Integer.valueOf(destPort), this);
        } catch (Exception e) {
            return e.getMessage();
        }

        streamHandler = StreamHandlerFactory.createStreamHandler(frameHandler);

        return streamHandler.start();
    }

    /**
     * {@inheritDoc}
     */
    public void stop() {
        // stop audio controller
        stopAudio();
    }

    // set the mute flag for audio controller.
    public VoiceEngine.voiceEngineCode mute(boolean muteFlag) {
        // Before start and after stop there is no stream to mute.
        if (streamHandler == null) {
            return VoiceEngine.voiceEngineCode.NOT_INITIALIZED;
        }
        return streamHandler.mute(muteFlag);
    }

    // Used to send an AMR encoded DTMF stream to the other party
    public VoiceEngine.voiceEngineCode sendDTMF(String dtmfStream, int duration) {
        // DTMF needs only the frame handler. A false result from it maps to ILLEGAL_STATE.
        if (frameHandler == null) {
            return VoiceEngine.voiceEngineCode.NOT_INITIALIZED;
        }
        // pass on to data handler for RTP sending
        if (frameHandler.sendDTMF(dtmfStream, duration)){
            return VoiceEngine.voiceEngineCode.OK;
        } else {
            return VoiceEngine.voiceEngineCode.ILLEGAL_STATE;
        }
    }

    // event generated when DTMF event has been sent outgoing
    public void dtmfEventCompleted() {
        if (listener != null) {
            listener.dtmfEventCompleted();
        }
    }

    // Registers an AudioControllerListener.
    public void addListener(AudioControllerListener listener) {
        // Only one listener is kept, so each call replaces the previous one.
        this.listener = listener;
    }

    // Removes a registered AudioControllerListener.
    public void removeListener(AudioControllerListener listener) {
        // The check compares by reference. The slot is cleared only if this exact listener is the
        // one registered.
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * retrieve the instance of the AudioController, instantiating if appropriate
     *
     * @return the AudioControllerImpl instance
     */
    public static AudioControllerImpl getInstance() {
        // Created lazily on the first call.
        if (instance == null) {
            instance = new AudioControllerImpl();
        }
        return instance;
    }

    public String getMediaCodec() {
        // This controller always reports "PCMU".
        return mediaCodecType.PCMU.toString();
    }

    // private constructor of the singleton
    private AudioControllerImpl() {
    }
}
