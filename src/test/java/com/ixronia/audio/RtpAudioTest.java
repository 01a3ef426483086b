/*
 * Exercises FrameHandlerImpl over loopback UDP with handler pairs wired to each other's ports, the
 * Ulaw codec filling and reading the payload after FrameHandler.PAYLOAD_OFFSET. A handler is given
 * its buffer through initTransmitBuffer or initReceiveBuffer before send or receive, and the
 * headers are then checked byte by byte in the received buffer. Each test closes both handlers in
 * finally so the ports are free for the next.
 */
package com.ixronia.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;

import org.junit.Test;

/** Job L3: PCMU frames in RTP packets, as the call path sends and receives them. */
public class RtpAudioTest {

	@Test
	public void pcmuFramesTravelInRtpPacketsWithTheirHeaders() throws Exception {
		short[] tone = new short[160];
		for (int i = 0; i < tone.length; i++) {
			// One frame of 160 samples at 8000 Hz, a 440 Hz tone with peak 8000.
			tone[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
		}
		FrameHandlerImpl sender = new FrameHandlerImpl(17100, InetAddress.getLoopbackAddress(), 17102, null);
		FrameHandlerImpl receiver = new FrameHandlerImpl(17102, InetAddress.getLoopbackAddress(), 17100, null);
		try {
			byte[] out = new byte[FrameHandler.ULAW_BUFFER_SIZE];
			byte[] in = new byte[FrameHandler.ULAW_BUFFER_SIZE];
			sender.initTransmitBuffer(out);
			receiver.initReceiveBuffer(in);
			Ulaw.linearBuffer2ulawBuffer(tone, 0, out, FrameHandler.PAYLOAD_OFFSET, 160);
			sender.send(160);
			assertEquals(160, receiver.receive());
			byte[] first = in.clone();
			sender.send(160);
			assertEquals(160, receiver.receive());

			// 0x80 in the top two bits is RTP version 2, and payload type 0 is PCMU.
			assertEquals(0x80, in[0] & 0xC0);
			assertEquals(0, in[1] & 0x7F);
			// The sequence number in bytes 2-3 rises by 1 per packet.
			assertEquals(1, ((in[2] & 255) << 8 | (in[3] & 255)) - ((first[2] & 255) << 8 | (first[3] & 255)));
			// The timestamp rises by 160, one per sample; with bytes 6-7 going from 0x00F0 to
			// 0x0190, (144 - 240) + 256 * 1 = 160, so a borrow across byte 7 is undone.
			assertEquals(160, (in[7] & 255) - (first[7] & 255) + 256 * ((in[6] & 255) - (first[6] & 255)));
			for (int i = 8; i < 12; i++) {
				// Bytes 8-11, the SSRC, stay the same from packet to packet.
				assertEquals("SSRC", first[i], in[i]);
			}
			// The byte-buffer encoder reads little-endian samples from its source offset.
			byte[] little = new byte[2 + 320];
			for (int i = 0; i < 160; i++) {
				// Low byte first, then high, starting at offset 2, so the source offset is tested
				// as well as the byte order.
				little[2 + 2 * i] = (byte) tone[i];
				little[3 + 2 * i] = (byte) (tone[i] >> 8);
			}
			byte[] encoded = new byte[160];
			Ulaw.linearByteBuffer2ulawByteBuffer(little, 2, encoded, 0, 160);
			for (int i = 0; i < 160; i++) {
				assertEquals(out[FrameHandler.PAYLOAD_OFFSET + i], encoded[i]);
			}
			short[] decoded = new short[160];
			Ulaw.ulawBuffer2LinearBuffer(in, FrameHandler.PAYLOAD_OFFSET, decoded, 160);
			for (int i = 0; i < 160; i++) {
				// PCMU keeps about 3 % of the sample at this level.
				assertTrue(i + ": " + tone[i] + " vs " + decoded[i], Math.abs(tone[i] - decoded[i]) <= 300);
			}
		} finally {
			sender.close();
			receiver.close();
		}
	}

	@Test
	public void aDigitIsOneDtmfEventAndMediaFromElsewhereLeavesSendingAlone() throws Exception {
		boolean[] completed = new boolean[1];
		// A one-element array lets the lambda record that the DTMF event completed.
		FrameHandlerImpl sender = new FrameHandlerImpl(17104, InetAddress.getLoopbackAddress(), 17106, () -> completed[0] = true);
		// The receiver expects its peer on 17109; media comes from 17104, as from behind NAT.
		FrameHandlerImpl receiver = new FrameHandlerImpl(17106, InetAddress.getLoopbackAddress(), 17109, null);
		try {
			byte[] in = new byte[FrameHandler.ULAW_BUFFER_SIZE];
			sender.initTransmitBuffer(new byte[FrameHandler.ULAW_BUFFER_SIZE]);
			receiver.initReceiveBuffer(in);
			receiver.initTransmitBuffer(new byte[FrameHandler.ULAW_BUFFER_SIZE]);
			assertTrue(sender.sendDTMF("5", 3));
			java.util.Set<Integer> timestamps = new java.util.HashSet<>();
			while (!completed[0]) {
				sender.send(160);
				assertEquals(160, receiver.receive());
				// Each send brings a 160-byte voice packet and then a 4-byte RFC 4733 event
				// payload of type 101, which receive returns as its length.
				assertEquals(4, receiver.receive());
				assertEquals(101, in[1] & 0x7F);
				timestamps.add((in[4] & 255) << 24 | (in[5] & 255) << 16 | (in[6] & 255) << 8 | (in[7] & 255));
			}
			// Every packet of one digit's event must carry the same timestamp, so the set ends
			// with one entry.
			assertEquals(1, timestamps.size());
			// Sending from the receiver must still work after media came from an unexpected port.
			receiver.send(160);
		} finally {
			sender.close();
			receiver.close();
		}
	}
}
