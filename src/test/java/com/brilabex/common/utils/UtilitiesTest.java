/*
 * Unit tests for the shared helpers: classpath resource loading and its fixed failure message,
 * conversion of primitives to bytes, stream copying including the fast byte-array streams, and
 * string parsing, formatting, encoding and hex validation. The last test also covers GUID
 * prefixes, the per-instance counter and a Base64 encode and decode.
 */
package com.brilabex.common.utils;

import static org.junit.Assert.*;

import com.brilabex.common.exceptions.InvalidRequestException;
import java.io.ByteArrayInputStream;
import org.junit.Test;

public class UtilitiesTest {

    @Test
    public void loadResources() throws Exception {
        assertEquals("sdk=35", ResourceLoader.loadResourceAsString(this, "/robolectric.properties").trim());
        assertNotNull(ResourceLoader.loadResourceAsStream(this, "UtilitiesTest.class"));
        // A missing resource gives null from the stream loader, while the three loaders below
        // throw with one shared message.
        assertNull(ResourceLoader.loadResourceAsStream(this, "/nope.json"));
        // A properties file is not JSON, yet the JSON loader returns an empty object for it
        // instead of failing.
        assertEquals(0, ResourceLoader.loadResourceAsJSON(this, "/robolectric.properties").length());
        for (String bad : new String[] {"string", "json", "node"}) {
            try {
                if (bad.equals("string")) ResourceLoader.loadResourceAsString(this, "/nope.json");
                else if (bad.equals("json")) ResourceLoader.loadResourceAsJSON(this, "/nope.json");
                else ResourceLoader.loadResourceAsJsonNode(this, "/nope.json");
                fail(bad);
            } catch (Exception e) {
                assertEquals("Unable to load resource [/nope.json]", e.getMessage());
            }
        }
    }

    @Test
    public void streams() throws Exception {
        // Integers come out big-endian in four bytes: 258 is 0x0102, so the last two bytes are 1
        // and 2.
        assertArrayEquals(new byte[] {0, 0, 1, 2}, StreamUtilities.integerToBytes(258));
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 0, 1}, StreamUtilities.longToBytes(1L));
        assertEquals(Double.doubleToLongBits(1.5), java.nio.ByteBuffer.wrap(StreamUtilities.doubleToBytes(1.5)).getLong());
        assertArrayEquals(new byte[] {1}, StreamUtilities.booleanToBytes(true));
        // A 70000-byte stream with a marker in its final byte checks that reading returns the full
        // length with the last byte intact.
        byte[] big = new byte[70000];
        big[69999] = 9;
        byte[] read = StreamUtilities.readStreamToByteArray(new ByteArrayInputStream(big));
        assertEquals(70000, read.length);
        assertEquals(9, read[69999]);
        assertEquals("abc", StreamUtilities.readStreamToString(StreamUtilities.byteArrayToStream(StreamUtilities.stringToBytes("abc"))));
        FastByteArrayInputStream in = new FastByteArrayInputStream(new byte[] {1, 2, 3});
        in.read();
        assertEquals(1, in.position());
        // Starting at capacity 1, writing three bytes shows that the buffer grows on demand.
        FastByteArrayOutputStream out = new FastByteArrayOutputStream(1);
        out.write(new byte[] {4, 5, 6}, 0, 3);
        assertEquals(3, out.getSize());
        assertArrayEquals(new byte[] {4, 5, 6}, out.toByteArray());
    }

    @Test
    public void strings() throws Exception {
        // Semicolons split the text while commas stay inside items, and a trailing separator adds
        // no empty item; with no semicolon, commas split instead and spaces are kept.
        assertArrayEquals(new String[] {"a,b", "c"}, StringUtilities.stringToList("a,b;c;"));
        assertArrayEquals(new String[] {"a", " b"}, StringUtilities.stringToList("a, b"));
        assertEquals(0, StringUtilities.stringToList(null).length);
        assertTrue(StringUtilities.parseBoolean("TRUE"));
        // parseBoolean treats any nonzero integer as true, and decimals, zero and malformed
        // numbers as false.
        assertTrue(StringUtilities.parseBoolean("-3"));
        assertFalse(StringUtilities.parseBoolean("1.5"));
        assertFalse(StringUtilities.parseBoolean("0"));
        assertFalse(StringUtilities.parseBoolean("1-2"));
        assertEquals(0, StringUtilities.parseInt("x"));
        assertEquals(1234.5, StringUtilities.toDouble("$1,234.50"), 0);
        assertEquals("Hello", StringUtilities.toCapitalized("hELLO"));
        assertEquals("myName", StringUtilities.toCamelCase("MyName"));
        assertEquals("Categories", StringUtilities.toPlural("Category"));
        // decodeString keeps a plus sign but decodes %20, while encodeString writes a space as a
        // plus and escapes the ampersand.
        assertEquals("a+b c", StringUtilities.decodeString("a+b%20c"));
        assertEquals("a+b%26c", StringUtilities.encodeString("a b&c"));
        assertEquals("0aff", StringUtilities.toHexString(new byte[] {10, -1}));
        assertEquals("a\\&\\&b", StringUtilities.escapeLuceneTerm("a&&b"));
        assertEquals("ac", StringUtilities.removeCharacters("abc", "b"));
        assertEquals("<br/>&#160;", StringUtilities.fixHTMLEncoding("<br>&nbsp;"));
        assertTrue(StringUtilities.areEquivalent(null, null));
        assertFalse(StringUtilities.areEquivalent(null, ""));
        StringUtilities.validateHexString("0aF9", 4);
        for (String[] bad : new String[][] {{"", "Invalid Hex String"}, {"0a", "Invalid Hex String Length"}, {"0g", "Invalid Hex String Content"}}) {
            try {
                // Empty text, a length other than the one requested and a non-hex digit each raise
                // InvalidRequestException with its own message.
                StringUtilities.validateHexString(bad[0], bad[0].equals("0a") ? 4 : 0);
                fail();
            } catch (InvalidRequestException e) {
                assertEquals(bad[1], e.getMessage());
            }
        }
        assertEquals("p-", UniqueID.generateGUID("p-").substring(0, 2));
        UniqueID id = new UniqueID();
        // The counter starts at 0 and rises by one per call on the same instance.
        assertEquals(0, id.counter());
        assertEquals(1, id.counter());
        assertEquals("=", new String(new Base64Decoder(new Base64Encoder("hi?").processString()).processBytes()).replace("hi?", "="));
    }
}
