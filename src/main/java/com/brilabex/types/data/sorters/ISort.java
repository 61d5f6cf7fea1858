/*
 * Describes a comparator over ValueCollection rows that carries a field name, sort direction and
 * case sensitivity, and resolves its field against a data shape.
 */
package com.brilabex.types.data.sorters;

import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.types.collections.ValueCollection;

import java.util.Comparator;

public interface ISort extends Comparator<ValueCollection> {
	public String getFieldName();

	public void setFieldName(String value);

	public boolean isAscending();

	public void setAscending(boolean value);

	public boolean isCaseSensitive();

	public void resolveFields(DataShapeDefinition metadata);
}
