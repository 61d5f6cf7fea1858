/*
 * Lets byte arrays act as hash keys by comparing and hashing their contents. The array is held as
 * given, so changing it after it is used as a key changes its hash.
 */
package com.brilabex.types.collections;

import java.util.Arrays;

/**
 * Map key over a byte array, equal by content.
 */
public final class ByteArrayWrapper {
	private final byte[] _data;

	public ByteArrayWrapper(byte[] data) {
		_data = data;
	}

	public byte[] getData() {
		return _data;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ByteArrayWrapper && Arrays.equals(_data, ((ByteArrayWrapper) other)._data);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(_data);
	}
}
