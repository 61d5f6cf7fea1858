package com.brilabex.common.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Utility class that assists with streams and building streams
 */
public final class StreamUtilities {
	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private StreamUtilities() {
	}

	/**
	 * Creates a ByteArrayInputStream for the corresponding byteArray
	 * 
	 * @param byteArray
	 *            Array of bytes
	 * @return ByteArrayInputStream
	 */
	public static ByteArrayInputStream byteArrayToStream(byte[] byteArray) {
		return new ByteArrayInputStream(byteArray);
	}

	/**
	 * Wraps an integer to an array of bytes
	 * 
	 * @param i
	 *            Value to wrap
	 * @return Byte array
	 */
	public static byte[] integerToBytes(int i) {
		// ByteBuffer defaults to big-endian, so 1 becomes {0, 0, 0, 1}.
		return ByteBuffer.allocate(4).putInt(i).array();
	}

	/**
	 * Wraps a long to an array of bytes
	 * 
	 * @param l
	 *            Value to wrap
	 * @return Byte array
	 */
	public static byte[] longToBytes(long l) {
		// Eight bytes, big-endian, most significant byte first.
		return ByteBuffer.allocate(8).putLong(l).array();
	}

	/**
	 * Wraps a double to an array of bytes
	 * 
	 * @param d
	 *            Value to wrap
	 * @return Byte array
	 */
	public static byte[] doubleToBytes(double d) {
		// Eight bytes of the IEEE 754 bit pattern, big-endian.
		return ByteBuffer.allocate(8).putDouble(d).array();
	}

	/**
	 * Wraps a boolean to an array of bytes
	 * 
	 * @param b
	 *            Value to wrap
	 * @return Byte array
	 */
	public static byte[] booleanToBytes(boolean b) {
		// Always a single byte: 1 for true, 0 for false.
		if (b)
			return ByteBuffer.allocate(1).put((byte) 1).array();
		else
			return ByteBuffer.allocate(1).put((byte) 0).array();
	}

	/**
	 * Wraps a string to an array of bytes
	 * 
	 * @param s
	 *            Value to wrap
	 * @return Byte array
	 */
	public static byte[] stringToBytes(String s) {
		// Uses the platform default charset, the same one readStreamToString decodes with.
		return s.getBytes();
	}

	/**
	 * Reads an InputStream into a ByteArray.
	 * 
	 * @param inputStream
	 *            InputStream to read
	 * @return Byte array
	 * @throws Exception
	 */
	public static byte[] readStreamToByteArray(InputStream inputStream) throws Exception {
		byte[] stringBytes = new byte[0];
		byte[] bAppend = new byte[65536];
		// Each read may fill less than the 64 KiB buffer, so only intBytes are appended. The
		// stream is left open for the caller to close.
		int intBytes = 0;

		while ((intBytes = inputStream.read(bAppend)) != -1) {
			stringBytes = appendArray(stringBytes, bAppend, intBytes);
		}

		return stringBytes;
	}

	/**
	 * Reads a InputStream into a String
	 * 
	 * @param inputStream
	 *            InputStream to read
	 * @return String
	 * @throws Exception
	 */
	public static String readStreamToString(InputStream inputStream) throws Exception {
		byte[] b = readStreamToByteArray(inputStream);
		// Decodes with the platform default charset, not UTF-8.
		return new String(b);
	}

	/*
	 * Accepts a provided byte[] and appends the first intBytes bytes of arrayToAppend to it.
	 */
	protected static byte[] appendArray(byte[] originalArray, byte[] arrayToAppend, int intBytes) {

		// intBytes must not exceed arrayToAppend.length. The accumulated bytes are copied into a
		// fresh array on every call.
		byte[] temp = new byte[originalArray.length + intBytes];
		System.arraycopy(originalArray, 0, temp, 0, originalArray.length);
		System.arraycopy(arrayToAppend, 0, temp, originalArray.length, intBytes);

		return temp;
	}
}
