/*
 * Wraps a byte array as the BLOB primitive type and converts it between forms. Strings, JSON, XML
 * text nodes and the serialized value all use Base64 text, and binary streams use a
 * length-prefixed byte sequence. Values come in through the constructors, convertFromObject and
 * readFromStream. They go out through getStringValue, convertToXML, writeToGenerator and
 * writeToStream.
 */
package com.brilabex.types.primitives;

import com.fasterxml.jackson.core.JsonGenerator;
import com.brilabex.common.utils.Base64Decoder;
import com.brilabex.common.utils.Base64Encoder;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.types.BaseTypes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class BlobPrimitive implements IPrimitiveType<BlobPrimitive, byte[]>, Cloneable{
	 // #region Data Members

    private byte[] _content = new byte[0];

    // #endregion

    // #region Ctor/Dtor

    public BlobPrimitive(){}

    public BlobPrimitive(ByteArrayInputStream byteStream)
    {
    	try
    	{
    		// For a ByteArrayInputStream, available() is the count of unread bytes, so the array
    		// is sized to take the rest of the stream in one read. On an IOException the blob
    		// falls back to empty.
    		_content = new byte[byteStream.available()];
    		byteStream.read(_content);
    	}
    	catch(IOException ce)
    	{
    		this._content = new byte[0];
    		ce.printStackTrace();
    	}
    }

    public BlobPrimitive(String encodedData)
    {
        try
        {
        	// Any decoding failure is reported to the caller as an IllegalArgumentException.
        	_content = (new Base64Decoder(encodedData)).processBytes();
        }
        catch (Exception ex)
        {
        	throw new IllegalArgumentException("Blob data is not valid Base64", ex);
        }
    }

    public BlobPrimitive(byte[] bytes)
    {
    	// Keeps the caller's array itself rather than a copy, so later changes to that array show
    	// up in this blob. getValue hands out the same array, and only clone copies it.
    	_content = bytes;
    }

    // #endregion

    // #region Properties Methods

    @Override
    public BaseTypes getBaseType()
    {
        return BaseTypes.BLOB;
    }

	@Override
    public byte[] getValue()
    {
        return _content;
    }
    @Override
    public void setValue(byte[] value)
    {
    	_content = value;
    }

    @Override
    public Object getSerializedValue()
    {
        return getStringValue();
    }

    @Override
    public Object getJSONSerializedValue()
    {
        return getStringValue();
    }

	@Override
	public void writeToGenerator(JsonGenerator generator) throws Exception {
		generator.writeString(this.getStringValue());
	}

    @Override
    public int compareTo(Object value)
    {
        // Orders blobs by byte length, then by their bytes. Returns -1 for any other argument.
        byte[] other;
        if (value instanceof BlobPrimitive) other = ((BlobPrimitive)value).getValue();
        else if (value instanceof byte[]) other = (byte[])value;
        else return -1;
        return compareBytes(_content, other);
    }

    static int compareBytes(byte[] a, byte[] b)
    {
        // Length decides first, so [9] sorts before [0,0]. Equal lengths fall to a bytewise
        // comparison on Java's signed bytes, where 0x80 (-128) sorts before 0x7F.
        if (a.length != b.length) return a.length < b.length ? -1 : 1;
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) return a[i] < b[i] ? -1 : 1;
        }
        return 0;
    }

	@Override
	public int compare(BlobPrimitive v1, BlobPrimitive v2) {
		// Looks only at lengths, so [1] and [2] compare as equal here even though compareTo orders
		// them.
		return (new Integer(v1.getValue().length)).compareTo(new Integer(v2.getValue().length));
	}

    // #endregion

    // #region Methods

    public static BlobPrimitive convertFromObject(Object data) throws Exception
    {
        if (data instanceof byte[]) return new BlobPrimitive((byte[])data);
        if (data instanceof String) return new BlobPrimitive((String)data);
        if (data instanceof Document) return convertFromXML(((Document)data).getDocumentElement());
        BaseTypes.generateConversionException(data, BaseTypes.BLOB);
        // Reached only if generateConversionException returns instead of throwing.
        return null;
    }

    @Override
    public BlobPrimitive clone() {
        return new BlobPrimitive(Arrays.copyOf(_content, _content.length));
    }

    public static BlobPrimitive convertFromXML(Element content)
    {
        return new BlobPrimitive(XMLUtilities.getNodeValue(content));
    }

    @Override
    public String getStringValue()
    {
        return (new Base64Encoder(_content)).processString();
    }

    @Override
    public Node convertToXML(Element parent) {
        return parent.getOwnerDocument().createTextNode(this.getStringValue());
    }

    // #endregion

    // #region Stream Methods

    public static BlobPrimitive readFromStream(EnhancedDataInputStream dis) throws Exception
    {
    	int byteCount = dis.readInt();
    	byte[] content = readBytes(dis, byteCount);
    	return new BlobPrimitive(content);
    }

    private static byte[] readBytes(EnhancedDataInputStream dis, int byteCount) throws Exception
    {
    	if (byteCount < 0) {
    		throw new IOException("Invalid byte count: " + byteCount);
    	}
    	int remaining = byteCount;
    	// Reads in pieces of at most 8192 bytes into a growing buffer, so memory follows the bytes
    	// actually read rather than the declared count. A count of 20000 reads 8192, 8192 and then
    	// a final 3616-byte piece. A count of 0 skips the loop and yields an empty array.
    	byte[] chunk = new byte[Math.min(remaining, 8192)];
    	ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
    	while (remaining > 0) {
    		if (remaining < chunk.length) {
    			chunk = new byte[remaining];
    		}
    		dis.readFully(chunk);
    		buffer.write(chunk, 0, chunk.length);
    		remaining -= chunk.length;
    	}
    	return buffer.toByteArray();
    }

    @Override
    public void writeToStream(EnhancedDataOutputStream dos) throws Exception
    {
    	int byteCount = getValue().length;
        // The count is written first so readFromStream knows how many bytes follow.
        dos.writeInt(byteCount);
        dos.write(getValue());
    }

    // #endregion
}
