package com.brilabex.common.utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * DataOutputStream that also writes strings of any length as UTF-8.
 */
public class EnhancedDataOutputStream extends DataOutputStream {

	public EnhancedDataOutputStream(OutputStream out) {
		super(out);
	}

	/**
	 * Writes a 4-byte big-endian byte count (-1 for null) followed by the UTF-8 bytes.
	 */
	public void writeUTF8(String value) throws IOException {
		if (value == null) {
			writeInt(-1);
			return;
		}
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		writeInt(bytes.length);
		write(bytes);
	}
}
