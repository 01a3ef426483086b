/*
 * Runs both directions of a call. The run thread reads microphone PCM, encodes it to μ-law and
 * queues whole frames in a circular byte buffer, while a Slave thread decodes received frames into
 * a circular PCM buffer. A Timer task firing every 20 ms sends one queued frame through the
 * FrameHandler and writes one PCM frame to the AudioTrack, so both directions are paced by the
 * timer. startTransmit returns once all of this is running, and stopTransmit waits until the timer
 * is cancelled, the Slave stopped and the saved audio settings put back.
 */
package com.ixronia.audio.android.streaming.standard;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.ixronia.audio.FrameHandler;
import com.ixronia.audio.Receiver;
import com.ixronia.audio.Transmitter;
import com.ixronia.audio.Ulaw;
import com.ixronia.audio.android.ApplicationEnvironment;
import com.ixronia.audio.android.streaming.CircularBuffer;
import com.ixronia.audio.android.streaming.CircularShortBuffer;
import com.ixronia.voiceengine.VoiceEngine;
import com.ixronia.voiceengine.VoiceEngineFactory;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.logging.Logger;

public class Master extends Thread implements Transmitter
{
	private final static int AUDIO_TRACK_MIN_PRELOAD_FRAMES = 558;	// frames preloaded before playback starts
	/**
	 * Size in samples of the zeroed preload array; only the first AUDIO_TRACK_MIN_PRELOAD_FRAMES
	 * entries are written.
	 */
	private final static int AUDIO_TRACK_NUM_FRAMES = 1024;

	/**
	 * Lower-case substrings matched against the combined Build device, model and brand string.
	 */
	private final static String NEXUS = "nexus one";
	private final static String DESIRE = "desire";
	private final static String NEXUS_S = "nexus s";
	private final static String MOTO_MILESTONE = "milestone";
	private final static String MOTO_MILESTONE_2 = "a853";
	private final static String MOTO_DROID = "droid";


	/**
	 * Drives AudioTimerTask at a fixed 20 ms rate.
	 */
	private Timer sendTimer = null;
	
	private short[] pcmRecordBuffer = null;
	private short[] pcmPreloadTrackBuffer = null;
	private short[] pcmSilenceBuffer = null;

	private byte[] ulawTransmitBuffer = null;
	private short[] pcmTrackBuffer = null;
	
	private AudioTrack audioTrack = null;
	
	/**
	 * The only hand-off between threads: the Slave fills pcmCircularReceiveBuffer and the timer
	 * drains it; the run loop fills ulawCircularTransmitBuffer and the timer drains it.
	 */
	private CircularShortBuffer pcmCircularReceiveBuffer = null;
	private CircularBuffer ulawCircularTransmitBuffer = null;
	
	private Receiver receiver = null;
	private FrameHandler frameHandler = null;
	
	private volatile boolean execute = true;
	private Logger logger = null;
	
	private int written = 0;
	/**
	 * Diagnostic counters logged when the loop ends: no queued mic frame at a tick, less than a
	 * whole speaker frame at a tick, and a short write to the transmit ring.
	 */
	private int micBufferEmptyCount = 0;
	private int spkBufferEmptyCount = 0;
	private int micBufferFullCount = 0;
	/**
	 * True after a full speaker frame; the first short read writes pcmTrackBuffer again as the
	 * read left it, and further short reads in a row write silence until a full frame sets it
	 * back.
	 */
	private boolean replay = true;

	/**
	 * Toggled by mute and read once per record pass.
	 */
	private boolean muted = false;

	private Semaphore semaphore = null;

	public Master (final FrameHandler frameHandler)
	{
		semaphore = new Semaphore(0, true);
		this.frameHandler = frameHandler;
		logger = Logger.getLogger(Master.class.getName());
		logger.setLevel(VoiceEngineFactory.getInstance().getVoiceEngine().getLogLevel());
		logger.info("Master() initialising");
	}
	
	@Override
	public void run ()
	{
		logger.info("Master enter");
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

		// Zero-filled, so the preload written after play() is silence.
		pcmPreloadTrackBuffer = new short[AUDIO_TRACK_NUM_FRAMES];
		pcmRecordBuffer = new short[FrameHandler.PCM_NUMBER_FRAMES];
		ulawTransmitBuffer = new byte[160+12+12];
		// The record loop encodes into its own buffer: the timer thread reads queued frames into
		// ulawTransmitBuffer and sends them from there.
		byte[] ulawRecordBuffer = new byte[FrameHandler.ULAW_BUFFER_SIZE];
		pcmTrackBuffer = new short[FrameHandler.PCM_NUMBER_FRAMES]; // 1 frame
		pcmSilenceBuffer = new short[FrameHandler.PCM_NUMBER_FRAMES]; // 1 frame
		
		// Registering the array here lets processRecord call send with only a length.
		frameHandler.initTransmitBuffer(ulawTransmitBuffer);
		
		// Receive ring holds 160*12 = 1920 samples and transmit ring 160*20+240 = 3440 bytes; when
		// a write returns less than asked, a counter is bumped and the rest is not retried.
		pcmCircularReceiveBuffer = new CircularShortBuffer();
		pcmCircularReceiveBuffer.initWithSize(160*12);
		ulawCircularTransmitBuffer = new CircularBuffer();
		ulawCircularTransmitBuffer.initWithSize(160*20+240);

		AudioRecord audioRecord;
		// Recorder buffer is ten times the platform minimum, e.g. a 640-byte minimum gives 6400
		// bytes.
		audioRecord =  new AudioRecord(MediaRecorder.AudioSource.MIC,
				8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				AudioRecord.getMinBufferSize(8000,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT)*10);

		audioRecord.startRecording();
		
		Context context = ApplicationEnvironment.getContext();
		if (context != null)
		{
			logger.info("run() enter receive audio thread");
	
			AudioManager aMgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			// Vibrate settings and the volume of whichever stream is used are saved for the
			// teardown.
			int vibrateRingerSettings = aMgr.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
			int vibrateNotificationSettings = aMgr.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION);
			int oldVolume = 0;
			int volumeStream = AudioManager.STREAM_MUSIC;
			aMgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
			aMgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
			// Devices matching NEXUS or DESIRE play on STREAM_MUSIC at volume index 15 in in-call
			// mode; others play on STREAM_VOICE_CALL at one below its maximum, with no mode
			// change. Both tracks are the same 8000 Hz mono 16-bit stream with a 5580-byte buffer.
			if (useVoiceTrack())
			{
				volumeStream = AudioManager.STREAM_VOICE_CALL;
				oldVolume = aMgr.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
				aMgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL, aMgr.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) - 1, 0);
				
				audioTrack =  new AudioTrack (AudioManager.STREAM_VOICE_CALL,
						8000,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT,
						5580,
						AudioTrack.MODE_STREAM);
			}
			else
			{
				oldVolume = aMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
				aMgr.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
				aMgr.setMode(AudioManager.MODE_IN_CALL);

				audioTrack =  new AudioTrack (AudioManager.STREAM_MUSIC,
						8000,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT,
						5580,
						AudioTrack.MODE_STREAM);
			}
			float volume = AudioTrack.getMaxVolume() / 3F;
			audioTrack.setStereoVolume(volume, volume);
			audioTrack.play();
			// 558 zero samples, about 70 ms at 8000 Hz, are queued before the first timer tick
			// writes a frame.
			written = audioTrack.write(pcmPreloadTrackBuffer, 0, AUDIO_TRACK_MIN_PRELOAD_FRAMES);

			String deviceData = new String(Build.DEVICE + " " + Build.MODEL + " " + Build.BRAND);
			deviceData = deviceData.toLowerCase();
			boolean increaseGain = false;
			// The gain boost applies only when the identity contains NEXUS, the same match that
			// routes playback to STREAM_MUSIC.
			if (deviceData.contains(NEXUS))
			{
				increaseGain = true;
			}
			// The Slave shares the FrameHandler and fills the receive ring; its thread is running
			// before the timer starts reading that ring.
			receiver = new Slave(frameHandler, pcmCircularReceiveBuffer);
			receiver.startReceive();

			sendTimer = new Timer();
			// Fixed-rate scheduling with no delay: each tick sends one frame and plays one frame,
			// and a late tick is followed by catch-up ticks.
			sendTimer.scheduleAtFixedRate(new AudioTimerTask(), 0, 20);			

			// startTransmit is woken once recorder, track, Slave and timer are all running.
			synchronized (semaphore)
			{
				semaphore.notify();
			}

			while (execute)
			{
				// This loop runs at the recorder's pace, separate from the timer's 20 ms ticks;
				// the ring evens out the difference.
				int bufferReadResult = audioRecord.read(pcmRecordBuffer, 0, FrameHandler.PCM_NUMBER_FRAMES);
				if (!muted)
				{
					if (increaseGain)
					{
						// Triples each sample in place before encoding.
						increasePCMGain(pcmRecordBuffer, 0, FrameHandler.PCM_NUMBER_FRAMES, 3);
					}
					Ulaw.linearBuffer2ulawBuffer(pcmRecordBuffer, 0, ulawRecordBuffer, FrameHandler.PAYLOAD_OFFSET, bufferReadResult);
				}
				else
				{
					// A zeroed frame is encoded while muted, so the ring still gets a frame on
					// every pass.
					Ulaw.linearBuffer2ulawBuffer(pcmSilenceBuffer, 0, ulawRecordBuffer, FrameHandler.PAYLOAD_OFFSET, pcmSilenceBuffer.length);
				}

				// Each pass queues one ULAW_BUFFER_SIZE frame so the timer can take exactly one
				// frame per tick.
				if (ulawCircularTransmitBuffer.writeBuffer(ulawRecordBuffer, 0, FrameHandler.ULAW_BUFFER_SIZE) != FrameHandler.ULAW_BUFFER_SIZE)
				{
					micBufferFullCount++;
				}
			}
			
			logger.info("spkBufferEmptyCount = " + spkBufferEmptyCount +
					" micBufferEmptyCount = " + micBufferEmptyCount +
					" micBufferFullCount = " + micBufferFullCount);

			// Stops further ticks before the Slave and track are shut down; a tick that runs after
			// execute is cleared does nothing.
			sendTimer.cancel();
			receiver.stopReceive();

			audioTrack.stop();
			
			// Mode goes to normal in both branches; vibrate and the saved stream volume are
			// restored.
			aMgr.setMode(AudioManager.MODE_NORMAL);
			aMgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, vibrateRingerSettings);
			aMgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, vibrateNotificationSettings);
			aMgr.setStreamVolume(volumeStream, oldVolume, 0);
			audioTrack = null;
	
			// The recorder is released before the final notify, so stopTransmit returns after it
			// is freed.
			audioRecord.stop();
			audioRecord.release();
			frameHandler = null;
			synchronized(semaphore)
			{
				semaphore.notify();
			}
		}
		else
		{
			logger.severe("run() failed to get context");
			// startTransmit still waits for this.
			synchronized(semaphore)
			{
				semaphore.notify();
			}
		}
	}
	
	/**
	 * Sends before playing on each tick, and does nothing once execute is cleared.
	 */
	class AudioTimerTask extends TimerTask
	{
		@Override
		public void run ()
		{
			if (execute)
			{
				processRecord();
				processPlay();
			}
		}
	}

	/**
	 * Sends on every tick, including ticks where the ring held no frame and micBufferEmptyCount is
	 * bumped; the length is ULAW_PAYLOAD_SIZE from the array registered in run.
	 */
	private void processRecord ()
	{
		if (ulawCircularTransmitBuffer.readBuffer(ulawTransmitBuffer, FrameHandler.ULAW_BUFFER_SIZE) == 0)
		{
			micBufferEmptyCount++;
		}
		try
		{
			frameHandler.send(FrameHandler.ULAW_PAYLOAD_SIZE);
		}
		catch (IOException e)
		{
			logger.info("Master.run() " +  e.getMessage());
		}
	}
	
	/**
	 * Writes exactly one PCM_NUMBER_FRAMES block per tick so the track is fed at the timer rate;
	 * any exception is logged and the tick ends.
	 */
	private void processPlay ()
	{
		try
		{
			int read = pcmCircularReceiveBuffer.readShortBuffer(pcmTrackBuffer, FrameHandler.PCM_NUMBER_FRAMES);
			if (read != FrameHandler.PCM_NUMBER_FRAMES)
			{
				++spkBufferEmptyCount;
				if (replay)
				{
					written += audioTrack.write(pcmTrackBuffer, 0, FrameHandler.PCM_NUMBER_FRAMES);
					replay = false;
				}
				else
				{
					written += audioTrack.write(pcmSilenceBuffer, 0, FrameHandler.PCM_NUMBER_FRAMES);
				}
			}
			else
			{
				replay = true;
				written += audioTrack.write(pcmTrackBuffer, 0, FrameHandler.PCM_NUMBER_FRAMES);
			}
		}
		catch (Exception e)
		{
			logger.info("processPlay() " + e.getMessage());
		}
	}
	
	/**
	 * Multiplies samples in place, skipping zeros, and clamps a product whose short cast has the
	 * opposite sign to the original. With gain 3, 12000 gives 36000, which casts to -29536, so it
	 * becomes 32767; -12000 casts to 29536 and becomes -32768.
	 */
	private void increasePCMGain(short buffer[], int offset, int len, int gain)
	{
		short newSample;
		for (int i = offset; i<offset+len; ++i)
		{
			if (buffer[i] != 0)
			{
				short original = buffer[i];
				newSample = (short) (buffer[i] * gain);
				if ( original < 0 )
				{
					if (newSample > 0)
					{
						buffer[i] = Short.MIN_VALUE;
					}
					else
					{
						buffer[i] = newSample;
					}
				}
				else
				{
					if (newSample < 0)
					{
						buffer[i] = Short.MAX_VALUE;
					}
					else
					{
						buffer[i] = newSample;
					}
				}
			}
		}
	}

	/**
	 * Returns ILLEGAL_STATE when asked for the state already in force; otherwise stores it and
	 * returns OK.
	 */
	@Override
	public  VoiceEngine.voiceEngineCode mute (boolean mute)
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

	/**
	 * Returns null in every case, including when run found no context and notified without
	 * starting audio.
	 */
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

	/**
	 * Returns after run has cancelled the timer, stopped the Slave and track, and released the
	 * recorder.
	 */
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
	 * Logs the identity string at error level and returns false only for NEXUS or DESIRE matches;
	 * e.g. a string containing "desire" gives false, while one with "nexus s" alone gives true.
	 */
	private boolean useVoiceTrack()
	{
		String deviceData = new String(Build.DEVICE + " " + Build.MODEL + " " + Build.BRAND);
		deviceData = deviceData.toLowerCase();
		Log.e("Master", "identity = " + deviceData);
		if (deviceData.contains(NEXUS) || deviceData.contains(DESIRE)) // HTC Desire and Nexus 1
		{
			return false;
		}
		return true;
	}
}
