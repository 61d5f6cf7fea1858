/*
 * Joins filters by conjunction: resolveFields hands the data shape to every contained filter, and
 * both evaluate methods ask the filters in insertion order, returning false at the first failure
 * so later filters are not run.
 */
package com.brilabex.types.data.filters;

import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.IPrimitiveType;

import java.util.ArrayList;

/**
 * Composite filter: a row passes when every contained filter passes. An empty collection passes
 * every row.
 */
public final class AndFilterCollection implements IFilter {

	private ArrayList<IFilter> filters = new ArrayList<IFilter>();

	public void addFilter(IFilter filter) {
		filters.add(filter);
	}

	public IFilter getFilter(int index) {
		return filters.get(index);
	}

	@Override
	public String getFieldName() {
		// A composite has no field or expression of its own, so these getters give null and the
		// setters discard their input.
		return null;
	}

	@Override
	public void setFieldName(String value) {
	}

	@Override
	public void setFilterExpression(String expression) {
	}

	@Override
	public String getFilterExpression() {
		return null;
	}

	@Override
	public void resolveFields(DataShapeDefinition shape) {
		// Call this before evaluating rows, so each contained filter is bound to the shape.
		for (IFilter filter : filters) {
			filter.resolveFields(shape);
		}
	}

	@Override
	public boolean evaluateValue(IPrimitiveType value) {
		for (IFilter filter : filters) {
			if (!filter.evaluateValue(value))
				return false;
		}
		return true;
	}

	@Override
	public boolean evaluateFilter(ValueCollection row) {
		for (IFilter filter : filters) {
			if (!filter.evaluateFilter(row))
				return false;
		}
		return true;
	}
}
