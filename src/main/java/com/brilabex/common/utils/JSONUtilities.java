/*
 * Static facade over one shared JSONUtilitiesBase: every method forwards its arguments unchanged
 * and returns that instance's result. Callers get JSON reading, writing and InfoTable or
 * ValueCollection conversion without holding an instance.
 */
package com.brilabex.common.utils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static face over one shared JSONUtilitiesBase.
 */
public final class JSONUtilities {
	/**
	 * Created once, when the class initializes, and shared by every caller in the process. A
	 * change to its configuration affects all the static methods below.
	 */
	private static final JSONUtilitiesBase BASE = new JSONUtilitiesBase(new JsonFactory());

	private JSONUtilities() {
	}

	/**
	 * Returns whatever mapper the shared base holds. Any setting changed on it applies to every
	 * later call that goes through this class.
	 */
	public static ObjectMapper getObjectMapper() {
		return BASE.getObjectMapper();
	}

	public static JSONObject createJSON() {
		return BASE.createJSON();
	}

	public static JSONArray createJSONArray() {
		return BASE.createJSONArray();
	}

	public static JSONObject readJSON(String json) {
		return BASE.readJSON(json);
	}

	public static JSONObject readJSON(InputStream inStream) {
		return BASE.readJSON(inStream);
	}

	public static String writeJSON(JSONObject json) {
		return BASE.writeJSON(json);
	}

	public static JSONObject wrapJSONArray(JSONArray jsonArray) throws JSONException {
		return BASE.wrapJSONArray(jsonArray);
	}

	public static void writeInfoTableToGenerator(JsonGenerator generator, InfoTable it) throws Exception {
		BASE.writeInfoTableToGenerator(generator, it);
	}

	public static void writeJSONObjectToGenerator(JSONObject jsonObject, JsonGenerator generator) throws Exception {
		BASE.writeJSONObjectToGenerator(jsonObject, generator);
	}

	/**
	 * The data shape is passed through to the base along with the values. This class adds no
	 * checking of its own on either argument.
	 */
	public static String writeValueCollectionToString(ValueCollection data, DataShapeDefinition dataShape) throws Exception {
		return BASE.writeValueCollectionToString(data, dataShape);
	}

	/**
	 * The reverse of writeValueCollectionToString. Exceptions from the base reach the caller
	 * unchanged.
	 */
	public static ValueCollection readValueCollectionFromString(String jsonString, DataShapeDefinition dataShape) throws Exception {
		return BASE.readValueCollectionFromString(jsonString, dataShape);
	}
}
