package com.brilabex.common.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes bytes, or the UTF-8 bytes of a string, as standard Base64 text.
 */
public class Base64Encoder {
	private final byte[] _data;

	public Base64Encoder(byte[] data) {
		_data = data != null ? data : new byte[0];
	}

	public Base64Encoder(String data) {
		this(data != null ? data.getBytes(StandardCharsets.UTF_8) : null);
	}

	public String processString() {
		return Base64.getEncoder().encodeToString(_data);
	}
}
