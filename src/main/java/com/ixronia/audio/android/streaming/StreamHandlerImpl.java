/*
 * Wraps a StreamHandler chosen for the device by StreamHandlerFactory at construction. start, stop
 * and mute are forwarded to that handler, and its results are returned unchanged.
 */
package com.ixronia.audio.android.streaming;

import com.ixronia.audio.FrameHandler;
import com.ixronia.audio.StreamHandler;
import com.ixronia.voiceengine.VoiceEngine;

public class StreamHandlerImpl implements StreamHandler {
	
	StreamHandler streamHandler = null;
	
	public StreamHandlerImpl(FrameHandler frameHandler) { 
		streamHandler = StreamHandlerFactory.createStreamHandler(frameHandler);
	}

	public String start() {
		return streamHandler.start();
	}

	public void stop() {
		streamHandler.stop();		
	}

	public VoiceEngine.voiceEngineCode mute(boolean mute) {
		return streamHandler.mute(mute);
	}

}
