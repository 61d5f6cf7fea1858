/*
 * Turns a JSON filter description into an IFilter tree, recursing for And groups. Comparison
 * values are converted to the field's base type when a data shape containing that field is given.
 * Leaf filters get the field name and the converted values. resolveFields is not called here, so
 * binding the tree to a shape is left to the caller.
 */
package com.brilabex.types.data.filters;

import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.TagCollection;
import com.brilabex.types.primitives.IPrimitiveType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds filters from JSON:
 * <ul>
 * <li>{"type":"And","filters":[...]} (the type may be left out when "filters" is given)</li>
 * <li>{"type":"EQ|NE|GT|GE|LT|LE","fieldName":f,"value":v}</li>
 * <li>{"type":"IN|NOTIN","fieldName":f,"values":[...]}</li>
 * <li>{"type":"TAGGED|NOTTAGGED","fieldName":f,"tags":"vocabulary:term;..."}</li>
 * </ul>
 * Values are converted to the base type of the field in the data shape. Types ignore case.
 */
public final class FilterParser {
	private FilterParser() {
	}

	/** A null object returns null: no filter. An unknown type throws. */
	public static IFilter ParseFilters(JSONObject filters, DataShapeDefinition shape) throws Exception {
		if (filters == null) {
			return null;
		}
		// With no type, the presence of a filters array selects And. Otherwise the empty type
		// falls through to the default branch and throws.
		String type = filters.optString("type", filters.has("filters") ? "And" : "");
		String fieldName = filters.optString("fieldName", "");
		// Upper-casing lets eq, Eq and EQ match, while RangeFilter.getMode still receives the
		// original spelling.
		switch (type.toUpperCase()) {
		case "AND": {
			AndFilterCollection and = new AndFilterCollection();
			JSONArray children = filters.getJSONArray("filters");
			for (int i = 0; i < children.length(); i++) {
				// Children are parsed against the same shape, so groups can nest to any depth. An
				// empty array gives an And that passes every row.
				and.addFilter(ParseFilters(children.getJSONObject(i), shape));
			}
			return and;
		}
		case "EQ": case "NE": case "GT": case "GE": case "LT": case "LE":
			return new RangeFilter(fieldName, RangeFilter.getMode(type), convert(filters.get("value"), fieldName, shape));
		case "IN": case "NOTIN": {
			ArrayList<Object> items = new ArrayList<Object>();
			JSONArray values = filters.getJSONArray("values");
			for (int i = 0; i < values.length(); i++) {
				items.add(convert(values.get(i), fieldName, shape));
			}
			// The flag is true for IN and false for NOTIN, chosen case-insensitively like the
			// switch.
			return new SetFilter(fieldName, items, type.equalsIgnoreCase("IN"));
		}
		case "TAGGED": case "NOTTAGGED":
			return new TagFilter(fieldName, TagCollection.fromString(filters.getString("tags")), type.equalsIgnoreCase("TAGGED"));
		default:
			throw new Exception("Unknown filter type [" + type + "]");
		}
	}

	private static Object convert(Object value, String fieldName, DataShapeDefinition shape) throws Exception {
		// JSON null becomes Java null before any conversion is tried.
		if (value == JSONObject.NULL) {
			return null;
		}
		FieldDefinition field = shape != null ? shape.getFieldDefinition(fieldName) : null;
		// Without a shape, or when the field is not in it, the raw JSON value is kept, such as an
		// Integer or a String.
		if (field == null) {
			return value;
		}
		IPrimitiveType primitive = BaseTypes.ConvertToPrimitive(value, field.getBaseType());
		// A null primitive from the conversion yields a null value rather than an error.
		return primitive != null ? primitive.getValue() : null;
	}
}
