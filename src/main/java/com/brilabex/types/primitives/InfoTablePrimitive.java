/*
 * Wraps an InfoTable so it can be handled as an INFOTABLE-typed primitive value, converting it to
 * and from JSON, XML, plain strings, byte arrays and binary streams. The static convertFromObject,
 * convertFromXML and readFromStream factories each build a new wrapper around a parsed table. The
 * JSON, XML and string outputs catch failures and fall back to empty output, while the stream and
 * generator writers let exceptions propagate. The wrapper holds one mutable table reference, which
 * setValue replaces.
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

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class InfoTablePrimitive implements IPrimitiveType<InfoTablePrimitive, InfoTable>,
Cloneable {
	/**
	 * Starts as an empty table, so the no-argument constructor yields an empty value rather than
	 * null.
	 */
	private InfoTable _infoTable = new InfoTable();

	public InfoTablePrimitive() {

	}

	public InfoTablePrimitive(InfoTable infoTable) {
		// Stores the caller's table itself, so later changes the caller makes to it show through
		// this wrapper.
		_infoTable = infoTable;
	}

	@Override
	public BaseTypes getBaseType() {
		return BaseTypes.INFOTABLE;
	}

	@Override
	public Object getJSONSerializedValue() {
		JSONObject object = null;

		// Falls back in two stages: first to the JSON of a fresh empty table, and if even that
		// throws, to a bare JSON object from JSONUtilities.
		try {
			object = _infoTable.toJSON();
		} catch (Exception e) {
			try {
				object = new InfoTable().toJSON();
			} catch (Exception e1) {
				object = JSONUtilities.createJSON();
			}
		}

		return object;
	}

	@Override
	public InfoTable getValue() {
		return _infoTable;
	}

	@Override
	public void writeToGenerator(JsonGenerator generator) throws Exception {
		JSONUtilities.writeInfoTableToGenerator(generator, getValue()); 
	}

	@Override
	public void setValue(InfoTable value) {
		_infoTable = value;
	}

	@Override
	public int compareTo(Object value) {
		return compare(getValue(), (InfoTable) value);
	}

	@Override
	public int compare(InfoTablePrimitive v1, InfoTablePrimitive v2) {
		return compare(v1.getValue(), v2.getValue());
	}

	public int compare(InfoTable v1, InfoTable v2) {
		int result = 0;

		// Shapes that don't match give 1 whichever order the arguments come in, and only tables
		// with matching shapes are ordered, by row count. For example, matching shapes with 3 and
		// 5 rows give a negative result, and swapping them gives a positive one.
		if (!v1.getDataShape().matches(v2.getDataShape())) {
			result = 1;
		}

		if (result == 0) {
			result = v1.getRowCount().compareTo(v2.getRowCount());
		}
		return result;
	}

	public static InfoTablePrimitive convertFromObject(Object data) throws Exception {
		InfoTablePrimitive primitive = null;

		// A null or empty string yields an empty table rather than a parse error, and any other
		// text must be JSON that InfoTable.fromJSON accepts.
		if (data instanceof String) {
			if (StringUtilities.isNullOrEmpty((String)data)) {
				primitive = new InfoTablePrimitive(new InfoTable());
			} else {
				InfoTable table = InfoTable.fromJSON(JSONUtilities.readJSON((String) data));
				primitive = new InfoTablePrimitive(table);
			}
		} else if (data instanceof InfoTable) {
			primitive = new InfoTablePrimitive((InfoTable) data);
		} else if (data instanceof JSONObject) {
			primitive = new InfoTablePrimitive(InfoTable.fromJSON((JSONObject) data));
		} else if (data instanceof byte[]) {
			primitive = new InfoTablePrimitive(InfoTable.fromBinary((byte[]) data));
		} else if (data instanceof Element) {
			primitive = convertFromXML((Element) data);
		} else {
			BaseTypes.generateConversionException(data, BaseTypes.INFOTABLE);
			primitive = null;
		}

		return primitive;
	}

	@Override
	public InfoTablePrimitive clone() {
		InfoTablePrimitive object = new InfoTablePrimitive(_infoTable.clone());
		return object;
	}

	public static InfoTablePrimitive convertFromXML(Element content) throws Exception {
		Element eTable = XMLUtilities.getChildElementByTagName(content, "infoTable");
		InfoTable infoTable = InfoTable.fromXML(eTable);
		return new InfoTablePrimitive(infoTable);
	}

	@Override
	public Node convertToXML(Element parent) {
		Element element = null;

		// if this fails just return the empty element
		try {
			// The element is created in the parent's document but not appended, so the caller must
			// attach it.
			element = _infoTable.toXML(parent.getOwnerDocument(), "infoTable");
		} catch (Exception e) {
			element = parent.getOwnerDocument().createElement("infoTable");
		}

		return element;
	}

	@Override
	public String getStringValue() {
		String s = "";

		// Returns an empty string when serialization fails, and getSerializedValue passes that
		// same string on.
		try {
			s = JSONUtilities.writeJSON(_infoTable.toJSON());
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

	/**
	 * Reads the format that writeToStream writes, through InfoTable's own stream methods.
	 */
	public static InfoTablePrimitive readFromStream(EnhancedDataInputStream dis) throws Exception {
		return new InfoTablePrimitive(InfoTable.readFromStream(dis));
	}

	@Override
	public void writeToStream(EnhancedDataOutputStream dos) throws Exception {
		getValue().writeToStream(dos);
	}
}
