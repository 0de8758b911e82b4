/*
 * Checks NotificationFrame's byte encoding both ways, and checks that
 * InputStreamReader.readByLength reassembles frames from a stream that yields at most 7 bytes per
 * read. A frame is one command byte, then the body length low byte first, then the body. readFrame
 * reads the 5 header bytes, decodes the length, reads that many body bytes, and passes header plus
 * body to convertFromBytes.
 */
package com.eltevo.pushservice.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The push wire format: [command][4-byte little-endian length][UTF-8 JSON], and the reader that
 * cuts it out of a stream that arrives in pieces.
 */
@RunWith(RobolectricTestRunner.class)
public class FramingTest {

	@Test
	public void frameRoundTrip() throws Exception {
		NotificationFrame frame = frame((byte) 0xaa, 42, "{\"alert\":\"\u8def\u51b5\"}");
		frame.setDeviceToken("tok");
		byte[] bytes = frame.convert2Bytes();
		// The body is everything after the 5 header bytes. The assert expects the length's low
		// byte, then its next byte, then zero in the top two bytes, so this body must stay under
		// 65536 bytes.
		int length = bytes.length - 5;
		assertArrayEquals(new byte[] { (byte) 0xaa, (byte) length, (byte) (length >> 8), 0, 0 },
				Arrays.copyOf(bytes, 5));

		NotificationFrame back = new NotificationFrame();
		back.convertFromBytes(bytes);
		assertEquals((byte) 0xaa, back.getCommand());
		assertEquals(42, back.getId());
		assertEquals("tok", back.getDeviceToken());
		assertEquals("news", back.getAppCode());
		assertEquals("{\"alert\":\"\u8def\u51b5\"}", back.getPayLoad());
		// No machine UUIDs were set, so none come back.
		assertNull(back.getMachineUUIDCollection());
	}

	@Test
	public void readerCutsFramesOutOfSmallChunks() throws Exception {
		// A 9000-character payload needs two length bytes and, at 7 bytes a read, well over a
		// thousand reads to arrive.
		char[] big = new char[9000];
		Arrays.fill(big, 'x');
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		wire.write(frame((byte) 1, 0, "short").convert2Bytes());
		wire.write(frame((byte) 0xaa, 7, new String(big)).convert2Bytes());
		// the socket hands out at most 7 bytes a read
		InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(wire.toByteArray()) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 7));
			}
		});
		assertEquals("short", readFrame(reader).getPayLoad());
		NotificationFrame second = readFrame(reader);
		assertEquals(7, second.getId());
		assertEquals(new String(big), second.getPayLoad());
		// With both frames consumed, a further read finds no data and gives null.
		assertNull(reader.readByLength(1).getSpeacialData());
	}

	private static NotificationFrame frame(byte command, int id, String payload) {
		NotificationFrame frame = new NotificationFrame();
		frame.setCommand(command);
		frame.setId(id);
		frame.setAppCode("news");
		frame.setPayLoad(payload);
		return frame;
	}

	/** As NotificationServiceConnection reads a frame with a body. */
	private static NotificationFrame readFrame(InputStreamReader reader) throws Exception {
		byte[] head = NotificationFrame.UtilInt.byteMerger(reader.readByLength(1).getSpeacialData(),
				reader.readByLength(4).getSpeacialData());
		// The length bytes arrive low byte first and are reversed before byteToInt. For example,
		// 0x28 0x23 0 0 reverses to 0 0 0x23 0x28, which is 9000.
		int length = NotificationFrame.UtilInt.byteToInt(
				NotificationFrame.UtilInt.invertArray(Arrays.copyOfRange(head, 1, 5)), 0, 4);
		NotificationFrame frame = new NotificationFrame();
		frame.convertFromBytes(NotificationFrame.UtilInt.byteMerger(head, reader.readByLength(length).getSpeacialData()));
		return frame;
	}
}
