/*
 * Builds a StreamHandler around a FrameHandler. It picks an implementation class by java.vendor,
 * Android or else javasound, then calls that class's FrameHandler constructor by reflection.
 */
package com.ixronia.voiceengine.audiocontroller;

import com.ixronia.audio.FrameHandler;
import com.ixronia.audio.StreamHandler;

import java.lang.reflect.Constructor;

public class StreamHandlerFactory {

    public static StreamHandler createStreamHandler(FrameHandler frameHandler) {
        String vendor = System.getProperty("java.vendor");
        String StreamHandlerName = "com.ixronia.audio.javasound.streaming.StreamHandlerImpl";

        // The vendor property may be absent, hence the null check before lowercasing.
        if (vendor != null && vendor.toLowerCase().contains("android")) {
            StreamHandlerName = "com.ixronia.audio.android.streaming.StreamHandlerImpl";
        }
        StreamHandler streamHandler = null;

        try {
            Class<?> c = Class.forName(StreamHandlerName);
            Constructor<?> ctor = c.getDeclaredConstructor(new Class<?>[]{FrameHandler.class});
            // Allows a non-public constructor to be invoked.
            ctor.setAccessible(true);
            streamHandler = (StreamHandler) ctor.newInstance(frameHandler);
        } catch (Exception e) {
        }

        // Null when loading or construction failed, since the exception is silently dropped.
        return streamHandler;
    }

}
