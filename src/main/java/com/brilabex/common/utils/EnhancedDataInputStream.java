package com.brilabex.common.utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * DataInputStream that also reads the strings written by EnhancedDataOutputStream.writeUTF8.
 */
public class EnhancedDataInputStream extends DataInputStream {

	public EnhancedDataInputStream(InputStream in) {
		super(in);
	}

	/**
	 * Reads a 4-byte big-endian byte count (-1 for null) followed by that many UTF-8 bytes.
	 */
	public String readUTF8() throws IOException {
		int length = readInt();
		if (length < 0)
			return null;
		byte[] bytes = new byte[length];
		readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
