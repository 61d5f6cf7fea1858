/*
 * Holds a single Long as a LONG-typed primitive and converts it to and from other Java values,
 * text, XML text nodes, JSON output and binary streams. convertFromObject picks a branch by the
 * runtime type of its input, range-checks floating and arbitrary-precision values before
 * narrowing, and builds a new wrapper. The serialized and JSON-serialized forms are the boxed Long
 * itself, while the string and XML forms are its decimal text.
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

public final class LongPrimitive implements IPrimitiveType<LongPrimitive, Long>, Cloneable {
	/**
	 * Starts at 0L, so the no-argument constructor gives zero. setValue accepts null, and after
	 * that getStringValue and writeToGenerator throw NullPointerException when they unbox the
	 * value.
	 */
	private Long _value = 0L;

	public LongPrimitive() {
	}

	/**
	 * Narrows by truncating toward zero, so 5.9 becomes 5, and this constructor does no range
	 * check.
	 */
	public LongPrimitive(Double value) {
		this.setValue(value.longValue());
	}

	public LongPrimitive(Integer value) {
		this.setValue(value.longValue());
	}

	public LongPrimitive(Long value) {
		this.setValue(value);
	}

	@Override
	public BaseTypes getBaseType() {
		return BaseTypes.LONG;
	}

	@Override
	public Long getValue() {
		return _value;
	}

	@Override
	public void setValue(Long value) {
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
	    generator.writeNumber(getValue().longValue());
	}

	@Override
	public int compareTo(Object value) {
		// Takes a raw Long, not a LongPrimitive, and any other argument type throws
		// ClassCastException.
		return getValue().compareTo((Long) value);
	}

	@Override
	public int compare(LongPrimitive v1, LongPrimitive v2) {
		return v1.getValue().compareTo(v2.getValue());
	}

	public static LongPrimitive convertFromObject(Object data) throws Exception {
		LongPrimitive primitive = null;

		if (data instanceof Long) {
			primitive = new LongPrimitive((Long) data);
		} else if (data instanceof Boolean) {
			// true maps to 1L and false to 0L.
			primitive = new LongPrimitive(((Boolean) data) ? 1L : 0L);
		} else if (data instanceof Integer) {
			// Every int fits in a long, so this branch needs no range check.
			primitive = new LongPrimitive(((Integer)data).longValue());
		} else if (data instanceof Float) {
			Float tdata = (Float)data;
			if(tdata > (float)Long.MAX_VALUE || tdata < (float)Long.MIN_VALUE) {
				throw new Exception("The value specified was out of range of the possible range of valid Long property values");
			}
			primitive = new LongPrimitive(tdata.longValue());
		} else if (data instanceof Double) {
			Double tdata = (Double)data;
			// Fractions within range pass the check and are truncated, so -8.6 becomes -8.
			if(tdata > (double)Long.MAX_VALUE || tdata < (double)Long.MIN_VALUE) {
				throw new Exception("The value specified was out of range of the possible range of valid Long property values");
			}
			primitive = new LongPrimitive(tdata.longValue());
		} else if (data instanceof BigInteger) {
			BigInteger tdata = (BigInteger)data;
			// longValueExact throws ArithmeticException when the value doesn't fit in a long.
			primitive = new LongPrimitive(tdata.longValueExact());
		} else if (data instanceof BigDecimal) {
			BigDecimal tdata = (BigDecimal)data;
			// longValueExact also throws on any nonzero fraction, so BigDecimal 2.5 is rejected
			// while Double 2.5 becomes 2.
			primitive = new LongPrimitive(tdata.longValueExact());
		} else if (data instanceof String) {
			// Integer text is parsed exactly; other numeric text is converted through a double.
			Double tdata = Double.parseDouble((String)data);
			// The earlier parseDouble both rejects text that isn't numeric, with
			// NumberFormatException, and supplies the range check. For "12.7", parseLong then
			// fails and the double path gives 12, while "9007199254740993" keeps every digit
			// through parseLong even though its double would round.
			if(tdata > (double)Long.MAX_VALUE || tdata < (double)Long.MIN_VALUE) {
				throw new Exception("The value specified was out of range of the possible range of valid Long property values");
			}
			try {
				primitive = new LongPrimitive(Long.parseLong((String)data));
			} catch (NumberFormatException e) {
				primitive = new LongPrimitive(tdata.longValue());
			}
		} else if (data instanceof Document) {
			primitive = convertFromXML(((Document) data).getDocumentElement());
		} else {
			// Any other type goes to BaseTypes.generateConversionException, and so does null,
			// since null fails every instanceof test above.
			BaseTypes.generateConversionException(data, BaseTypes.LONG);
			primitive = null;
		}

		return primitive;
	}

	@Override
	public LongPrimitive clone() {
		LongPrimitive object = new LongPrimitive();
		// Long is immutable, so carrying over the same numeric value is enough for the clone to
		// share no state with the original.
		object.setValue(new Long(_value));
		return object;
	}

	@Override
	public String getStringValue() {
		return Long.toString(_value);
	}

	/**
	 * Fractional text such as "7.9" throws NumberFormatException here, although the string branch
	 * of convertFromObject accepts it.
	 */
	public static LongPrimitive convertFromXML(Element content) throws Exception {
		// Long.parseLong keeps all 64 bits, so XML text round-trips exactly.
		return new LongPrimitive(Long.parseLong(XMLUtilities.getNodeValue(content)));
	}

	@Override
	public Node convertToXML(Element parent) {
		// Returns a detached text node in the parent's document, which the caller must append.
		return parent.getOwnerDocument().createTextNode(getStringValue());
	}

	public static LongPrimitive readFromStream(EnhancedDataInputStream dis) throws Exception {
		// Mirrors writeToStream: one long is read for the one long written.
		return new LongPrimitive(dis.readLong());
	}

	@Override
	public void writeToStream(EnhancedDataOutputStream dos) throws Exception {
		dos.writeLong(getValue());
	}
}
