/*
 * Wraps a Master created at construction: start, stop and mute forward to it, and stop waits for
 * the Master to tear down before dropping references. A Thread can be started only once and master
 * is null after stop, so each call needs a new instance.
 */
package com.ixronia.audio.android.streaming.standard;

import com.ixronia.audio.FrameHandler;
import com.ixronia.audio.StreamHandler;
import com.ixronia.audio.Transmitter;
import com.ixronia.voiceengine.VoiceEngine;

public class StreamHandlerImpl implements StreamHandler
{
	Transmitter master = null;
	FrameHandler frameHandler = null;
	
	public StreamHandlerImpl (final FrameHandler frameHandler)
	{
		this.frameHandler = frameHandler;
		master = new Master(frameHandler);
	}

	@Override
	public String start ()
	{
		return master.startTransmit();
	}
	
	@Override
	public void stop ()
	{
		master.stopTransmit();
		master = null;
		frameHandler = null;
	}
	
	@Override
	public VoiceEngine.voiceEngineCode mute(boolean mute)
	{
		return master.mute(mute);
	}
}
