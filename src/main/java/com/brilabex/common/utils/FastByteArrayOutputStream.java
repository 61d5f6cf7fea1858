package com.brilabex.common.utils;

import java.io.OutputStream;
import java.util.Arrays;

/**
 * Unsynchronized growing byte array output stream whose backing buffer can be read without a copy.
 */
public class FastByteArrayOutputStream extends OutputStream {
	private byte[] _buf;
	private int _size = 0;

	public FastByteArrayOutputStream() {
		this(1024);
	}

	public FastByteArrayOutputStream(int initialSize) {
		_buf = new byte[Math.max(initialSize, 16)];
	}

	private void ensure(int extra) {
		if (_size + extra > _buf.length)
			_buf = Arrays.copyOf(_buf, Math.max(_buf.length * 2, _size + extra));
	}

	@Override
	public void write(int b) {
		ensure(1);
		_buf[_size++] = (byte) b;
	}

	@Override
	public void write(byte[] b, int off, int len) {
		ensure(len);
		System.arraycopy(b, off, _buf, _size, len);
		_size += len;
	}

	/** The backing buffer; only the first getSize() bytes are valid. */
	public byte[] getByteArray() {
		return _buf;
	}

	public int getSize() {
		return _size;
	}

	public byte[] toByteArray() {
		return Arrays.copyOf(_buf, _size);
	}

	public void reset() {
		_size = 0;
	}
}
