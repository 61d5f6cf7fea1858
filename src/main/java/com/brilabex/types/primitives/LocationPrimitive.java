/*
 * Wraps a Location as a LOCATION-typed primitive and moves it between forms. The string,
 * serialized and XML text forms all use Location.toString and are read back with
 * Location.fromString. JSON output goes through toMap, or through a generator object of latitude,
 * longitude and elevation. Binary streams delegate to Location's own reader and writer, and
 * convertFromObject chooses the parsing route by the runtime type of its input.
 */
package com.brilabex.types.primitives;

import com.fasterxml.jackson.core.JsonGenerator;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.primitives.structs.Location;

import java.util.HashMap;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class LocationPrimitive implements IPrimitiveType<LocationPrimitive, Location>,
Cloneable {
	/**
	 * Starts as a new Location, which the coordinate constructors then fill in place.
	 */
	private Location _location = new Location();

	public LocationPrimitive() {

	}

	public LocationPrimitive(Location location) {
		_location = location;
	}

	public LocationPrimitive(Double latitude, Double longitude, Double elevation) {
		// Sets the coordinates on the default Location created by the field initializer.
		_location.setLatitude(latitude);
		_location.setLongitude(longitude);
		_location.setElevation(elevation);
	}

	public LocationPrimitive(Double latitude, Double longitude, Double elevation, String units,
			Double heading, Double speed) {
		_location.setLatitude(latitude);
		_location.setLongitude(longitude);
		_location.setElevation(elevation);
	}

	@Override
	public BaseTypes getBaseType() {
		return BaseTypes.LOCATION;
	}

	@Override
	public Object getSerializedValue() {
		return _location.toString();
	}

	@Override
	public Object getJSONSerializedValue() {
		return _location.toMap();
	}



	@Override
	public void writeToGenerator(JsonGenerator generator) throws Exception {
		// Writes an object with three numeric fields, and a null coordinate makes its doubleValue
		// call throw NullPointerException.
		generator.writeStartObject();
		generator.writeFieldName("latitude");
        generator.writeNumber(getValue().getLatitude().doubleValue());
		generator.writeFieldName("longitude");
        generator.writeNumber(getValue().getLongitude().doubleValue());
        generator.writeFieldName("elevation");
        generator.writeNumber(getValue().getElevation().doubleValue());
		generator.writeEndObject();
	}

	@Override
	public Location getValue() {
		return _location;
	}

	@Override
	public int compareTo(Object value) {
		// Takes a raw Location, and any other argument type throws ClassCastException.
		return getValue().compareTo((Location) value);
	}

	@Override
	public int compare(LocationPrimitive v1, LocationPrimitive v2) {
		return v1.getValue().compareTo(v2.getValue());
	}

	@Override
	public String toString() {
		return _location.toString();
	}

	@Override
	public LocationPrimitive clone() {
		// Only latitude, longitude and elevation are copied into the fresh Location. new Double
		// unboxes each one, so a null coordinate throws NullPointerException.
		LocationPrimitive object = new LocationPrimitive();
		object.getValue().setLongitude(new Double(getValue().getLongitude()));
		object.getValue().setLatitude(new Double(getValue().getLatitude()));
		object.getValue().setElevation(new Double(getValue().getElevation()));
		return object;
	}

	public static LocationPrimitive convertFromObject(Object data) throws Exception {
		LocationPrimitive primitive = null;

		if (data instanceof String) {
			primitive = new LocationPrimitive(Location.fromString((String) data));
		} else if (data instanceof Location) {
			primitive = new LocationPrimitive((Location) data);
		} else if (data instanceof JSONObject) {
			JSONObject props = (JSONObject)data;
			Location location = Location.fromJSON(props);
			primitive = new LocationPrimitive(location);
		} else if (data instanceof HashMap) {
			@SuppressWarnings("rawtypes")
			HashMap props = (HashMap)data;
			Location location = Location.fromMap(props);
			primitive = new LocationPrimitive(location);
		} else if (data instanceof Document) {
			primitive = convertFromXML(((Document) data).getDocumentElement());
		} else {
			BaseTypes.generateConversionException(data, BaseTypes.LOCATION);
			primitive = null;
		}

		return primitive;
	}

	@Override
	public String getStringValue() {
		return _location.toString();
	}

	public static LocationPrimitive convertFromXML(Element content) {
		// Reads the text that convertToXML writes, because both go through the Location string
		// form.
		return new LocationPrimitive(Location.fromString(XMLUtilities.getNodeValue(content)));
	}

	@Override
	public Node convertToXML(Element parent) {
		// Returns a detached text node in the parent's document, which the caller must append.
		return parent.getOwnerDocument().createTextNode(getStringValue());
	}

	@Override
	public void setValue(Location value) {
		_location = value;
	}

	public static LocationPrimitive readFromStream(EnhancedDataInputStream dis) throws Exception {
		// Reads the format that writeToStream writes, through Location's own stream methods.
		return new LocationPrimitive(Location.readFromStream(dis));
	}

	@Override
	public void writeToStream(EnhancedDataOutputStream dos) throws Exception {
		getValue().writeToStream(dos);
	}
}
