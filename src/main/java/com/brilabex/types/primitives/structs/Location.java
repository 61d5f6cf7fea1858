package com.brilabex.types.primitives.structs;

import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.JSONUtilities;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location
 */
public final class Location {
	/**
	 * A position held as boxed Doubles, each 0.0 by default. The string forms put latitude first;
	 * the constructors and the binary stream put longitude first.
	 */
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String ELEVATION = "elevation";
	/**
	 * isDefaultValue compares with Double.equals, so -0.0 does not count as default even though
	 * -0.0 == 0.0.
	 */
	private static final Double DEFAULT_LATITUDE = 0.0;
	private static final Double DEFAULT_LONGITUDE = 0.0;
	private static final Double DEFAULT_ELEVATION = 0.0;
	
	private Double latitude = DEFAULT_LATITUDE;
	private Double longitude = DEFAULT_LONGITUDE;
	private Double elevation = DEFAULT_ELEVATION;

	/**
	 * Default constructor.
	 */
	public Location() {
	}

	/**
	 * Main constructor
	 * 
	 * @param longitude
	 *            Longitudinal position.
	 * @param latitude
	 *            Latitudinal position.
	 * @param elevation
	 *            Height from the earth.
	 */
	public Location(Double longitude, Double latitude, Double elevation) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.elevation = elevation;
	}

	/**
	 * Constructor with all values.
	 * 
	 * @param longitude
	 *            The longitude value.
	 * @param latitude
	 *            The latitude value.
	 * @param elevation
	 *            The elevation value.
	 * @param heading
	 *            The heading value (not stored).
	 * @param speed
	 *            The speed value (not stored).
	 */
	public Location(Double longitude, Double latitude, Double elevation,
			Double heading, Double speed) {
		// heading and speed are accepted but dropped.
		this.longitude = longitude;
		this.latitude = latitude;
		this.elevation = elevation;
	}

	/**
	 * Constructor with only longitude and latitude values.
	 * 
	 * @param longitude
	 *            The longitude value.
	 * @param latitude
	 *            The latitude value.
	 */
	public Location(Double longitude, Double latitude) {
		this(longitude,latitude,0.0,0.0,0.0);
	}

	/**
	 * @return Longitudinal position.
	 */
	public Double getLongitude() {
		return longitude;
	}

	/**
	 * Set longitudinal position.
	 * 
	 * @param value
	 *            The longitude.
	 */
	public void setLongitude(Double value) {
		longitude = value;
	}

	/**
	 * @return Latitudinal position.
	 */
	public Double getLatitude() {
		return latitude;
	}

	/**
	 * Set latitudinal position.
	 * 
	 * @param value
	 *            The latitude.
	 */
	public void setLatitude(Double value) {
		latitude = value;
	}

	/**
	 * @return The height from earth.
	 */
	public Double getElevation() {
		return elevation;
	}

	/**
	 * Set the height from earth.
	 * 
	 * @param value
	 *            The elevation.
	 */
	public void setElevation(Double value) {
		elevation = value;
	}

	/**
	 * Compares this object with specified object for order.
	 * 
	 * @param value
	 *            The value to compare with the current location.
	 * 
	 * @return Returns <code>0</code> if equals, else a negative integer if the
	 *         current location is smaller than the value to compare or a
	 *         positive integer if it is greater.
	 */
	public int compareTo(Object value) {
		// A non-Location argument throws ClassCastException.
		return compare(this, (Location) value);
	}

	/**
	 * Compares two Locations for order.
	 * 
	 * @param v1
	 *            First location to compare.
	 * @param v2
	 *            Second location to compare.
	 * 
	 * @return Returns <code>0</code> if equals, else a negative integer if the
	 *         second location is bigger than the first location or a positive
	 *         integer if it is smaller.
	 */
	public int compare(Location v1, Location v2) {
		int result;
		// Order is longitude, then latitude, then elevation. A null coordinate on either side
		// throws NullPointerException.
		result = v1.getLongitude().compareTo(v2.getLongitude());
		if (result == 0) {
			result = v1.getLatitude().compareTo(v2.getLatitude());
		}
		if (result == 0) {
			result = v1.getElevation().compareTo(v2.getElevation());
		}
		return result;
	}

	/**
	 * Parses a HashMap into a Location object.
	 * 
	 * @param props
	 *            The HashMap to parse
	 * 
	 * @return The Location create from the HashMap
	 */
	public static Location fromMap(HashMap<String, Object> props) {
		Location location = new Location();
		/* The latitude and longitude fields are required */
		location.setLatitude(((Number) props.get(LATITUDE)).doubleValue());
		location.setLongitude(((Number) props.get(LONGITUDE)).doubleValue());
		/* The elevation field is optional */
		if (props.containsKey(ELEVATION)) {
			location.setElevation(((Number) props.get(ELEVATION)).doubleValue());
		}
		return location;
	}

	/**
	 * Parses a JSONObject into a Location object.
	 * 
	 * @param props
	 *            The JSONObject to parse
	 * 
	 * @return The Location create from the JSONObject
	 */
	public static Location fromJSON(JSONObject props) {
		Location location = new Location();
		/* Missing fields fall back to the defaults */
		location.setLatitude(props.optDouble(LATITUDE, DEFAULT_LATITUDE));
		location.setLongitude(props.optDouble(LONGITUDE, DEFAULT_LONGITUDE));
		location.setElevation(props.optDouble(ELEVATION, DEFAULT_ELEVATION));
		return location;
	}

	/**
	 * Converts a Location into a HashMap object.
	 * 
	 * @return The converted Hashmap.
	 */
	public HashMap<String, Object> toMap() {
		HashMap<String, Object> props = new HashMap<String, Object>();
		props.put(LATITUDE, getLatitude());
		props.put(LONGITUDE, getLongitude());
		props.put(ELEVATION, getElevation());
		return props;
	}

	/**
	 * Converts a Location into a JSONObject.
	 * 
	 * @return The converted JSONObject.
	 */
	public JSONObject toJSON() {
		JSONObject props = JSONUtilities.createJSON();
		// org.json rejects NaN and infinite doubles with JSONException; the remaining puts are
		// then skipped, leaving a partial object. A null coordinate removes its key instead.
		try {
			props.put("latitude", getLatitude());
			props.put("longitude", getLongitude());
			props.put("elevation", getElevation());
		} catch (JSONException ignore) {
		}
		return props;
	}

	@Override
	public String toString() {
		StringBuilder sbLocation = new StringBuilder();

		sbLocation
			.append(latitude)
			.append(",").append(longitude)
			.append(",").append(elevation);

		return sbLocation.toString();
	}

	/**
	 * Returns a string representing this location in short format.
	 * 
	 * @return The string.
	 */
	public String toShortString() {
		return latitude + "," + longitude;
	}

	/**
	 * Checks if the location is the default latitude, longitude and elevation
	 * values.
	 * 
	 * @return Returns <code>true</code> if the location is with the default
	 *         values or <code>false</code> otherwise.
	 */
	public boolean isDefaultValue() {
		return DEFAULT_LATITUDE.equals(latitude) && DEFAULT_LONGITUDE.equals(longitude)
				&& DEFAULT_ELEVATION.equals(elevation);
	}

	/**
	 * Parses a "latitude,longitude[,elevation]" string into a Location.
	 */
	public static Location fromString(String value) {
		Location location = new Location();

		if (value != null) {
			// "10.5,20.25" gives latitude 10.5 and longitude 20.25, with elevation left at 0.0. A
			// single field throws ArrayIndexOutOfBoundsException and a non-numeric one
			// NumberFormatException. A null string yields the default location.
			String[] sValues = value.split(",");
			location.latitude = Double.parseDouble(sValues[0]);
			location.longitude = Double.parseDouble(sValues[1]);
			if (sValues.length > 2)
				location.elevation = Double.parseDouble(sValues[2]);
		}
		return location;
	}

	/**
	 * Reads a Location from a Data Stream
	 * 
	 * @param dis
	 * 				The EnhancedDataInputStream
	 * @return	The Location object
	 * @throws Exception
	 */
	public static Location readFromStream(EnhancedDataInputStream dis) throws Exception{
		// Arguments evaluate left to right, so the reads land as longitude, latitude, elevation,
		// matching the order writeToStream uses.
		return new Location(dis.readDouble(), dis.readDouble(), dis.readDouble());
	}

	/**
	 * Writes a Location to a DataStream
	 * 
	 * @throws Exception
	 */	
	public void writeToStream(EnhancedDataOutputStream dos) throws Exception {
		// readFromStream depends on this order. A null coordinate throws on unboxing.
		dos.writeDouble(getLongitude());
		dos.writeDouble(getLatitude());
		dos.writeDouble(getElevation());		
	}

}
