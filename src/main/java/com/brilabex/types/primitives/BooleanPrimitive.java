/*
 * Wraps a Boolean as the BOOLEAN primitive type. convertFromObject and convertFromXML build an
 * instance from booleans, text, numbers or XML. The writers emit it as a JSON boolean, an XML text
 * node, its toString text or a stream boolean. The no-argument constructor leaves the value null,
 * so getStringValue, writeToGenerator, writeToStream, clone and both comparisons need setValue
 * called first.
 */
package com.brilabex.types.primitives;

import com.fasterxml.jackson.core.JsonGenerator;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.StringUtilities;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.types.BaseTypes;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class BooleanPrimitive implements IPrimitiveType<BooleanPrimitive, Boolean>, Cloneable{

	///////////////////////////////////////////////////////////////////////////
    // DATA MEMBERS
    ///////////////////////////////////////////////////////////////////////////

    private Boolean _value;

    ///////////////////////////////////////////////////////////////////////////
	// CONSTRUCTOR/DESTRUCTOR METHODS
	///////////////////////////////////////////////////////////////////////////

    public BooleanPrimitive(){}
    public BooleanPrimitive(Boolean value)
    {
        setValue(value);
    }

    ///////////////////////////////////////////////////////////////////////////
    // PROPERTY METHODS
    ///////////////////////////////////////////////////////////////////////////

	@Override
    public Boolean getValue()
    {
        return _value;
    }
    @Override
    public void setValue(Boolean value)
    {
    	_value = (Boolean)value;
    }
    @Override
    public Object getSerializedValue()
    {
        return _value;
    }
    
	@Override
	public void writeToGenerator(JsonGenerator generator) throws Exception
	{
		generator.writeBoolean(this.getValue());
	}

    @Override
    public Object getJSONSerializedValue()
    {
        return getSerializedValue();
    }

    @Override
    public String getStringValue()
    {
        return _value.toString();
    }

    @Override
    public int compare(BooleanPrimitive v1, BooleanPrimitive v2) {
    	// Uses Boolean's natural order, where false comes before true.
    	return v1.getValue().compareTo(v2.getValue());
    }
    @Override
    public int compareTo(Object value)
    {
        // Expects a raw Boolean; passing a BooleanPrimitive fails the cast with a
        // ClassCastException.
        return getValue().compareTo((Boolean)value);
    }

    @Override
    public BaseTypes getBaseType()
    {
        return BaseTypes.BOOLEAN;
    }

    ///////////////////////////////////////////////////////////////////////////
    // PUBLIC/PRIVATE METHODS
    ///////////////////////////////////////////////////////////////////////////

    public static BooleanPrimitive convertFromObject(Object data) throws Exception
    {
        if (data instanceof Boolean)
        {
            return new BooleanPrimitive((Boolean)data);
        }
        if (data instanceof String)
        {
            // Text goes through StringUtilities.parseBoolean, which decides which spellings are
            // accepted.
            return new BooleanPrimitive(StringUtilities.parseBoolean((String)data));
        }
        // Every numeric type maps zero to false and anything else to true, so -1 and 0.5 both
        // become true. For Float and Double, -0.0 equals 0 and gives false, while NaN is not equal
        // to 0 and gives true.
        if (data instanceof Integer)
        {
            return new BooleanPrimitive(((Integer)data).intValue() == 0 ? false : true);
        }
        if (data instanceof Long)
        {
            return new BooleanPrimitive(((Long)data).longValue() == 0 ? false : true);
        }
        if (data instanceof Float)
        {
            return new BooleanPrimitive(((Float)data).floatValue() == 0 ? false : true);
        }
        if (data instanceof Double)
        {
            return new BooleanPrimitive(((Double)data).doubleValue() == 0 ? false : true);
        }
        if (data instanceof Document)
        {
            // A whole XML document is read from its root element's text, the same path
            // convertFromXML takes.
            return convertFromXML(((Document)data).getDocumentElement());
        }
        // Reached for types not listed above, such as Short or Byte. The return of null follows
        // only if generateConversionException returns instead of throwing.
        BaseTypes.generateConversionException(data, BaseTypes.BOOLEAN);
        return null;
    }

    @Override
    public BooleanPrimitive clone() {
        BooleanPrimitive object = new BooleanPrimitive();
        // Copies the wrapped value into a new Boolean, so a null value throws here.
        object.setValue(new Boolean(_value.booleanValue()));
        return object;
    }

    public static BooleanPrimitive convertFromXML(Element content)
    {
        return new BooleanPrimitive(StringUtilities.parseBoolean(XMLUtilities.getNodeValue(content)));
    }

    @Override
    public Node convertToXML(Element parent)
    {
        return parent.getOwnerDocument().createTextNode(this.getStringValue());
    }

    ///////////////////////////////////////////////////////////////////////////
	// STREAM METHODS
	///////////////////////////////////////////////////////////////////////////

    public static BooleanPrimitive readFromStream(EnhancedDataInputStream dis) throws Exception
    {
        // Reads one boolean, matching the single boolean written by writeToStream.
        return new BooleanPrimitive(dis.readBoolean());
    }

    @Override
    public void writeToStream(EnhancedDataOutputStream dos) throws Exception
    {
        dos.writeBoolean(this.getValue());
    }
}
