/*
 * Captures microphone audio on its own thread and sends it through the FrameHandler as μ-law
 * frames of 160 samples, 20 ms at 8000 Hz. startTransmit starts the thread and blocks until
 * recording has begun or set-up has failed; stopTransmit clears the loop flag and blocks until the
 * recorder is released. mute switches the outgoing payload to a fill of 0xff bytes while the
 * microphone keeps being read.
 */
package com.ixronia.audio.android.streaming.push;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import com.ixronia.audio.FrameHandler;
import com.ixronia.audio.Transmitter;
import com.ixronia.audio.Ulaw;
import com.ixronia.voiceengine.VoiceEngine;
import com.ixronia.voiceengine.VoiceEngineFactory;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.logging.Logger;

public class TransmitterImpl extends Thread implements Transmitter
{
	private FrameHandler frameHandler = null;
	private volatile boolean execute = true;
	/**
	 * Toggled by mute and read once per frame by the capture loop.
	 */
	private boolean muted = false;
	private Logger logger = null;
	private Semaphore semaphore = null;
	
	public TransmitterImpl (final FrameHandler frameHandler)
	{
		this.frameHandler = frameHandler;
		semaphore = new Semaphore(0, true);
		logger = Logger.getLogger(TransmitterImpl.class.getName());
		logger.setLevel(VoiceEngineFactory.getInstance().getVoiceEngine().getLogLevel());
		logger.info("TransmitterImpl() initialising");
	}
	
	@Override
	public void run ()
	{
		// 160 samples at 8000 Hz is one 20 ms frame; the payload length and the send size both
		// follow from it.
		final int SAMPLES = 160;
		final int SAMPLING_RATE = 8000;

		// The handler gets this array once and send takes only a length, so each send uses its
		// contents in place; the loop only refreshes the bytes after PAYLOAD_OFFSET.
		byte[] ulawBuffer = new byte[SAMPLES + FrameHandler.PAYLOAD_OFFSET];
		frameHandler.initTransmitBuffer(ulawBuffer);

		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		AudioRecord audioRecord = null;
		try {
			// Record buffer is one and a half times the platform minimum, e.g. a 640-byte minimum
			// gives 960 bytes.
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					SAMPLING_RATE,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT,
					AudioRecord.getMinBufferSize(SAMPLING_RATE,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT) * 3 / 2);
		} catch (Exception e) {
			// startTransmit is still woken on failure, and it returns null the same as on success.
			logger.severe(e.getMessage());
			synchronized(semaphore)
			{
				semaphore.notify();
			}
			return;
		}
		try {
			audioRecord.startRecording();
		} catch (Exception e) {
			logger.severe(e.getMessage());
			synchronized(semaphore)
			{
				semaphore.notify();
			}
			return;
		}
		short[] linearBuffer = new short[SAMPLES];
		// Wakes startTransmit only after recording has started.
		synchronized(semaphore)
		{
			semaphore.notify();
		}
		while (execute)
		{
			int numRead = audioRecord.read(linearBuffer, 0, SAMPLES);
			
			if (!muted)
			{
				// Each 16-bit sample becomes one μ-law byte written after PAYLOAD_OFFSET.
				Ulaw.linearBuffer2ulawBuffer(linearBuffer, 0, ulawBuffer, FrameHandler.PAYLOAD_OFFSET, numRead);
			}
			else
			{
				// The whole payload region is overwritten; the read above still runs so capture
				// keeps its pace.
				Arrays.fill(ulawBuffer, FrameHandler.PAYLOAD_OFFSET, ulawBuffer.length, (byte)0xff);
			}
			try
			{
				// Send errors are logged and the loop goes on to the next frame.
				frameHandler.send(SAMPLES);
			}
			catch (IOException e)
			{
				logger.info("TransmitterImpl.run() " + e.getMessage());
			}
		}
		// The recorder is released before the notify, so stopTransmit returns only after the
		// microphone is freed.
		audioRecord.stop();
		audioRecord.release();
		frameHandler = null;
		synchronized(semaphore)
		{
			semaphore.notify();
		}
	}

	@Override
	public String startTransmit ()
	{
		// The thread's notify needs the lock, which wait releases, so it cannot come first.
		synchronized (semaphore)
		{
			start();
			try
			{
				semaphore.wait();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public void stopTransmit ()
	{
		synchronized (semaphore)
		{
			execute = false;
			try
			{
				// A thread that has ended sends no notify.
				if (isAlive())
					semaphore.wait();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns ILLEGAL_STATE when asked for the state already in force, e.g. mute(true) twice;
	 * otherwise stores the new state and returns OK.
	 */
	@Override
	public VoiceEngine.voiceEngineCode mute(boolean mute)
	{
		VoiceEngine.voiceEngineCode result;
		if (mute == muted)
		{
			result = VoiceEngine.voiceEngineCode.ILLEGAL_STATE;
		}
		else
		{
			muted = mute;
			result = VoiceEngine.voiceEngineCode.OK;
		}
		return result;
	}

}
