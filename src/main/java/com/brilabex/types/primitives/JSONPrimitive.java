/*
 * Wraps a JSONObject as a JSON-typed primitive and converts other structures into it. Arrays are
 * wrapped, an InfoTable contributes only its first row, maps and value collections contribute
 * their string-keyed entries, and text is parsed. The XML form is a json element holding the text
 * in a CDATA section, and the stream form is the same text written as UTF-8. The methods that
 * produce text swallow write failures and fall back to "{}" or to an element with no content.
 */
package com.brilabex.types.primitives;

import com.fasterxml.jackson.core.JsonGenerator;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.common.utils.StringUtilities;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class JSONPrimitive implements IPrimitiveType<JSONPrimitive, JSONObject>, Cloneable {
	/**
	 * Starts as an empty JSON object from JSONUtilities. This is also what the no-argument
	 * constructor and empty-text conversions yield.
	 */
	private JSONObject _values = JSONUtilities.createJSON();

	public JSONPrimitive() {
	}

	public JSONPrimitive(JSONObject values) {
		// Keeps the caller's object itself, so later edits by either side are shared, and clone is
		// the way to get an independent copy.
		_values = values;
	}

	@Override
	public BaseTypes getBaseType() {
		return BaseTypes.JSON;
	}

	@Override
	public Object getJSONSerializedValue() {
		return _values;
	}

	@Override
	public JSONObject getValue() {
		return _values;
	}

	@Override
	public void setValue(JSONObject value) {
		_values = value;
	}
	@Override
	public void writeToGenerator(JsonGenerator generator) throws Exception {
		JSONUtilities.writeJSONObjectToGenerator(getValue(), generator); 
	}


	@Override
	public int compareTo(Object value) {
		// Takes a raw JSONObject, and any other argument type throws ClassCastException.
		return compare(getValue(), (JSONObject) value);
	}

	@Override
	public int compare(JSONPrimitive v1, JSONPrimitive v2) {
		return compare(v1.getValue(), v2.getValue());
	}

	public int compare(JSONObject v1, JSONObject v2) {
		return -1;
	}

	public static JSONPrimitive convertFromObject(Object data) throws Exception {
		JSONPrimitive primitive = null;

		if (data instanceof JSONObject) {
			primitive = new JSONPrimitive((JSONObject) data);
		} else if (data instanceof JSONArray) {
			// Wrap the JSON array in an object
			primitive = new JSONPrimitive(JSONUtilities.wrapJSONArray((JSONArray) data));
		} else if (data instanceof InfoTable) {
			// Extract the first row of the table and use it as an object
			InfoTable it = (InfoTable) data;
			JSONObject jsonObject = JSONUtilities.createJSON();

			// A table with no rows yields an empty object rather than an error, and any rows after
			// the first are dropped.
			if (it.getRowCount() > 0) {
				ValueCollection values = it.getRow(0);
				jsonObject = values.toJSONTyped(it.getDataShape());
			}

			primitive = new JSONPrimitive(jsonObject);
		} else if (data instanceof ValueCollection) {
			JSONObject jsonObject = JSONUtilities.createJSON();

			ValueCollection valueCollection = (ValueCollection) data;

			// Keys that aren't strings are skipped, and each value goes through
			// getJSONSerializedValue rather than being copied raw.
			for(Object key : valueCollection.keySet()) {
				if(key instanceof String) {
					jsonObject.put((String)key, valueCollection.getJSONSerializedValue((String)key));
				}
			}

			primitive = new JSONPrimitive(jsonObject);
		} else if (data instanceof Map) {
			JSONObject jsonObject = JSONUtilities.createJSON();

			Map map = (Map)data;

			for(Object key : map.keySet()) {
				// only string keys are copied
				if(key instanceof String) {
					jsonObject.put((String)key, map.get(key));
				}
			}

			primitive = new JSONPrimitive(jsonObject);
		} else if (data instanceof String) {
			// Null or empty text yields the default empty object, and any other text must parse as
			// JSON.
			if (StringUtilities.isNullOrEmpty((String)data)) {
				primitive = new JSONPrimitive();
			} else {
				primitive = new JSONPrimitive(JSONUtilities.readJSON((String) data));
			}
		} else if (data instanceof Document) {
			// A Document is read from its root element, under which convertFromXML looks up the
			// json tag.
			primitive = convertFromXML(((Document) data).getDocumentElement());
		} else {
			BaseTypes.generateConversionException(data, BaseTypes.JSON);
			primitive = null;
		}

		return primitive;
	}

	@Override
	public JSONPrimitive clone() {
		// Round-tripping through toString builds a separate object tree, so edits to the clone
		// don't reach the original. A null value stays null.
		return new JSONPrimitive(_values == null ? null : new JSONObject(_values.toString()));
	}

	public static JSONPrimitive convertFromXML(Element content) throws Exception {
		String jsonContent = XMLUtilities.getElementValueByTagName(content, "json");
		// Missing or empty json text yields an empty object rather than a parse error.
		return (StringUtilities.isNonEmpty(jsonContent)) ? new JSONPrimitive(JSONUtilities.readJSON(jsonContent)) : new JSONPrimitive();
	}

	@Override
	public Node convertToXML(Element parent) {
		// The element is created in the parent's document but not appended, and if writing the
		// JSON throws, it is returned with no content.
		Element eObject = parent.getOwnerDocument().createElement("json");

		try {
			// CDATA keeps characters such as < and & in the JSON text from being read as markup.
			CDATASection content = parent.getOwnerDocument().createCDATASection(JSONUtilities.writeJSON(getValue()));
			eObject.appendChild(content);
		} catch (Exception e) {
		}

		return eObject;
	}

	@Override
	public String getStringValue() {
		// If writeJSON throws, "{}" remains the result, so a write failure gives the text of an
		// empty object for both the string and stream forms.
		String s = "{}";

		try {
			s = JSONUtilities.writeJSON(_values);
		} catch (Exception e) {
		}

		return s;
	}

	@Override
	public Object getSerializedValue() {
		String s = "";

		try {
			s = getStringValue();
		} catch (Exception e) {
		}

		return s;
	}

	public static JSONPrimitive readFromStream(EnhancedDataInputStream dis) throws Exception {
		// Mirrors writeToStream: one UTF-8 string holding the JSON text.
		return new JSONPrimitive(JSONUtilities.readJSON(dis.readUTF8()));
	}

	@Override
	public void writeToStream(EnhancedDataOutputStream dos) throws Exception {
		dos.writeUTF8(getStringValue());
	}
}
