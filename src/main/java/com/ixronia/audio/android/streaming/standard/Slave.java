/*
 * Receives μ-law frames through the FrameHandler on its own thread, decodes each to PCM and
 * appends it to a circular buffer its creator supplies and drains on another thread. startReceive
 * returns once the thread is running, and stopReceive returns after the loop ends and the overflow
 * count is logged.
 */
package com.ixronia.audio.android.streaming.standard;

import android.os.Process;

import com.ixronia.audio.FrameHandler;
import com.ixronia.audio.Receiver;
import com.ixronia.audio.Ulaw;
import com.ixronia.audio.android.streaming.CircularShortBuffer;
import com.ixronia.voiceengine.VoiceEngineFactory;

import java.io.IOException;
import java.util.concurrent.Semaphore;
import java.util.logging.Logger;

public class Slave extends Thread implements Receiver
{
	/**
	 * Registered once as the handler's receive target, which receive fills in place.
	 */
	private byte[] ulawBuffer = null;
	private short[] pcmBuffer = null;
	private CircularShortBuffer circularBuffer = null;
	private volatile boolean execute = true;
	private FrameHandler frameHandler = null;
	private Logger logger = null;
	private boolean receiveError = false;
	private int spkBufferFullCount = 0;
	
	private Semaphore semaphore = null;
	
	public Slave (final FrameHandler frameHandler, CircularShortBuffer buffer)
	{
		circularBuffer = buffer;
		this.frameHandler = frameHandler;
		semaphore = new Semaphore(0, true);
		logger = Logger.getLogger(Slave.class.getName());
		logger.setLevel(VoiceEngineFactory.getInstance().getVoiceEngine().getLogLevel());
		logger.info("Slave() initialising");
	}
	
	@Override
	public void run ()
	{
		Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
		
		// Allocated and registered before the handshake, so startReceive returns only after the
		// handler has its receive buffer.
		ulawBuffer = new byte[FrameHandler.ULAW_BUFFER_SIZE]; // 1 frame
		pcmBuffer = new short[FrameHandler.PCM_NUMBER_FRAMES]; // 1 frame
		frameHandler.initReceiveBuffer(ulawBuffer);
		
		System.gc();
		
		int payloadSize = 0;
		
		synchronized(semaphore)
		{
			semaphore.notify();
		}
		while(execute)
		{
			try
			{
				payloadSize = frameHandler.receive();
				if (receiveError)
				{
					logger.info("Slave.run() recover from socket error");
					receiveError = false;
				}
			}
			catch (IOException e)
			{
				// The error is not logged here; the handler is reset and frames are skipped until
				// a receive succeeds and logs recovery.
				frameHandler.resetReceive();
				receiveError = true;
			}

			if (!receiveError)
			{
				// payloadSize bytes are decoded, but a whole PCM_NUMBER_FRAMES block is queued so
				// the reader always takes whole frames.
				Ulaw.ulawBuffer2LinearBuffer(ulawBuffer, FrameHandler.PAYLOAD_OFFSET, pcmBuffer, payloadSize);
	
				// A short write means the ring is full; the remainder is not retried and
				// spkBufferFullCount is bumped.
				int written = circularBuffer.writeShortBuffer(pcmBuffer, 0, FrameHandler.PCM_NUMBER_FRAMES);
				if (written != FrameHandler.PCM_NUMBER_FRAMES)
				{
					++spkBufferFullCount;
				}
			}
		}
		logger.info("SpkBufferFull = " + spkBufferFullCount);
		synchronized(semaphore)
		{
			semaphore.notify();
		}
	}
	
	/**
	 * Returns null once run has registered its buffer and notified.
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
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Returns after the current receive comes back, the loop ends and run notifies.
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
