package com.brilabex.common.utils;

import java.io.InputStream;

/**
 * Unsynchronized input stream over a byte array that tells how far it has read.
 */
public class FastByteArrayInputStream extends InputStream {
	private final byte[] _buf;
	private int _pos = 0;
	private int _mark = 0;

	public FastByteArrayInputStream(byte[] buf) {
		_buf = buf;
	}

	/** The number of bytes consumed so far. */
	public int position() {
		return _pos;
	}

	@Override
	public int read() {
		return _pos < _buf.length ? (_buf[_pos++] & 0xff) : -1;
	}

	@Override
	public int read(byte[] b, int off, int len) {
		if (_pos >= _buf.length)
			return len == 0 ? 0 : -1;
		int n = Math.min(len, _buf.length - _pos);
		System.arraycopy(_buf, _pos, b, off, n);
		_pos += n;
		return n;
	}

	@Override
	public long skip(long n) {
		long k = Math.max(0, Math.min(n, _buf.length - _pos));
		_pos += (int) k;
		return k;
	}

	@Override
	public int available() {
		return _buf.length - _pos;
	}

	@Override
	public boolean markSupported() {
		return true;
	}

	@Override
	public void mark(int readLimit) {
		_mark = _pos;
	}

	@Override
	public void reset() {
		_pos = _mark;
	}
}
