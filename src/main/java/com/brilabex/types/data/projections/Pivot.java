package com.brilabex.types.data.projections;

import com.brilabex.common.utils.CollectionUtilities;
import com.brilabex.common.utils.StringUtilities;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.DatetimePrimitive;
import com.brilabex.types.primitives.IPrimitiveType;

import java.util.HashSet;
import java.util.TreeMap;

/**
 * <p>
 * Pivot
 * </p>
 *
 * <p>
 * Given an InfoTable, transforms the rows of the InfoTable into columns based on the rows Name field. The input InfoTable must have a Name field,
 * Value field, and Timestamp field.
 * </p>
 */
public final class Pivot {

	// this class is all static
	private Pivot() {
	}

	/**
	 * Transforms the rows of a given InfoTable into columns (essentially a pivot table) based on the input "Name" field, the "Value" field values are
	 * translated into the new columns
	 */
	public static InfoTable pivot(InfoTable table, String timestampColumn, String nameColumn, String valueColumn) throws Exception {

		// verify our input

		if (table == null) {
			throw new Exception("Invalid InfoTable In Pivot");
		}

		if (StringUtilities.isNullOrEmpty(timestampColumn)) {
			throw new Exception("Invalid Timestamp Column In Pivot");
		}

		if (StringUtilities.isNullOrEmpty(nameColumn)) {
			throw new Exception("Invalid Name Column In Pivot");
		}

		if (StringUtilities.isNullOrEmpty(valueColumn)) {
			throw new Exception("Invalid Value Column In Pivot");
		}

		if (table.getField(timestampColumn) == null) {
			throw new Exception("Invalid Timestamp Column In Pivot : [" + timestampColumn + "]");
		}

		if (table.getField(nameColumn) == null) {
			throw new Exception("Invalid Name Column In Pivot : [" + nameColumn + "]");
		}

		if (table.getField(valueColumn) == null) {
			throw new Exception("Invalid Value Column In Pivot : [" + valueColumn + "]");
		}

		InfoTable resultTable = new InfoTable();

		// we can only pivot a table based on matching distinct timestamps
		if (!CollectionUtilities.isEmpty(table.getRows())) {

			// collect the distinct set of measurements (names)
			HashSet<String> distinctRowNames = new HashSet<String>();

			// group the rows by distinct measurement time
			TreeMap<Long, ValueCollection> newRows = new TreeMap<Long, ValueCollection>();

			// get the base type for the values
			BaseTypes baseType = table.getField(valueColumn).getBaseType();

			// gather the distinct row names
			for (ValueCollection row : table.getRows()) {
				
				// Name values become column names and are cast to String.
				String rowName = (String) row.getValue(nameColumn);

				distinctRowNames.add(rowName);
			}

			// add timestamp field
			resultTable.addField(new FieldDefinition("timestamp", BaseTypes.DATETIME));

			// add new columns based on name field values
			for (String rowName : distinctRowNames) {
				// All pivoted columns take the value column's base type; column order follows
				// HashSet iteration, not input order.
				resultTable.addField(new FieldDefinition(rowName, baseType));
			}

			// group the rows by distinct time stamp in a tree map
			for (ValueCollection row : table.getRows()) {
				
				DatetimePrimitive timestamp = (DatetimePrimitive) row.getPrimitive(timestampColumn);
				String name = (String) row.getValue(nameColumn);
				IPrimitiveType value = row.getPrimitive(valueColumn);

				// sort by epoch mills
				long epoch = timestamp.getValue().getMillis();

				// The TreeMap keyed by epoch millis yields one output row per distinct timestamp
				// in ascending order. The first row seen for a time supplies the timestamp
				// primitive.
				ValueCollection newRow = newRows.get(epoch);

				if (newRow == null) {
					newRow = new ValueCollection();
					newRows.put(epoch, newRow);

					// add the single timestamp column
					newRow.put("timestamp", timestamp);
				}

				// record the old values name field value into a distinct column
				newRow.put(name, value);
			}

			// add the newRows to the data table
			for (ValueCollection row : newRows.values()) {
				resultTable.addRow(row);
			}
		}

		return resultTable;
	}
}
