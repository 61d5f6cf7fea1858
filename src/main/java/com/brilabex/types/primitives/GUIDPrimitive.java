/*
 * Holds a GUID as plain text under the GUID primitive type, with no check of its format. The same
 * string serves as the value, the string form, the serialized and JSON output, and the UTF-8
 * stream form. XML output wraps it in a CDATA section, and getNewGUID makes a fresh random one.
 */
package com.brilabex.types.primitives;

import com.fasterxml.jackson.core.JsonGenerator;
import com.brilabex.common.utils.DateUtilities;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.types.BaseTypes;

import java.util.UUID;

import org.joda.time.DateTime;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class GUIDPrimitive implements IPrimitiveType<GUIDPrimitive, String>, Cloneable{

	///////////////////////////////////////////////////////////////////////////
	// DATA MEMBERS
	///////////////////////////////////////////////////////////////////////////

    private String _value = "";

    ///////////////////////////////////////////////////////////////////////////
	// CONSTRUCTOR/DESTRUCTOR METHODS
	///////////////////////////////////////////////////////////////////////////

    public GUIDPrimitive(){}
    public GUIDPrimitive(String value)
    {
        setValue(value);
    }

    public static GUIDPrimitive getNewGUID()
    {
        // UUID.randomUUID gives a random type 4 UUID, and toString renders it as 36 characters in
        // hyphenated hex form.
        return new GUIDPrimitive(UUID.randomUUID().toString());
    }

    ///////////////////////////////////////////////////////////////////////////
    // PROPERTY METHODS
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public BaseTypes getBaseType()
    {
        return BaseTypes.GUID;
    }
    @Override
    public String getValue()
    {
        return _value;
    }
    @Override
    public String getStringValue()
    {
    	return _value;
    }
    @Override
    public void setValue(String value)
    {
        // Copies the text; a null value throws NullPointerException here. Together with the ""
        // default, this means an instance never holds null.
        _value = new String(value);
    }
    @Override
    public Object getSerializedValue()
    {
    	return _value;
    }
    @Override
    public Object getJSONSerializedValue()
    {
        return getSerializedValue();
    }
    
    @Override
    public void writeToGenerator(JsonGenerator generator) throws Exception
    {
    	generator.writeString(this.getValue());
    }
    
    @Override
    public int compareTo(Object value)
    {
        // Case is ignored, so "ABC" and "abc" compare as 0. The argument must be a raw String, not
        // a GUIDPrimitive.
        return getValue().compareToIgnoreCase((String)value);
    }

    @Override
    public int compare(GUIDPrimitive v1, GUIDPrimitive v2) {
        return v1.getValue().compareToIgnoreCase(v2.getValue());
    }

    ///////////////////////////////////////////////////////////////////////////
	// PUBLIC/PRIVATE METHODS
	///////////////////////////////////////////////////////////////////////////

    @Override
    public Node convertToXML(Element parent) {
        // A CDATA section keeps the text unescaped in the XML, unlike the text nodes used by the
        // other primitive types here.
        return parent.getOwnerDocument().createCDATASection(this._value);
    }

    public static GUIDPrimitive convertFromObject(Object data) throws Exception
    {
        // Never raises a conversion exception. Strings are kept as given, DateTime values become
        // formatted date text, and a Document is read from its root element. Anything else becomes
        // its toString text, such as "42" for an Integer, and a null argument throws
        // NullPointerException at that toString call.
        return data instanceof String ? new GUIDPrimitive((String)data) : (data instanceof DateTime) ? new GUIDPrimitive(DateUtilities.formatDateTime((DateTime)data)) : (data instanceof Document) ? convertFromXML(((Document)data).getDocumentElement()) : new GUIDPrimitive(data.toString());
    }

    @Override
    public GUIDPrimitive clone() {
        GUIDPrimitive object = new GUIDPrimitive();
        object.setValue(new String(_value));
        return object;
    }

    public static GUIDPrimitive convertFromXML(Element content)
    {
        return new GUIDPrimitive(XMLUtilities.getNodeValue(content));
    }

    ///////////////////////////////////////////////////////////////////////////
	// STREAM METHODS
	///////////////////////////////////////////////////////////////////////////

    public static GUIDPrimitive readFromStream(EnhancedDataInputStream dis) throws Exception
    {
        // Reads the string that writeToStream writes with writeUTF8.
        return new GUIDPrimitive(dis.readUTF8());
    }

    @Override
    public void writeToStream(EnhancedDataOutputStream dos) throws Exception
    {
        dos.writeUTF8(getValue());
    }
}
