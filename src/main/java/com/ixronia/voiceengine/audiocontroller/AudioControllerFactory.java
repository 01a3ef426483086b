/*
 * Picks the AudioController by operating system. On Windows or Mac it loads a native
 * implementation by reflection and calls its static getInstance; elsewhere, or when that load
 * fails for any reason, it uses the AudioControllerImpl singleton.
 */
package com.ixronia.voiceengine.audiocontroller;

import java.lang.reflect.Method;

public class AudioControllerFactory {

    /**
     * retrieve the instance of the AudioController, instanciating if appropriate
     *
     * @return the AudioController instance
     */
    public static AudioController getAudioController() {

        String os = System.getProperty("os.name");
        os = os.toLowerCase();
        AudioController audioController;
        // Substring match on the lowercased os.name, so any name containing either word qualifies.
        if (os.contains("windows") || os.contains("mac")) {

            try {

                Class<?> c = Class.forName("com.ixronia.audio.softphonenative.NativeAudioControllerImpl");
                Method m = c.getMethod("getInstance");
                // invoke(null) is valid only because getInstance is static; the cast fails if the
                // loaded class isn't an AudioController.
                audioController = (AudioController) m.invoke(null);

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure here (class absent, method missing, bad cast) falls back to the
                // plain implementation after printing the trace.
                audioController = AudioControllerImpl.getInstance();
            }

        } else {
            audioController = AudioControllerImpl.getInstance();
        }
        return audioController;
    }
}
