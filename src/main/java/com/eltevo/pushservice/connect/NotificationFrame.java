/*
 * convert2Bytes and convertFromBytes are inverses over the byte layout in the class comment, and
 * both lean on UtilInt. Writing puts the set fields into JSON and prepends the command and the
 * length with its lowest byte first. Reading reverses the four length bytes so that the big-endian
 * byteToInt can read them, then decodes exactly that many body bytes. A frame built by one side
 * can therefore be rebuilt by the other with the same field values.
 */
package com.eltevo.pushservice.connect;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One push frame: [command][4-byte little-endian body length][body], the body being the UTF-8
 * JSON of the fields that are set (strings when not null, id when not 0).
 */
public class NotificationFrame {

	private byte command;
	private int id;
	private String deviceToken;
	private String machineUUIDCollection;
	private String appCode;
	private String payLoad;

	public byte[] convert2Bytes() throws IOException {
		JSONObject json = new JSONObject();
		try {
			if (id != 0) {
				json.put("id", id);
			}
			json.put("deviceToken", deviceToken);
			json.put("machineUUIDCollection", machineUUIDCollection);
			json.put("appCode", appCode);
			json.put("payLoad", payLoad);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		// The length counts UTF-8 bytes, not characters, so any non-ASCII text makes the body
		// longer than the string.
		byte[] body = json.toString().getBytes("UTF-8");
		int length = body.length;
		// Each byte cast keeps the low 8 bits of a shift; for example, length 300 (0x12C) is
		// written as 0x2C, 0x01, 0x00, 0x00.
		byte[] head = new byte[] { command, (byte) length, (byte) (length >> 8),
				(byte) (length >> 16), (byte) (length >> 24) };
		return UtilInt.byteMerger(head, body);
	}

	/**
	 * Reads command, length and body as convert2Bytes lays them out.
	 */
	public void convertFromBytes(byte[] bytes) throws IOException {
		command = bytes[0];
		// Reversing bytes 1 to 4 turns little-endian into big-endian: 2C 01 00 00 becomes 00 00 01
		// 2C, which byteToInt reads as 300.
		int length = UtilInt.byteToInt(
				UtilInt.invertArray(Arrays.copyOfRange(bytes, 1, 5)), 0, 4);
		try {
			// Only the declared length is decoded, so bytes after position 5 + length are ignored;
			// an array shorter than that throws.
			JSONObject json = new JSONObject(new String(bytes, 5, length, "UTF-8"));
			// Absent keys fall back to 0 or null, which is exactly what convert2Bytes leaves out,
			// so unset fields survive a round trip.
			id = json.optInt("id", 0);
			deviceToken = json.optString("deviceToken", null);
			machineUUIDCollection = json.optString("machineUUIDCollection", null);
			appCode = json.optString("appCode", null);
			payLoad = json.optString("payLoad", null);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	public byte getCommand() {
		return command;
	}

	public void setCommand(byte command) {
		this.command = command;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public String getMachineUUIDCollection() {
		return machineUUIDCollection;
	}

	public void setMachineUUIDCollection(String machineUUIDCollection) {
		this.machineUUIDCollection = machineUUIDCollection;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public String getPayLoad() {
		return payLoad;
	}

	public void setPayLoad(String payLoad) {
		this.payLoad = payLoad;
	}

	public static class UtilInt {

		/**
		 * Returns a new array holding first followed by second; neither input is changed.
		 */
		public static byte[] byteMerger(byte[] first, byte[] second) {
			byte[] merged = new byte[first.length + second.length];
			System.arraycopy(first, 0, merged, 0, first.length);
			System.arraycopy(second, 0, merged, first.length, second.length);
			return merged;
		}

		/**
		 * Returns a reversed copy; the input array is left as it was.
		 */
		public static byte[] invertArray(byte[] bytes) {
			byte[] inverted = new byte[bytes.length];
			for (int i = 0; i < bytes.length; i++) {
				inverted[i] = bytes[bytes.length - 1 - i];
			}
			return inverted;
		}

		/**
		 * Big-endian: the first byte is the most significant.
		 */
		public static int byteToInt(byte[] bytes, int offset, int length) {
			// Each step shifts left by one byte and masks the next byte to 0 to 255, so a negative
			// byte does not sign-extend; four bytes fill the int, and any further bytes would push
			// out the oldest.
			int value = 0;
			for (int i = offset; i < offset + length; i++) {
				value = (value << 8) | (bytes[i] & 0xff);
			}
			return value;
		}
	}
}
