/*
 * Runs one PasswordPrimitive value through its accessors, the static decryptor, BaseTypes
 * conversion, a byte-array round trip and an XML round trip, expecting the same text from each,
 * then checks that comparison keeps case, the default holds an empty string and null is refused.
 */
package com.brilabex.types.primitives;

import static org.junit.Assert.*;

import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.types.BaseTypes;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** SecureData is optional and absent here: every form passes the plain text through. */
public class PasswordPrimitiveTest {

    @Test
    public void passesThroughWithoutSecureData() throws Exception {
        PasswordPrimitive p = new PasswordPrimitive("s3cret");
        assertEquals("s3cret", p.getEncryptedValue());
        assertEquals("s3cret", p.getJSONSerializedValue());
        assertEquals("s3cret", PasswordPrimitive.getDecryptedValue("s3cret"));
        // Null in gives null out rather than an exception.
        assertNull(PasswordPrimitive.getDecryptedValue(null));
        assertEquals("s3cret", BaseTypes.ConvertToPrimitive("s3cret", BaseTypes.PASSWORD).getValue());
        // A non-string object is turned into its text, so the integer 42 yields "42".
        assertEquals("42", PasswordPrimitive.convertFromObject(42).getValue());
        assertEquals("s3cret", BaseTypes.ReadPrimitiveFromByteArray(BaseTypes.WritePrimitiveToByteArray(p)).getValue());
        Document doc = XMLUtilities.createDocument();
        Element e = doc.createElement("p");
        // The node returned by convertToXML has to be appended to e, because convertFromXML reads
        // the value back from e.
        e.appendChild(p.convertToXML(e));
        assertEquals("s3cret", PasswordPrimitive.convertFromXML(e).getValue());
    }

    @Test
    public void comparesPlainTextCaseSensitively() {
        PasswordPrimitive p = new PasswordPrimitive("Abc");
        assertNotEquals(0, p.compareTo("abc"));
        assertEquals(0, p.compare(p, p.clone()));
        assertEquals("", new PasswordPrimitive().getValue());
        try {
            // Unlike getDecryptedValue, the constructor throws NullPointerException for null.
            new PasswordPrimitive(null);
            fail();
        } catch (NullPointerException expected) {
        }
    }
}
