/*
 * Wraps a plain string as a typed primitive and moves it unchanged between Java objects, XML CDATA
 * sections, JSON output and a UTF-8 stream. Ordering ignores case, so "abc" and "ABC" compare as
 * 0.
 */
package com.brilabex.types.primitives;

import com.fasterxml.jackson.core.JsonGenerator;
import com.brilabex.common.utils.DateUtilities;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.types.BaseTypes;

import org.joda.time.DateTime;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class StringPrimitive implements IPrimitiveType<StringPrimitive,String>, Cloneable {

    private String _value = "";

    public StringPrimitive() {
    }

    public StringPrimitive(String value) {
        setValue(value);
    }

    @Override
    public BaseTypes getBaseType() {
        return BaseTypes.STRING;
    }

    @Override
    public String getValue() {
        return _value;
    }
    
    @Override
    public String getStringValue() {
        return _value;
    }

    @Override
    public void setValue(String value) {
        // Stores the reference as given, unlike clone, which copies. A null value is accepted here
        // but makes clone throw NullPointerException.
        _value = value;
    }

    @Override
    public Object getSerializedValue() {
        return _value;
    }
    
    @Override
    public Object getJSONSerializedValue() {
        return getSerializedValue();
    }

    @Override
    public void writeToGenerator(JsonGenerator generator) throws Exception{
        generator.writeString(this.getValue());
    }
    
    @Override 
    public int compareTo(Object value) {
        return this.getValue().compareToIgnoreCase((String)value);
    }
    
    @Override
    public int compare(StringPrimitive v1, StringPrimitive v2) {
        return v1.getValue().compareToIgnoreCase(v2.getValue());
    }
    
    @Override
    public Node convertToXML(Element parent) {
        // A CDATA section keeps characters such as < and & unescaped in the XML.
        return parent.getOwnerDocument().createCDATASection(_value);
    }
    
    public static StringPrimitive convertFromObject(Object data) throws Exception {
        // DateTime values are formatted through DateUtilities. Any other non-Document object falls
        // back to its toString, which throws NullPointerException on null data.
        return (data instanceof String) ? new StringPrimitive((String)data) : 
        			(data instanceof DateTime) ? new StringPrimitive(DateUtilities.formatDateTime((DateTime)data)) : 
        				(data instanceof Document) ? convertFromXML(((Document)data).getDocumentElement()) : new StringPrimitive(data.toString());
    }
    
    @Override
    public StringPrimitive clone() {
        StringPrimitive object = new StringPrimitive();
        object.setValue(new String(this._value));
        return object;
    }

    public static StringPrimitive convertFromXML(Element content) {
        return new StringPrimitive(XMLUtilities.getNodeValue(content));
    }

    public static StringPrimitive readFromStream(EnhancedDataInputStream dis) throws Exception {
        return new StringPrimitive(dis.readUTF8());
    }

    @Override
    public void writeToStream(EnhancedDataOutputStream dos) throws Exception {
        // Pairs with readFromStream, which reads the same UTF-8 string back.
        dos.writeUTF8(this.getValue());
    }

    @Override
    public String toString() {
        return _value;
    }
}
