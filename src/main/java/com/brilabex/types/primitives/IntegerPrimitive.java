/*
 * Holds a single Integer as an INTEGER-typed primitive and converts it to and from other Java
 * values, text, XML text nodes, JSON output and binary streams. convertFromObject is the main
 * entry point. It picks a branch by the runtime type of its input, range-checks wider types before
 * narrowing, and builds a new wrapper. The serialized and JSON-serialized forms are the boxed
 * Integer itself, while the string and XML forms are its decimal text.
 */
package com.brilabex.types.primitives;

import com.fasterxml.jackson.core.JsonGenerator;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.types.BaseTypes;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class IntegerPrimitive implements IPrimitiveType<IntegerPrimitive, Integer>, Cloneable {
	/**
	 * Starts at 0, so the no-argument constructor gives zero. setValue accepts null, and after
	 * that getStringValue and writeToGenerator throw NullPointerException when they unbox the
	 * value.
	 */
	private Integer _value = 0;

	public IntegerPrimitive() {
	}

	/**
	 * Narrows by truncating toward zero, so 3.7 becomes 3 and -3.7 becomes -3, and this
	 * constructor does no range check.
	 */
	public IntegerPrimitive(Double value) {
		this.setValue(value.intValue());
	}

	public IntegerPrimitive(Integer value) {
		this.setValue(value);
	}

	/**
	 * Keeps only the low 32 bits, so 4294967301L (2^32 + 5) becomes 5. convertFromObject, by
	 * contrast, rejects Long values that are out of range.
	 */
	public IntegerPrimitive(Long value) {
		this.setValue(value.intValue());
	}

	public IntegerPrimitive(Short value) {
		this.setValue((int)value);
	}

	@Override
	public BaseTypes getBaseType() {
		return BaseTypes.INTEGER;
	}

	@Override
	public Integer getValue() {
		return _value;
	}

	@Override
	public void setValue(Integer value) {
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
    public void writeToGenerator(JsonGenerator generator) throws Exception {
        generator.writeNumber(getValue().intValue());
    }

	@Override
	public int compareTo(Object value) {
		return getValue().compareTo((Integer) value);
	}

	@Override
	public int compare(IntegerPrimitive v1, IntegerPrimitive v2) {
		return v1.getValue().compareTo(v2.getValue());
	}

	public static IntegerPrimitive convertFromObject(Object data) throws Exception {
		IntegerPrimitive primitive = null;

		if (data instanceof Integer) {
			primitive = new IntegerPrimitive((Integer) data);
		} else if (data instanceof Boolean) {
			// true maps to 1 and false to 0.
			primitive = new IntegerPrimitive(((Boolean) data) ? 1 : 0);
		} else if (data instanceof Long) {
			Long tdata = (Long)data;
			if(tdata > (long)Integer.MAX_VALUE || tdata < (long)Integer.MIN_VALUE) {
				throw new Exception("The value specified was out of range of the possible range of valid Integer property values");
			}
			primitive = new IntegerPrimitive(tdata.intValue());
		} else if (data instanceof Float) {
			Float tdata = (Float)data;
			if(tdata > (float)Integer.MAX_VALUE || tdata < (float)Integer.MIN_VALUE) {
				throw new Exception("The value specified was out of range of the possible range of valid Integer property values");
			}
			primitive = new IntegerPrimitive(tdata.intValue());
		} else if (data instanceof Double) {
			Double tdata = (Double)data;
			// Fractions within range pass the check and are truncated, so 12.5 becomes 12 and
			// -12.5 becomes -12.
			if(tdata > (double)Integer.MAX_VALUE || tdata < (double)Integer.MIN_VALUE) {
				throw new Exception("The value specified was out of range of the possible range of valid Integer property values");
			}
			primitive = new IntegerPrimitive(tdata.intValue());
		} else if (data instanceof BigInteger) {
			BigInteger tdata = (BigInteger)data;
			// intValueExact throws ArithmeticException when the value doesn't fit in an int.
			primitive = new IntegerPrimitive(tdata.intValueExact());
		} else if (data instanceof BigDecimal) {
			BigDecimal tdata = (BigDecimal)data;
			// Unlike the Double branch, intValueExact also throws on any nonzero fraction, so
			// BigDecimal 2.5 is rejected while Double 2.5 becomes 2.
			primitive = new IntegerPrimitive(tdata.intValueExact());
		} else if (data instanceof String) {
			// Text is parsed as a double first, so "1e3" gives 1000 and "7.9" gives 7, and text
			// that isn't numeric throws NumberFormatException from parseDouble.
			Double tdata = Double.parseDouble((String)data);
			if(tdata > (double)Integer.MAX_VALUE || tdata < (double)Integer.MIN_VALUE) {
				throw new Exception("The value specified was out of range of the possible range of valid Integer property values");
			}
			primitive = new IntegerPrimitive(tdata.intValue());
		} else if (data instanceof Document) {
			primitive = convertFromXML(((Document) data).getDocumentElement());
		} else {
			// Any other type goes to BaseTypes.generateConversionException, and so does null,
			// since null fails every instanceof test above.
			BaseTypes.generateConversionException(data, BaseTypes.INTEGER);
			primitive = null;
		}

		return primitive;
	}

	@Override
	public IntegerPrimitive clone() {
		IntegerPrimitive object = new IntegerPrimitive();
		// Integer is immutable, so carrying over the same numeric value is enough for the clone to
		// share no state with the original.
		object.setValue(new Integer(_value));
		return object;
	}

	@Override
	public String getStringValue() {
		return Integer.toString(_value);
	}

	public static IntegerPrimitive convertFromXML(Element content) throws Exception {
		// Integer.parseInt requires plain integer text, so "7.9" throws NumberFormatException here
		// even though the string branch of convertFromObject accepts it.
		return new IntegerPrimitive(Integer.parseInt(XMLUtilities.getNodeValue(content)));
	}

	@Override
	public Node convertToXML(Element parent) {
		// Returns a detached text node in the parent's document, which the caller must append.
		return parent.getOwnerDocument().createTextNode(getStringValue());
	}

	/**
	 * Mirrors writeToStream: one int is read for the one int written.
	 */
	public static IntegerPrimitive readFromStream(EnhancedDataInputStream dis) throws Exception {
		return new IntegerPrimitive(dis.readInt());
	}

	@Override
	public void writeToStream(EnhancedDataOutputStream dos) throws Exception {
		dos.writeInt(getValue());
	}
}
