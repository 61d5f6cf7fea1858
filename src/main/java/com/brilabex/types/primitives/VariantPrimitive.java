/*
 * Wraps another primitive value so that one field can hold values of varying base types. Most
 * calls, such as toString, getStringValue and getSerializedValue, delegate to the wrapped value.
 * JSON and XML output also record the inner value's base type name, so convertFromObject (for a
 * JSONObject with "baseType") and convertFromXML can rebuild the right inner type. Binary streams
 * hand the inner value to BaseTypes for both reading and writing.
 */
package com.brilabex.types.primitives;

import com.fasterxml.jackson.core.JsonGenerator;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.primitives.structs.Location;

import java.util.HashMap;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * VariantPrimitive
 */
@SuppressWarnings("unchecked")
public final class VariantPrimitive implements
		IPrimitiveType<VariantPrimitive, IPrimitiveType>, Cloneable {
	/**
	 * The wrapped value. Both constructors replace null with a default StringPrimitive, but
	 * setValue stores whatever it is given, including null.
	 */
	private IPrimitiveType _value;

	/**
	 * Default constructor
	 */
	public VariantPrimitive() {
		_value = new StringPrimitive();
	}

	/**
	 * Typed constructor
	 * 
	 * @param value
	 *            The initial typed value
	 */
	public VariantPrimitive(IPrimitiveType value) {
		if (value != null) {
			this._value = value;
		} else {
			_value = new StringPrimitive();
		}
	}

	@Override
	public BaseTypes getBaseType() {
		return BaseTypes.VARIANT;
	}

	@Override
	public Object getSerializedValue() throws Exception {
		return _value.getSerializedValue();
	}

	@Override
	public Object getJSONSerializedValue() throws Exception {
		// Produces {"baseType": inner type name, "value": inner JSON value}, which is the shape
		// that the JSONObject branch of convertFromObject reads back.
		JSONObject jsonObject = JSONUtilities.createJSON();
		jsonObject.put("baseType",((IPrimitiveType) getValue()).getBaseType().name());
		jsonObject.put("value", ((IPrimitiveType) _value).getJSONSerializedValue());
		return jsonObject;
	}

	@Override
	public void writeToGenerator(JsonGenerator generator) throws Exception {
		// Streams the same {"baseType", "value"} shape as getJSONSerializedValue; the inner value
		// writes its own tokens after the "value" field name.
		generator.writeStartObject();
		generator.writeFieldName("baseType");
		generator.writeString(getValue().getBaseType().name());
		generator.writeFieldName("value");
		((IPrimitiveType) _value).writeToGenerator(generator);
		generator.writeEndObject();
	}

	@Override
	public IPrimitiveType getValue() {
		return _value;
	}

	@Override
	public int compareTo(Object value) {
		// When the argument is a primitive, its getValue() result is what the inner value compares
		// against. For another variant that result is its inner primitive; any other object is
		// passed through unchanged.
		return (value instanceof IPrimitiveType) ? _value
				.compareTo(((IPrimitiveType) value).getValue()) : _value
				.compareTo(value);
	}

	@Override
	public int compare(VariantPrimitive v1, VariantPrimitive v2) {
		// Nulls sort first: two nulls give 0 and a null v1 gives -1. Otherwise v1's inner value
		// compares the two inner values.
		return ((v1 == null) && (v2 == null)) ? 0 : (v1 == null) ? -1 : (v2 == null) ? 1 : v1
				.getValue().compare(v1.getValue(),
						v2.getValue());
	}

	@Override
	public String toString() {
		return _value.toString();
	}

	@Override
	public VariantPrimitive clone() {
		// The clone holds the same inner primitive instance, so changes made to that inner object
		// show through both variants.
		VariantPrimitive object = new VariantPrimitive(this._value);
		return object;
	}

	/**
	 * Converts a generic Object to a VariantPrimitive
	 * 
	 * @param data
	 *            The object to convert
	 * 
	 * @return The converted value
	 * 
	 * @throws Exception
	 */
	public static VariantPrimitive convertFromObject(Object data)
			throws Exception {
		VariantPrimitive primitive;

		// The checks run in order, so an IPrimitiveType is wrapped as it is. Any Number goes
		// through doubleValue: an Integer 5 becomes a NumberPrimitive of 5.0.
		if (data instanceof IPrimitiveType) {
			primitive = new VariantPrimitive((IPrimitiveType) data);
		} else if (data instanceof String) {
			primitive = new VariantPrimitive(new StringPrimitive(
					(String) data));
		} else if (data instanceof Number) {
			primitive = new VariantPrimitive(new NumberPrimitive(
					Double.valueOf(((Number) data).doubleValue())));
		} else if (data instanceof Boolean) {
			primitive = new VariantPrimitive(new BooleanPrimitive(
					(Boolean) data));
		} else if (data instanceof InfoTable) {
			primitive = new VariantPrimitive(new InfoTablePrimitive(
					(InfoTable) data));
		} else if (data instanceof Document) {
			primitive = new VariantPrimitive(new XMLPrimitive((Document) data));
		} else if (data instanceof Location) {
			primitive = new VariantPrimitive(
					new LocationPrimitive((Location) data));
		} else if (data instanceof DateTime) {
			primitive = new VariantPrimitive(new DatetimePrimitive(
					(DateTime) data));
		} else if (data instanceof byte[]) {
			primitive = new VariantPrimitive(new ImagePrimitive((byte[]) data));
		} else if (data instanceof JSONObject) {
			JSONObject jsonObject = (JSONObject) data;
			// A JSONObject carrying "baseType" is read as the output of getJSONSerializedValue,
			// and its "value" is converted to that type. Enum valueOf throws on an unknown name.
			// Any other JSONObject becomes a JSONPrimitive.
			if(jsonObject.has("baseType")) {
				BaseTypes baseType = BaseTypes.valueOf(jsonObject.getString("baseType"));
				Object value = jsonObject.get("value");
				primitive = new VariantPrimitive(BaseTypes.ConvertToPrimitive(value, baseType));
			}
			else{
				primitive = new VariantPrimitive(new JSONPrimitive((JSONObject) data));
			}
		} else if (data instanceof HashMap) {
			primitive = new VariantPrimitive(
					JSONPrimitive.convertFromObject(data));
		} else if (data instanceof Element) {
			primitive = convertFromXML((Element) data);
		} else {
			// The null assignment takes effect only if generateConversionException returns instead
			// of throwing.
			BaseTypes.generateConversionException(data, BaseTypes.VARIANT);
			primitive = null;
		}

		return primitive;
	}

	@Override
	public String getStringValue() {
		return _value.getStringValue();
	}

	/**
	 * Converts an XML Element into an VariantPrimitive value
	 * 
	 * @param content
	 *            The XML Element containing data
	 * @return The value converted to an VariantPrimitive
	 * @throws Exception
	 */
	public static VariantPrimitive convertFromXML(Element content) throws Exception {
		// Expects the "value" child written by convertToXML; its "baseType" attribute selects the
		// inner type's XML conversion.
		Element eValue = XMLUtilities.getChildElementByTagName(content, "value");
		String baseType = eValue.getAttribute("baseType");
		IPrimitiveType value = BaseTypes.ConvertXMLToPrimitive(eValue, BaseTypes.valueOf(baseType));
		return new VariantPrimitive(value);
	}

	@Override
	public Node convertToXML(Element parent) throws Exception {
		Element eValue = parent.getOwnerDocument().createElement("value");
		// Nests the inner value's XML inside a "value" element tagged with its base type. The node
		// is appended only when non-null, because an inner type may return null, as XMLPrimitive
		// does with no document element.
		eValue.setAttribute("baseType",((IPrimitiveType)getValue()).getBaseType().name());
		Node node = getValue().convertToXML(eValue);
		if (node != null) eValue.appendChild(node);
		return eValue;
	}

	/**
	 * Reads an VariantPrimitive from a data stream.
	 * 
	 * @param dis
	 *            The EnhancedDataInputStream
	 * 
	 * @return The read object
	 * 
	 * @throws Exception
	 */
	public static VariantPrimitive readFromStream(EnhancedDataInputStream dis) throws Exception {
		// Reading mirrors writeToStream: both pass only the inner value through BaseTypes, with no
		// separate variant marker.
		return new VariantPrimitive(BaseTypes.ReadPrimitiveFromStream(dis));
	}

	@Override
	public void writeToStream(EnhancedDataOutputStream dos) throws Exception {

		BaseTypes.WritePrimitiveToStream(dos, _value);
	}

	@Override
	public void setValue(IPrimitiveType value) {
		_value= value;
	}
}
