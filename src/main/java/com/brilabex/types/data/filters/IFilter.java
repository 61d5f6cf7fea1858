package com.brilabex.types.data.filters;

import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.IPrimitiveType;

/**
 * A row filter; resolveFields binds it to a data shape before rows are evaluated.
 */
public interface IFilter {
	String getFieldName();
	void setFieldName(String value);
	void setFilterExpression(String expression);
	String getFilterExpression();
	void resolveFields(DataShapeDefinition shape);
	boolean evaluateValue(IPrimitiveType value);
	boolean evaluateFilter(ValueCollection row);
}
