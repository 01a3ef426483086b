/*
 * Plays incoming μ-law audio on its own thread: each frame the FrameHandler receives into the
 * registered byte array is decoded to 16-bit PCM and written to an 8000 Hz mono AudioTrack.
 * startReceive starts the thread and blocks until run has set up playback (or found no context),
 * and stopReceive clears the loop flag and blocks until run has finished its teardown. The
 * semaphore object serves only as a monitor for these wait/notify handshakes. Vibrate settings and
 * music volume changed on entry are saved in locals and put back on exit.
 */
package com.ixronia.audio.android.streaming.push;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;

import com.ixronia.audio.FrameHandler;
import com.ixronia.audio.Receiver;
import com.ixronia.audio.Ulaw;
import com.ixronia.audio.android.ApplicationEnvironment;
import com.ixronia.voiceengine.VoiceEngineFactory;

import java.io.IOException;
import java.util.concurrent.Semaphore;
import java.util.logging.Logger;

public class ReceiverImpl extends Thread implements Receiver
{
	/**
	 * Used both as the sample capacity of the decode buffer and as the AudioTrack buffer size.
	 */
	private final int BUFFER_SIZE = 1024;
	/**
	 * Read by the audio thread on each loop pass and cleared by stopReceive from another thread,
	 * hence volatile.
	 */
	private volatile boolean execute = true;
	private FrameHandler frameHandler = null;
	private Logger logger = null;
	/**
	 * Set after a receive IOException so that frame is not played; the next successful receive
	 * clears it and logs the recovery.
	 */
	boolean receiveError = false;
	Semaphore semaphore = null;

	public ReceiverImpl (final FrameHandler frameHandler)
	{
		this.frameHandler = frameHandler;
		semaphore = new Semaphore(0, true);
		logger = Logger.getLogger(ReceiverImpl.class.getName());
		logger.setLevel(VoiceEngineFactory.getInstance().getVoiceEngine().getLogLevel());
		logger.info("ReceiverImpl() initialising");
	}

	@Override
	public void run ()
	{
		// The FrameHandler receives into this array in place, with the payload after
		// PAYLOAD_OFFSET, so it is one header longer than BUFFER_SIZE.
		byte[] ulawBuffer = new byte[BUFFER_SIZE+FrameHandler.PAYLOAD_OFFSET];
		frameHandler.initReceiveBuffer(ulawBuffer);

		execute = true;
		Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
		int written = 0;
		short[] linearBuffer = new short[BUFFER_SIZE];
		int payloadSize = 0;
		Context context = ApplicationEnvironment.getContext();
		if (context != null)
		{
			logger.info("run() enter receive audio thread");
			AudioManager aMgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			// Saved so the teardown after the loop can restore them.
			int vibrateRingerSettings = aMgr.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
			int vibrateNotificationSettings = aMgr.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION);
			int oldVolume = aMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		
			// Call set-up: music volume index 15, vibrate off for ringer and notifications, then
			// in-call mode.
			aMgr.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
			aMgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
			aMgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
			aMgr.setMode(AudioManager.MODE_IN_CALL);

			// Same 8000 Hz mono 16-bit PCM that TransmitterImpl records.
			AudioTrack audioTrack =  new AudioTrack (AudioManager.STREAM_MUSIC,
					8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT,
					BUFFER_SIZE,
					AudioTrack.MODE_STREAM);
			// Track volume is a third of the maximum on both channels.
			float volume = AudioTrack.getMaxVolume() / 3F;
			audioTrack.setStereoVolume(volume, volume);
			audioTrack.play();
			// linearBuffer is still all zeros here, so two blocks of silence (2048 samples) are
			// queued before the first network frame arrives.
			written = audioTrack.write(linearBuffer, 0, BUFFER_SIZE);
			written += audioTrack.write(linearBuffer, 0, BUFFER_SIZE);
			System.gc();
			
			// Wakes startReceive only once the track is playing.
			synchronized(semaphore)
			{
				semaphore.notify();
			}
			
			while (execute)
			{
				try
				{
					// The returned payload size is the number of μ-law bytes after PAYLOAD_OFFSET,
					// which is also the number of samples decoded and written below.
					payloadSize = frameHandler.receive();
					if (receiveError)
					{
						logger.info("ReceiverImpl.run() recover from socket error");
						receiveError = false;
					}
				}
				catch (IOException e)
				{
					logger.info("ReceiverImpl.run() socket error = " + e.getMessage());
					// The handler's receive state is reset and this frame is skipped; the loop
					// keeps running until execute is cleared.
					frameHandler.resetReceive();
					receiveError = true;
				}
	
				if (!receiveError)
				{
					// Each μ-law byte decodes to one 16-bit sample, so payloadSize bytes fill
					// payloadSize entries of linearBuffer.
					Ulaw.ulawBuffer2LinearBuffer(ulawBuffer, FrameHandler.PAYLOAD_OFFSET, linearBuffer, payloadSize);
					written += audioTrack.write(linearBuffer, 0, payloadSize);
				}
			}

			// Mode is set to normal rather than to a saved value; vibrate and music volume get
			// their saved values.
			audioTrack.stop();
			aMgr.setMode(AudioManager.MODE_NORMAL);
			aMgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, vibrateRingerSettings);
			aMgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, vibrateNotificationSettings);
			aMgr.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume, 0);
			// Wakes stopReceive, which has been waiting on this monitor since it cleared execute.
			synchronized(semaphore)
			{
				semaphore.notify();
			}
		}
		else
		{
			logger.severe("run() failed to get context");
			// startReceive still waits for this.
			synchronized(semaphore)
			{
				semaphore.notify();
			}
		}
	}

	/**
	 * Returns only after run has notified, and returns null in every case, including when run
	 * found no context.
	 */
	@Override
	public String startReceive ()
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
	
	/**
	 * execute is checked only at the top of the loop, so this returns after the current receive
	 * comes back and teardown finishes.
	 */
	@Override
	public void stopReceive ()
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
}
