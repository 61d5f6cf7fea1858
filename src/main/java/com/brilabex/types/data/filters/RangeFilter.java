/*
 * Holds a field name, a comparison mode and a match value, and tests one field of a row against
 * that value. resolveFields must be called before evaluateFilter: until it finds the field in the
 * shape's fields, every row is rejected. evaluateValue compares the row value with the match value
 * through Comparable.compareTo and maps the sign of the result through the mode. getMode turns a
 * two-letter code into one of these modes, and the expression string is only stored and returned.
 */
package com.brilabex.types.data.filters;

import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.IPrimitiveType;

public final class RangeFilter implements IFilter {

	/**
	 * Less-than modes are zero or positive, and greater-than and not-equal modes are negative;
	 * evaluateValue switches on these exact numbers, so any other mode matches nothing.
	 */
	public static final int EQUALS = 0;
	public static final int LESSTHAN = 1;
	public static final int LESSTHANOREQUALS = 2;

	public static final int GREATERTHAN = -1;
	public static final int GREATERTHANOREQUALS = -2;
	public static final int NOTEQUALS = -3;
	
	private static final String FILTER_GT = "GT";
	private static final String FILTER_LT = "LT";
	private static final String FILTER_EQUAL = "EQ";
	private static final String FILTER_NOT_EQUAL = "NE";
	private static final String FILTER_GE = "GE";
	private static final String FILTER_LE = "LE";

	private Object _matchItem = null;
	private String _fieldName = "";
	private int _matchType = EQUALS;
	private boolean _isValidField = false;
	/**
	 * Only read and written by get/setFilterExpression; evaluation never uses it.
	 */
	private String _expression = "";

	public RangeFilter(String fieldName, int matchType, Object value) {
		this._fieldName = fieldName;
		this._matchType = matchType;
		this._matchItem = value;
	}

	public void setMatchValue(Object value) {
		this._matchItem = value;
	}

	@Override
	public String getFieldName() {
		return _fieldName;
	}

	public int getMatchType() {
		return _matchType;
	}

	public Object getMatchValue() {
		return _matchItem;
	}

	@Override
	public void setFieldName(String value) {
		this._fieldName = value;
	}

	@Override
	public void setFilterExpression(String expression) {
		this._expression = expression;
	}

	@Override
	public String getFilterExpression() {
		return this._expression;
	}

	@Override
	public void resolveFields(DataShapeDefinition metadata) {
		this._isValidField = metadata.getFields().containsEntity(
				this._fieldName);
	}

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public boolean evaluateValue(IPrimitiveType value) {
		boolean matches = false;
		// A null row value fails every mode, NOTEQUALS included.
		if (value != null) {
			Comparable comparer = value;
			// The row value is the receiver, so LESSTHAN means the row value is below the match
			// value: row 3 against match 5 gives a negative result, which matches LESSTHAN and
			// LESSTHANOREQUALS.
			int result = comparer.compareTo(_matchItem);
			
			switch (_matchType) {
			case EQUALS:
				if (result == 0)
					matches = true;
				break;

			case LESSTHAN:
				if (result < 0)
					matches = true;
				break;

			case LESSTHANOREQUALS:
				if (result <= 0)
					matches = true;
				break;
				
			case GREATERTHAN:
				if (result > 0)
					matches = true;
				break;

			case GREATERTHANOREQUALS:
				if (result >= 0)
					matches = true;
				break;

			case NOTEQUALS:
				if (result != 0)
					matches = true;
				break;

			default:
				break;
			}
		} 
		return matches;
	}

	@Override
	public boolean evaluateFilter(ValueCollection row) {
		// Stays false until resolveFields finds the field, so an unresolved filter rejects all
		// rows.
		if (!this._isValidField) {
			return false;
		} else {
			return evaluateValue(row.getPrimitive(this._fieldName));
		}
	}

	public static int getMode(String filterType) {
		// Matching ignores case, so "ge" gives GREATERTHANOREQUALS, while an unrecognised code
		// such as "XX" falls back to EQUALS rather than failing; a null filterType throws
		// NullPointerException at the first check.
		int mode = EQUALS;
		if(!filterType.equalsIgnoreCase(FILTER_EQUAL)){
			if(filterType.equalsIgnoreCase(FILTER_GT)){
				mode = GREATERTHAN;
			} else if(filterType.equalsIgnoreCase(FILTER_GE)){
				mode = GREATERTHANOREQUALS;
			} else if(filterType.equalsIgnoreCase(FILTER_LT)){
				mode = LESSTHAN;
			} else if(filterType.equalsIgnoreCase(FILTER_LE)){
				mode = LESSTHANOREQUALS;
			} else if(filterType.equalsIgnoreCase(FILTER_NOT_EQUAL)){
				mode = NOTEQUALS;
			} 
		}
		return mode;
	}
}
