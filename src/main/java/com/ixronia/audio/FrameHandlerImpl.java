package com.ixronia.audio;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Random;

/**
 * Sends and receives RTP over one UDP socket. Audio, silence and DTMF packets share one SSRC and
 * one sequence counter.
 */
public class FrameHandlerImpl implements FrameHandler{

	// Mute
	private boolean muted = false;

	// Variables needed for RTP utility methods
	private Random random = null;
	private DatagramSocket socket = null;
	private DatagramPacket transmitPacket = null;
	private DatagramPacket receivePacket = null;
	private InetAddress destAddress = null;
	private int destPort = 0;
	private long timestamp = 0;
	private int sendSequenceNumber = 0;
	private byte[] receiveBuffer = null;
	private byte[] transmitBuffer = null;
	private byte[] dtmfBuffer = null;
	private byte[] nullBuffer = null;
	private DtmfHandler dtmfHandler = null;
	
	private FrameHandlerListener listener = null;

	public FrameHandlerImpl(int sp, InetAddress da, int dp, FrameHandlerListener listener) throws SocketException {
		super();
		socket = new DatagramSocket(sp);
		// Receive blocks for at most one second, then throws SocketTimeoutException, an
		// IOException.
		socket.setSoTimeout(1000);
		socket.setReceiveBufferSize(3 * 1024);
		destAddress = da;
		destPort = dp;
		this.listener = listener;
		// One-byte placeholders; the real buffers are attached before each send or receive.
		receivePacket = new DatagramPacket(new byte[1], 1);
		transmitPacket = new DatagramPacket(new byte[1], 1);
		random = new Random();
		nullBuffer = new byte[ULAW_BUFFER_SIZE];
		
		// 0xFF is u-law silence. The header bytes stay zero until initTransmitBuffer fills them.
		for(int i=PAYLOAD_OFFSET; i<ULAW_BUFFER_SIZE; i++) {
			nullBuffer[i] = (byte) 0xff;
		}
	}

	@Override
	public void close() {
		socket.close();
	}
	/**
	 * This method initializes the transmit buffer, sets the RTP version, payload type and a random SSRC.
	 */
	@Override
	public void initTransmitBuffer(byte[] tb) {
		// This must run before the first send, because send uses the DTMF handler created here.
		transmitBuffer = tb;
		setVersion(transmitBuffer, 2);
		setPayloadType(transmitBuffer, 0);
		long ssrc = random.nextLong();
		setSsrc(transmitBuffer, ssrc);
		// prepare the mute buffer
		setVersion(nullBuffer, 2);
		setPayloadType(nullBuffer, 0);
		setSsrc(nullBuffer, ssrc);
		// prepare DTMF packet
		dtmfBuffer = new byte[PAYLOAD_OFFSET + 4];
		dtmfHandler = new DtmfHandlerImpl();
		setPayloadType(dtmfBuffer, 101);
		setVersion(dtmfBuffer, 2);
		setSsrc(dtmfBuffer, ssrc);
		// The marker bit is set once and never cleared, so every DTMF packet carries it.
		setMarker(dtmfBuffer);
	}

	/**
	 * This method sets the receive buffer.
	 */
	@Override
	public void initReceiveBuffer(byte[] rb) {
		receiveBuffer = rb;
	}

	/**
	 * This method receives an RTP Packet and returns the payload size (in bytes). 
	 */
	@Override
	public int receive() throws IOException {
		
		// The full buffer is re-attached each time, because a previous receive shrinks the packet
		// length to that datagram's size.
		receivePacket.setData(receiveBuffer);
		receivePacket.setLength(receiveBuffer.length);	
		socket.receive(receivePacket);
		// A first datagram from the configured destination connects the socket to it, and later
		// datagrams from other sources are dropped. resetReceive undoes this. Media from another
		// address (such as a peer behind NAT) leaves the socket open to any sender.
		if(!socket.isConnected() && receivePacket.getAddress().equals(destAddress) && receivePacket.getPort() == destPort){
			socket.connect(receivePacket.getAddress(), receivePacket.getPort());	
        }
		return receivePacket.getLength() - PAYLOAD_OFFSET;
	}
	
	/**
	 * This method resets the socket.
	 */
	@Override
	public void resetReceive() {
		socket.disconnect();		
	}
	
	/**
	 * This method sends a DTMF stream
	 */
	@Override
	public boolean sendDTMF(String dtmfStream, int cycles) {
		return dtmfHandler.sendDtmfStream(dtmfStream, cycles);
	}

	/**
	 * This method sends an Audio Packet
	 */
	@Override
	public void send(int samples) throws IOException{

		if (!muted) {
			setSequenceNumber(transmitBuffer, sendSequenceNumber++);
			setTimestamp(transmitBuffer, timestamp);
			transmitPacket.setData(transmitBuffer);
			// When muted, a full 172-byte silent frame goes out regardless of samples.
			transmitPacket.setLength(samples + PAYLOAD_OFFSET);
		} else {
			setSequenceNumber(nullBuffer, sendSequenceNumber++);
			setTimestamp(nullBuffer, timestamp);
			transmitPacket.setData(nullBuffer);
			transmitPacket.setLength(ULAW_BUFFER_SIZE);
		}
		transmitPacket.setAddress(destAddress);
		transmitPacket.setPort(destPort);
					
		socket.send(transmitPacket);
		// The timestamp advances by the sample count, for example 160 per frame, even when muted.
		timestamp += samples;
		// At most one DTMF packet follows each audio packet, so DTMF timing follows the audio
		// frame rate.
		dtmfHandler.checkAndSendDtmfStream();
	}

	/**
	 * This method sets an SSRC identifier in the RTP packet.
	 */
	private static void setSsrc(byte[] buffer, long ssrc) {
		setLong(ssrc, buffer, 8, 12);  
	}
	
	/**
	 * This method sets the RTP protocol version.
	 */
	private static void setVersion(byte[] buffer, int v) {
		// The version goes in the top two bits and the low six bits are kept. For example, v=2
		// gives 0x80.
		buffer[0] = (byte)(buffer[0] & 0x3f | (v & 0x03) << 6);  
	}

	private static void setLong(long n, byte[] data, int begin, int end) {
		// Writes big-endian and drops higher bytes. setLong(0x12345, d, 2, 4) leaves d[2]=0x23 and
		// d[3]=0x45, so sequence numbers wrap at 16 bits.
		for (int i = end - 1; i >= begin; i--) {
			data[i] = (byte)(n % 256);
			n >>= 8;
		}
	}

	private static void setInt(int n, byte[] data, int begin, int end) {
		setLong(n, data, begin, end);
	}
	
	/**
	 * This method sets an incremental sequence number in the RTP packet.
	 */
	private static void setSequenceNumber(byte[] buffer, int sn) {
		setInt(sn, buffer, 2, 4);
	}
	
	/**
	 * This method sets the RTP timestamp.
	 */
	private static void setTimestamp(byte[] buffer, long timestamp) {
		setLong(timestamp, buffer, 4, 8);	
	}
	
	/**
	 * This method sets the RTP payload type.
	 */
	private static void setPayloadType(byte[] buffer, int pt) {
		// Bit 0x80 (the marker) is preserved; the payload type fills the low seven bits.
		buffer[1] = (byte)(buffer[1] & 0x80 |  pt & 0x7f);
	}
	
	/**
	 * This method sets the marker bit.
	 */
	private static void setMarker(byte[] buffer) {
		buffer[1] |= (byte) 0x80;
	}
	
	interface DtmfHandler {
		boolean sendDtmfStream(String dtmfStream, int cycles);
		boolean startDtmfSend(int dtmfTone);
		boolean stopDtmfSend();
		void checkAndSendDtmfStream() throws IOException;
		
	}
	
	/**
	 * nextTone == -1 means idle. Otherwise cycles counts the packets already sent for
	 * dtmf[nextTone].
	 */
	private class DtmfHandlerImpl implements DtmfHandler{

		private int cycles = 0;
		private int nextTone = -1;
		private int cycleLimit = -1;
		private long toneTimestamp = 0;
		private byte[] dtmf = null;
		public DtmfHandlerImpl() {	
		}
		
		public boolean startDtmfSend(int dtmfTone) {
			return false;
		}

		public boolean stopDtmfSend() {
			return false;
		}
		
		
		public boolean sendDtmfStream(String dtmfStream, int frameCycles) {
			boolean ok = false;
			// A new stream is refused with false while one is still being sent.
			if(!isDtmfToneSet()) {
				cycleLimit = frameCycles >= 2 ? frameCycles : 2;   // At least 2 packets per digit 
				ok = convertDtmfStream(dtmfStream);
			}
			return ok;
		}

		
		public void checkAndSendDtmfStream() throws IOException {
			// if it is set (there is some DTMF tone)
			if(isDtmfToneSet()) {
				setSequenceNumber(dtmfBuffer, sendSequenceNumber++);
				// Every packet of one tone carries the timestamp of its first, so they make one event.
				if(cycles == 0)
					toneTimestamp = timestamp;
				setTimestamp(dtmfBuffer, toneTimestamp);
				// Duration grows with each packet of a tone. For the third packet (cycles=2) it is
				// 3 * 172 = 516.
				int len = (cycles + 1) * ULAW_BUFFER_SIZE;       
				setDTMFPayload(dtmfBuffer, dtmf[nextTone], len);
				transmitPacket.setData(dtmfBuffer);
				transmitPacket.setLength(PAYLOAD_OFFSET + 4);
				transmitPacket.setAddress(destAddress);
				transmitPacket.setPort(destPort);
					
				socket.send(transmitPacket);
				if(isDtmfEnd()) 
					dtmfCompleted();
				else 
					// last packet of the current DTMF tone: move on to the next tone
					if(isLastCycleOfTone()) {
						nextTone++;
						cycles = 0;
					}
					else
						cycles++;						
			}
		}
		
		/**
		 * Digits map to 0-9, '*' to 10 and '#' to 11. Null or empty input leaves the state
		 * untouched; any other character clears the stream.
		 */
		private boolean convertDtmfStream(String dtmfStream) {
			if(dtmfStream == null || dtmfStream.length() == 0) 
				return false;
			int len = dtmfStream.length();
			dtmf = new byte[len];
			char c;
			for(int i=0 ; i<len ; i++) {
				c = dtmfStream.charAt(i);
				if(c == '*')
					dtmf[i] = (byte) 0xa;
				else
				if(c == '#')
					dtmf[i] = (byte) 0xb;
				else {
					// is it a number?
					if(c >= 0x30 && c <=0x39)
						dtmf[i] = (byte) Character.digit(c, 10);
					else { // Invalid character found
						dtmf = null;
						cycleLimit = 0;
						return false;
					}
				}
			}
			// Setting nextTone to 0 arms checkAndSendDtmfStream.
			nextTone = 0;
			return true;			
		}
		
		/**
		 * Returns to idle and notifies the listener once per completed stream.
		 */
		private void dtmfCompleted() {
			dtmf = null;
			nextTone = -1;
			cycles = 0;
			cycleLimit = 0;
			listener.dtmfEventCompleted();
		}
		
		
		private boolean isDtmfEnd() {
			return (isLastToneInStream() && isLastCycleOfTone());
		}
		
		private boolean isLastToneInStream() {
			return dtmf.length == (nextTone + 1);
		}
		
		private boolean isLastCycleOfTone() {
			return cycles == (cycleLimit - 1);
		}
		
		private boolean isDtmfToneSet() {
			return nextTone != -1;
		}
					
		private void setDTMFPayload(byte[] buffer, byte tone, int duration) {
			 buffer[PAYLOAD_OFFSET] = tone;
			 // The end flag is set on the last packet of every tone, not just the final tone.
			 buffer[PAYLOAD_OFFSET + 1] = isLastCycleOfTone() ? (byte) 0x80 : (byte) 0;
			 // Two bytes only, so durations above 65535 are truncated.
			 setInt(duration, buffer, PAYLOAD_OFFSET + 2, PAYLOAD_OFFSET + 4);
		}
	
	}

}
