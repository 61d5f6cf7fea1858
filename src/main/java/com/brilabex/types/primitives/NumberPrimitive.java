/*
 * Wraps a single double-precision number as a typed primitive and converts it between Java
 * objects, XML text nodes, JSON output and a binary stream. Values enter through the constructors,
 * setValue or the static converters. Every outward path reads the one stored Double, so a value
 * written by writeToStream is read back unchanged by readFromStream. A fresh instance holds NaN
 * until a value is set.
 */
package com.brilabex.types.primitives;

import com.fasterxml.jackson.core.JsonGenerator;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.types.BaseTypes;

import java.math.BigDecimal;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class NumberPrimitive implements IPrimitiveType<NumberPrimitive,Double>, Cloneable {
	
    /**
     * Starts as NaN, so a default instance serializes to JSON as null until setValue is called.
     */
    private Double _value = Double.NaN;

    public NumberPrimitive() {
    }

    public NumberPrimitive(Double value) {
        setValue(value);
    }

    public NumberPrimitive(Integer value) {
        // Widens the Integer to double; a null argument throws NullPointerException when
        // doubleValue is called.
        setValue(value.doubleValue());
    }

    public NumberPrimitive(Long value) {
        setValue(value.doubleValue());
    }

    @Override
    public BaseTypes getBaseType() {
        return BaseTypes.NUMBER;
    }

    @Override
    public Double getValue() {
        return _value;
    }

    @Override
    public void setValue(Double value) {
        _value = value;
    }

    @Override
    public Object getSerializedValue() {
        return _value;
    }

    @Override
    public Object getJSONSerializedValue() {
        /* NaN and infinite values are serialized as null */
        return !_value.isInfinite() && ! _value.isNaN() ? getSerializedValue() : null;
    }

    @Override
    public void writeToGenerator(JsonGenerator generator) throws Exception{
        generator.writeNumber(this.getValue());
    }
    
    @Override 
    public int compareTo(Object value) {
        // Uses Double.compareTo, so NaN sorts above every other value and -0.0 sorts below 0.0;
        // the argument must be a Double or the cast fails.
        return this.getValue().compareTo((Double)value);
    }
    
    @Override
    public int compare(NumberPrimitive v1, NumberPrimitive v2) {
        return v1.getValue().compareTo(v2.getValue());
    }
    
    /**
     * Chooses a branch by the runtime type of data: for example, Boolean true becomes 1.0 and
     * false becomes 0.0, and a Document is read from its root element's text.
     */
    public static NumberPrimitive convertFromObject(Object data)throws Exception {
        NumberPrimitive prim;
    	if(data instanceof Double) {
            prim = new NumberPrimitive((Double) data);
        } else if (data instanceof Boolean) {
            prim = new NumberPrimitive((Boolean) data ? 1 : 0);
        } else if (data instanceof Long) {
            prim = new NumberPrimitive(((Long)data).doubleValue());
        } else if (data instanceof Float) {
            prim = new NumberPrimitive(((Float)data).doubleValue());
        } else if (data instanceof Integer) {
            prim = new NumberPrimitive(((Integer)data).doubleValue());
        } else if (data instanceof BigDecimal) {
            BigDecimal tdata = (BigDecimal)data;                	
        	// A BigDecimal beyond the double range converts to infinity, so for example 1E400
        	// fails this check and is rejected rather than stored as infinity.
        	if (tdata.doubleValue() > Double.MAX_VALUE || tdata.doubleValue() < -Double.MAX_VALUE) {
        		throw new Exception("The value specified was out of range of the possible range of valid Double property values");
        	}
            prim = new NumberPrimitive(tdata.doubleValue());
        } else if (data instanceof String) {
            Double tdata = Double.parseDouble((String) data);
        	// Parsing "1e400" yields infinity, which is rejected here; "NaN" passes because both
        	// comparisons are false for NaN.
        	if (tdata > Double.MAX_VALUE || tdata < -Double.MAX_VALUE) {
        		throw new Exception("The value specified was out of range of the possible range of valid Double property values");
        	}
            prim = new NumberPrimitive(tdata);
        } else if (data instanceof Document) {
            prim = convertFromXML(((Document) data).getDocumentElement());
        } else {
            prim = null;
            // prim is left null, so null is returned only if this call returns without throwing.
            BaseTypes.generateConversionException(data, BaseTypes.NUMBER);
        }
    	return prim;
    }
    
    @Override
    public NumberPrimitive clone() {
        NumberPrimitive object = new NumberPrimitive();
        object.setValue(new Double(this._value.doubleValue()));
        return object;
    }
        
    @Override
    public String getStringValue() {
        return _value.toString();
    }

    public static NumberPrimitive convertFromXML(Element content) throws Exception {
        // The node text must parse as a double, otherwise parseDouble throws
        // NumberFormatException.
        return new NumberPrimitive(Double.parseDouble(XMLUtilities.getNodeValue(content)));
    }

    @Override
    public Node convertToXML(Element parent) {
        return parent.getOwnerDocument().createTextNode(this.getStringValue());
    }

    public static NumberPrimitive readFromStream(EnhancedDataInputStream dis) throws Exception {
        return new NumberPrimitive(dis.readDouble());
    }

    @Override
    public void writeToStream(EnhancedDataOutputStream dos) throws Exception {
        // Pairs with readFromStream, which reads the value back with readDouble.
        dos.writeDouble(this.getValue());
    }
}
