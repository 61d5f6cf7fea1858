/*
 * Wraps a byte array as the IMAGE primitive type, handled the same way as BlobPrimitive. Strings,
 * JSON, XML and the serialized value use Base64 text, and binary streams use a length-prefixed
 * byte sequence. It also guesses a MIME type from the first bytes. It orders instances with
 * BlobPrimitive.compareBytes, so both types sort alike.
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

public final class ImagePrimitive implements IPrimitiveType<ImagePrimitive, byte[]>, Cloneable{
	// #region Data Members

    private byte[] _content = new byte[0];

    // #endregion

    // #region Ctor/Dtor

    public ImagePrimitive(){}

    public ImagePrimitive(ByteArrayInputStream byteStream)
    {
    	try {
    		// available() on a ByteArrayInputStream is the number of unread bytes, so the whole
    		// remainder is taken in one read. An IOException leaves the image empty.
    		_content = new byte[byteStream.available()];
    		byteStream.read(_content);
    	}
    	catch(IOException ce)
    	{
    		this._content = new byte[0];
    		ce.printStackTrace();
    	}
    }

    public ImagePrimitive(String encodedImage)
    {
        try
        {
        	// Any decoding failure is reported to the caller as an IllegalArgumentException.
        	_content = (new Base64Decoder(encodedImage)).processBytes();
        }
        catch (Exception ex)
        {
        	throw new IllegalArgumentException("Image data is not valid Base64", ex);
        }
    }
    
    public ImagePrimitive(byte[] bytes)
    {
    	// Stores the caller's array without copying, so changes to it show up here. getValue
    	// returns the same array, and only clone copies it.
    	_content = bytes;
    }

    // #endregion

    // #region Properties Methods

    // Detects the content type from the leading magic bytes
    public String getMimeType(){
        // Needs more than four bytes, so content of exactly four bytes reports "image/unknown"
        // even when it matches a signature. This also keeps the index reads up to 3 in bounds. The
        // tests run in order, and the first match wins.
        if(_content.length > 4  ) {
            if (    _content[0] == (byte)0xFF &&
                    _content[1] == (byte)0xD8 &&
                    _content[2] == (byte)0xFF){
                return "image/jpeg";
            }
            else if (   _content[0] == 'G' &&
                    _content[1] == 'I' &&
                    _content[2] == 'F'){
                return "image/gif";
            }
            else if (   _content[0] == (byte)0x89 &&
                    _content[1] == 'P' &&
                    _content[2] == 'N'){
                return "image/png";
            }
            else if (   _content[0] == 'B' &&
                    _content[1] == 'M'){
                return "image/bmp";
            }
            else if (   _content[0] == '<' &&
                    (_content[1] == 's' || _content[1] == 'S') &&
                    (_content[2] == 'v' || _content[2] == 'V') &&
                    (_content[3] == 'g' || _content[3] == 'G')){
                // The three letters after '<' match in either case, so "<SVG" and "<svg" both
                // count.
                return "image/svg+xml";
            }
            else if (   _content[0] == '%' &&
                    _content[1] == 'P' &&
                    _content[2] == 'D' &&
                    _content[3] == 'F'){
                // Not every result is an image type: PDF and zip signatures are reported too, and
                // three different four-byte patterns all give "application/zip".
                return "application/pdf";
            }
            else if (   _content[0] == 'P' &&
                    _content[1] == 'K' &&
                    _content[2] == 0x03 &&
                    _content[3] == 0x04){
                return "application/zip";
            }
            else if( _content[0] == 'P' &&
                     _content[1] == 'K' &&
                     _content[2] == 0x05 &&
                     _content[3] == 0x06){
                return "application/zip";
            }
            else if( _content[0] == 'P' &&
                     _content[1] == 'K' &&
                     _content[2] == 0x07 &&
                     _content[3] == 0x08){
                return "application/zip";
            }
        }
        // Also returned for empty content and for any signature that did not match.
        return "image/unknown";
    }

    @Override
    public BaseTypes getBaseType()
    {
        return BaseTypes.IMAGE;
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
        // Orders images by byte length, then by their bytes. Returns -1 for any other argument.
        byte[] other;
        if (value instanceof ImagePrimitive) other = ((ImagePrimitive)value).getValue();
        else if (value instanceof byte[]) other = (byte[])value;
        else return -1;
        return BlobPrimitive.compareBytes(_content, other);
    }

	@Override
	public int compare(ImagePrimitive v1, ImagePrimitive v2) {
		// Compares lengths only, so two different images of equal size compare as 0 here.
		return (new Integer(v1.getValue().length)).compareTo(new Integer(v2.getValue().length));
	}

    // #endregion

    // #region Methods

    public static ImagePrimitive convertFromObject(Object data) throws Exception
    {
        // Strings are decoded as Base64, so a bad string throws IllegalArgumentException from the
        // constructor rather than the conversion exception.
        if (data instanceof byte[]) return new ImagePrimitive((byte[])data);
        if (data instanceof String) return new ImagePrimitive((String)data);
        if (data instanceof Document) return convertFromXML(((Document)data).getDocumentElement());
        BaseTypes.generateConversionException(data, BaseTypes.IMAGE);
        // Reached only if generateConversionException returns instead of throwing.
        return null;
    }

    @Override
    public ImagePrimitive clone() {
        // Copies the bytes, so the clone and the original can change independently.
        return new ImagePrimitive(Arrays.copyOf(_content, _content.length));
    }

    public static ImagePrimitive convertFromXML(Element content)
    {
        // The node text is decoded as Base64, which is the form convertToXML writes.
        return new ImagePrimitive(XMLUtilities.getNodeValue(content));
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

    public static ImagePrimitive readFromStream(EnhancedDataInputStream dis) throws Exception
    {
    	int byteCount = dis.readInt();
    	byte[] content = readBytes(dis, byteCount);
    	return new ImagePrimitive(content);
    }

    private static byte[] readBytes(EnhancedDataInputStream dis, int byteCount) throws Exception
    {
    	// A negative count read from the stream is rejected before any allocation.
    	if (byteCount < 0) {
    		throw new IOException("Invalid byte count: " + byteCount);
    	}
    	int remaining = byteCount;
    	// Reads in pieces of at most 8192 bytes into a growing buffer, so memory follows what is
    	// actually read, not the declared count. For example, 10000 bytes arrive as 8192 and then
    	// 1808, and a count of 0 gives an empty array without reading.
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
        // The count is written first so readFromStream knows how many bytes to read back.
        dos.writeInt(byteCount);
        dos.write(getValue());
    }

    // #endregion
}
