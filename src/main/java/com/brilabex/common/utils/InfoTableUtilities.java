/*
 * Builds a one-row InfoTable around a single primitive value so that value can be returned where a
 * table is expected.
 */
package com.brilabex.common.utils;

import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.IPrimitiveType;

/**
 * Helpers that build InfoTables.
 */
public final class InfoTableUtilities {
	private InfoTableUtilities() {
	}

	/** A one-field, one-row table holding value under resultName. */
	public static InfoTable createInfoTableFromPrimitive(String resultName, IPrimitiveType value) throws Exception {
		InfoTable table = new InfoTable();
		// The field's type is taken from the value itself, so a table built for resultName "count"
		// declares "count" with that value's base type.
		table.addField(new FieldDefinition(resultName, value.getBaseType()));
		ValueCollection row = new ValueCollection();
		row.put(resultName, value);
		table.addRow(row);
		return table;
	}
}
