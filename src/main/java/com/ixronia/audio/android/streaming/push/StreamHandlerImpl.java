/*
 * Starts a push-style call by running a ReceiverImpl and then a TransmitterImpl over one
 * FrameHandler. start returns null on success or an error string if the transmitter fails to
 * start, in which case the receiver is stopped again. mute and stop use the transmitter, so they
 * need a successful start first.
 */
package com.ixronia.audio.android.streaming.push;

import com.ixronia.audio.FrameHandler;
import com.ixronia.audio.Receiver;
import com.ixronia.audio.StreamHandler;
import com.ixronia.audio.Transmitter;
import com.ixronia.voiceengine.VoiceEngine;

public class StreamHandlerImpl implements StreamHandler
{
	Transmitter transmitter = null;
	Receiver receiver = null;
	FrameHandler frameHandler = null;

	public StreamHandlerImpl (final FrameHandler frameHandler)
	{
		this.frameHandler = frameHandler;
	}

	@Override
	public String start ()
	{
		String result = null;

		receiver = new ReceiverImpl(frameHandler);
		// The transmitter is started only after startReceive reports success with null.
		if (receiver.startReceive() == null)
		{
			transmitter = new TransmitterImpl(frameHandler);
			if (transmitter.startTransmit() != null)
			{
				receiver.stopReceive();
				transmitter = null;
				receiver = null;
				result = "Failed to initialize standard audio";
			}
		}
		return result;
	}

	@Override
	public VoiceEngine.voiceEngineCode mute(boolean mute)
	{
		return transmitter.mute(mute);
	}

	@Override
	public void stop ()
	{
		// Each stop call waits for its thread to finish before the references are dropped.
		transmitter.stopTransmit();
		receiver.stopReceive();
		transmitter = null;
		receiver = null;
		frameHandler = null;
	}
}
