/*
 * Converts tunnel frame bytes to and from standard padded Base64 text through the JDK codec, and
 * turns malformed text into a checked IOException.
 */
package com.brilabex.communications.client.things.tunnels;

import java.io.IOException;

/**
 * Base64 for the tunnel's text frames.
 */
final class Base64 {
    private Base64() {
    }

    static String encodeBytes(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    static byte[] decode(String text) throws IOException {
        try {
            // The basic decoder rejects line breaks and URL-safe characters.
            return java.util.Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new IOException("Invalid Base64 data", e);
        }
    }
}
