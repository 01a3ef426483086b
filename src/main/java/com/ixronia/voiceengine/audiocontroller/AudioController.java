package com.ixronia.voiceengine.audiocontroller;

import com.ixronia.voiceengine.VoiceEngine;

/**
 * The audio path of a call. start returns SDP material or an error text. mute and sendDTMF act on
 * the running stream, and stop releases it.
 */
public interface AudioController {

    /**
     * enumeration for mediaCode type
     */
    public enum mediaCodecType {
        /**
         * getMediaCodec returns one of these names as a string. PCMU gives "PCMU".
         */
        AMR, PCMU
    }

    /**
     * return the media engine type
     *
     * @return the name of the media codec
     */
    String getMediaCodec();

    /**
     * registers an AudioControllerListener
     *
     * @param listener
     */
    public void addListener(AudioControllerListener listener);

    /**
     * removes an AudioControllerListener
     *
     * @param listener
     */
    public void removeListener(AudioControllerListener listener);

    /**
     * start the core audio controller (network <-> audio)
     *
     * @param destinationIP the string containing the ipv4 address of the party
     * @param sourcePort    the local port string
     * @param destPort      the port string of the party
     * @param payload       the payload type of the audio stream
     * @return SDPmaterial to be included in the SDP offer
     */
    String start(String destinationIP, String sourcePort, String destPort, int payload);

    /**
     * stop the core audio controller service
     */
    void stop();

    /**
     * sets the mute flag for audio controller. If mute true, outgoing audio stops.
     */
    VoiceEngine.voiceEngineCode mute(boolean muteFlag);

    /**
     * Used to send an AMR encoded DTMF stream to the other party.
     *
     * @param dtmfStream the AMR encoded stream
     * @return the result code of the operation
     */
    VoiceEngine.voiceEngineCode sendDTMF(String dtmfStream, int duration);

    /**
     * the media port used by the audio stream (outgoing and incoming)
     */
    public static final String MEDIA_PORT = "16000";
}
