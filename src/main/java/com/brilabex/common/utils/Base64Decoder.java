package com.brilabex.common.utils;

import java.util.Base64;

/**
 * Decodes standard Base64 text; line breaks and other whitespace are ignored.
 */
public class Base64Decoder {
	private final String _data;

	public Base64Decoder(String data) {
		_data = data;
	}

	public byte[] processBytes() throws Exception {
		return Base64.getMimeDecoder().decode(_data == null ? "" : _data);
	}
}
