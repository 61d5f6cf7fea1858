/*
 * Wraps a Joda DateTime as the DATETIME primitive type. The serialized value, JSON and binary
 * streams carry it as epoch milliseconds, while getStringValue and XML use DateUtilities-formatted
 * text. convertFromObject accepts date objects, numbers, strings in either form, or an XML
 * document. An instance made with the no-argument constructor holds the time at which it was
 * created, not an empty value.
 */
package com.brilabex.types.primitives;

import com.fasterxml.jackson.core.JsonGenerator;
import com.brilabex.common.utils.DateUtilities;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.StringUtilities;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.types.BaseTypes;

import java.sql.Timestamp;
import java.util.Date;

import org.joda.time.DateTime;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class DatetimePrimitive implements IPrimitiveType<DatetimePrimitive, DateTime>, Cloneable{

	///////////////////////////////////////////////////////////////////////////
    // DATA MEMBERS
    ///////////////////////////////////////////////////////////////////////////

    private DateTime _value = new DateTime();

    ///////////////////////////////////////////////////////////////////////////
	// CONSTRUCTOR/DESTRUCTOR METHODS
	///////////////////////////////////////////////////////////////////////////

    public DatetimePrimitive(){}
    public DatetimePrimitive(Long value)
    {
        // The Long is read as milliseconds since the epoch, so 0 is the start of the epoch.
        setValue(new DateTime(value));
    }
    public DatetimePrimitive(DateTime value)
    {
        setValue(value);
    }

    ///////////////////////////////////////////////////////////////////////////
    // PROPERTY METHODS
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public BaseTypes getBaseType()
    {
        return BaseTypes.DATETIME;
    }
	@Override
    public DateTime getValue()
    {
        return _value;
    }
    @Override
    public void setValue(DateTime value)
    {
        this._value = value;
    }
    
    @Override
    public void writeToGenerator(JsonGenerator generator) throws Exception
    {
    	// JSON carries epoch milliseconds as a number, the same value getSerializedValue returns.
    	generator.writeNumber(this.getValue().getMillis());
    }
    
    @Override
    public Object getSerializedValue()
    {
        return new Long(_value.getMillis());
    }

    @Override
    public Object getJSONSerializedValue()
    {
        return getSerializedValue();
    }

    @Override
    public int compareTo(Object value)
    {
        // Expects a raw DateTime, not a DatetimePrimitive; other types fail the cast.
        return getValue().compareTo((DateTime)value);
    }

    @Override
    public int compare(DatetimePrimitive v1, DatetimePrimitive v2) {
        return v1.getValue().compareTo(v2.getValue());
    }

    ///////////////////////////////////////////////////////////////////////////
    // PUBLIC/PRIVATE METHODS
    ///////////////////////////////////////////////////////////////////////////

    public static DatetimePrimitive convertFromObject(Object data) throws Exception
    {
        if (data instanceof DateTime) return new DatetimePrimitive((DateTime)data);
        if (data instanceof Date) return new DatetimePrimitive(((Date)data).getTime());
        if (data instanceof java.sql.Date) return new DatetimePrimitive(((java.sql.Date)data).getTime());
        if (data instanceof Timestamp) return new DatetimePrimitive(((Timestamp)data).getTime());
        if (data instanceof Long) return new DatetimePrimitive((Long)data);
        if (data instanceof Integer) return new DatetimePrimitive(((Integer)data).longValue());
        // Float and Double values are truncated toward zero to whole milliseconds, so 1500.9
        // becomes 1500.
        if (data instanceof Float) return new DatetimePrimitive(((Float)data).longValue());
        if (data instanceof Double) return new DatetimePrimitive(((Double)data).longValue());
        if (data instanceof String)
        {
        	// Empty text returns null instead of throwing, unlike other text that cannot be
        	// parsed.
        	if (StringUtilities.isNullOrEmpty((String)data)) return null;
            try // Try to parse as an expected datetime format
            {
            	return new DatetimePrimitive(DateUtilities.parseDateTime((String)data));
            }
            catch (Exception ex) // If that fails, parse it as a long milliseconds value
            {
                try
                {
                    // A digit string reaches this point only if DateUtilities rejects it.
                    // "86400000" would then become one day after the epoch.
                    return new DatetimePrimitive(new DateTime(Long.parseLong((String)data)));
                }
                catch (Exception ex2)
                {
                    // if that fails fall through to the conversion exception
                }
            }
        }
        // Text that neither parser accepts is not a Document, so it passes this check and ends in
        // the conversion exception.
        if (data instanceof Document) return convertFromXML(((Document)data).getDocumentElement());
        BaseTypes.generateConversionException(data, BaseTypes.DATETIME);
        // Reached only if generateConversionException returns instead of throwing.
        return null;
    }

    @Override
    public String getStringValue() {

        // The text form uses DateUtilities formatting. convertFromXML reads it back with
        // DateUtilities.parseDateTime, but unlike convertFromObject it has no milliseconds
        // fallback.
        return DateUtilities.formatDateTime(this._value);
    }

    @Override
    public DatetimePrimitive clone() {
        DatetimePrimitive object = new DatetimePrimitive();
        object.setValue(new DateTime(_value));
        return object;
    }

    public static DatetimePrimitive convertFromXML(Element content) throws Exception
    {
        return new DatetimePrimitive(DateUtilities.parseDateTime(XMLUtilities.getNodeValue(content)));
    }

    @Override
    public Node convertToXML(Element parent) {
        return parent.getOwnerDocument().createTextNode(this.getStringValue());
    }

    ///////////////////////////////////////////////////////////////////////////
	// STREAM METHODS
	///////////////////////////////////////////////////////////////////////////

    public static DatetimePrimitive readFromStream(EnhancedDataInputStream dis) throws Exception
    {
        // Reads the long millisecond count that writeToStream writes.
        return new DatetimePrimitive(dis.readLong());
    }

    @Override
    public void writeToStream(EnhancedDataOutputStream dos) throws Exception
    {
        dos.writeLong(getValue().getMillis());
    }
}
