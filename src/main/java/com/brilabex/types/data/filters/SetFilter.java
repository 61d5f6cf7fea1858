/*
 * Tests whether a row's field value equals any item in a list, treating the list as a whitelist
 * when inclusive and as a blacklist otherwise. resolveFields must run first, because until the
 * field is found in the shape every row is rejected.
 */
package com.brilabex.types.data.filters;

import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.IPrimitiveType;

import java.util.ArrayList;
import java.util.Collection;

public final class SetFilter implements IFilter {
	
	private ArrayList<Object> _matchItems = new ArrayList<Object>();
	private String _fieldName = "";
	private boolean _isValidField = false;
	private String _expression;
	private boolean _inclusive = true;

	/**
	 * The list is stored as passed and getMatchItems returns that same list, so a caller's later
	 * changes affect evaluation; a null inclusive throws on unboxing.
	 */
	public SetFilter(String fieldName, ArrayList<Object> items, Boolean inclusive) {
		this._fieldName = fieldName;
		this._matchItems = items;
		this._inclusive = inclusive;

	}

	@Override
	public void resolveFields(DataShapeDefinition metadata) {
		this._isValidField = metadata.getFields().containsEntity(this._fieldName);
	}

	public boolean isInclusive()
	{
		return this._inclusive;
	}
	
	public Collection<Object> getMatchItems()
	{
		return this._matchItems;
	}
	
	@Override
	public String getFieldName() {
		return _fieldName;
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
	@SuppressWarnings({"unchecked", "rawtypes"})
	public boolean evaluateValue(IPrimitiveType value) {
		boolean matches = false;
		// A null row value is rejected whether the set is inclusive or exclusive.
		if (value != null) {
			Comparable comparer = value;
			// Equality means compareTo returns 0 with the row value as receiver, and the scan
			// stops at the first equal item; with items [1, 2] and inclusive false, value 2
			// returns false and value 3 returns true.
			for(Object item : this._matchItems)
			{
				if(comparer.compareTo(item) == 0)
				{
					// a match is accepted only for inclusive sets
					return this._inclusive;
				}
			}
			// no match: accepted only for exclusive sets
			matches = !this._inclusive;
		}
		return matches;
	}

	@Override
	public boolean evaluateFilter(ValueCollection row) {
		if (!this._isValidField) {
			return false;
		} else {
			return evaluateValue(row.getPrimitive(this._fieldName));
		}
	}
}
