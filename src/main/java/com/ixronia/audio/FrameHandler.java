package com.ixronia.audio;

import java.io.IOException;

public interface FrameHandler{

	/**
	 * u-law uses one byte per sample, so the payload size equals the 160-sample frame count.
	 */
	public static final int PCM_NUMBER_FRAMES 	= 160;
	
	public static final int ULAW_PAYLOAD_SIZE 	= PCM_NUMBER_FRAMES;
	/**
	 * Fixed RTP header size (bytes 0-11); the payload starts here. A full frame is 160 + 12 = 172
	 * bytes.
	 */
	public static final int PAYLOAD_OFFSET	 	= 12;
	public static final int ULAW_BUFFER_SIZE 	= ULAW_PAYLOAD_SIZE + PAYLOAD_OFFSET;

    /**
     * The buffer holds the header followed by the payload. Its header is written once here and
     * reused for every send.
     */
    public abstract void initTransmitBuffer(byte []buffer);

    public abstract void initReceiveBuffer(byte []buffer);
    
    
    /**
     * 
     * @return payload size of the received packet
     * @throws IOException
     */
	public abstract int receive() throws IOException;
	
	/**
	 * 
	 * @param len payload size to send
	 * @throws IOException
	 */
	public abstract void send(int len) throws IOException;
	
	public abstract void close();


	/**
	 * 
	 * @param dtmfStream
	 * @param len cycles for each dtmf tone
	 * @return
	 */
	public abstract boolean sendDTMF(String dtmfStream, int len);
	
	/**
	 * Lets receive accept the next sender's packets again.
	 */
	public abstract void resetReceive();
	
}
