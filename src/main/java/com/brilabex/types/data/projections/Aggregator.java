/*
 * Groups an InfoTable by a list of columns and computes COUNT, SUM, MAX, MIN or AVERAGE for each
 * aggregated column. aggregate splits its three list strings; createResults then builds one row
 * per distinct group, adds a field named function_column for each aggregate and seeds starting
 * values. processRow folds each input row into its group's row. The aggregateFieldNames array is
 * filled by createResults and read by processRow, so createResults must run first, and columns and
 * functions are paired by position.
 */
package com.brilabex.types.data.projections;

import com.brilabex.common.utils.StringUtilities;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.NumberPrimitive;

public final class Aggregator {

	private static final String AGGREGATE_COUNT = "COUNT";
	private static final String AGGREGATE_SUM = "SUM";
	private static final String AGGREGATE_MAX = "MAX";
	private static final String AGGREGATE_MIN = "MIN";
	private static final String AGGREGATE_AVERAGE = "AVERAGE";

	private Aggregator() {

	}

	public static InfoTable aggregate(InfoTable t, String columns, String aggregates, String groupByColumns) {
		String[] groupColumns = StringUtilities.stringToList(groupByColumns);
		String[] aggregateColumns = StringUtilities.stringToList(columns);
		String[] aggregateFunctions = StringUtilities.stringToList(aggregates);
		// Left empty here; createResults writes the output name for each position.
		String[] aggregateFieldNames = new String[aggregateColumns.length];
		InfoTable result = createResults(t, groupColumns, aggregateColumns, aggregateFunctions, aggregateFieldNames);
		for (ValueCollection row : t.getRows()) {
			processRow(result, row, groupColumns, aggregateColumns, aggregateFunctions, aggregateFieldNames);

		}
		return result;
	}

	public static InfoTable createResults(InfoTable t, String[] groupColumns, String[] aggregateColumns,
			String[] aggregateFunctions, String[] aggregateFieldNames) {
		InfoTable result = Distinct.distinct(t, groupColumns);
		{
			// aggregateFunctions is read at the same index, so it needs at least as many entries
			// as aggregateColumns or an ArrayIndexOutOfBoundsException follows; column "Temp" with
			// "max" yields the field "max_Temp".
			for (int columnNo = 0; columnNo < aggregateColumns.length; columnNo++) {
				String column = aggregateColumns[columnNo];
				String aggregateFunction = aggregateFunctions[columnNo];
				aggregateFieldNames[columnNo] = aggregateFunction + "_" + column;
				FieldDefinition field = t.getField(column);
				// A column absent from the source shape gets no output field, yet its starting
				// values are still put into each row below.
				if (field != null) {
					FieldDefinition newField = field.clone();
					newField.setName(aggregateFieldNames[columnNo]);
					// COUNT output is numeric whatever the source type, while the other functions
					// keep the cloned source type.
					if (aggregateFunction.equalsIgnoreCase(AGGREGATE_COUNT)) {
						newField.setBaseType(BaseTypes.NUMBER);
					}
					result.addField(newField);
				}
			}
		}
		// COUNT and SUM start at 0; MAX, MIN and AVERAGE start null so the first value seen
		// replaces them. AVERAGE also keeps running counter and sum entries under _COUNT and _SUM
		// suffixes, which are put into rows but never added as fields.
		for (ValueCollection row : result.getRows()) {
			for (int columnNo = 0; columnNo < aggregateColumns.length; columnNo++) {
				String aggregateFieldName = aggregateFieldNames[columnNo];
				String aggregateFunction = aggregateFunctions[columnNo];
				if (aggregateFunction.equalsIgnoreCase(AGGREGATE_COUNT)) {
					row.put(aggregateFieldName,
							new NumberPrimitive(Double.valueOf(0)));
				} else if (aggregateFunction.equalsIgnoreCase(AGGREGATE_SUM)) {
					row.put(aggregateFieldName,
							new NumberPrimitive(Double.valueOf(0)));
				} else if (aggregateFunction.equalsIgnoreCase(AGGREGATE_MAX)) {
					row.put(aggregateFieldName, null);
				} else if (aggregateFunction.equalsIgnoreCase(AGGREGATE_MIN)) {
					row.put(aggregateFieldName, null);
				} else if (aggregateFunction.equalsIgnoreCase(AGGREGATE_AVERAGE)) {
					row.put(aggregateFieldName, null);
					row.put(aggregateFieldName + "_COUNT", new NumberPrimitive(Double.valueOf(0)));
					row.put(aggregateFieldName + "_SUM", new NumberPrimitive(Double.valueOf(0)));
				}
			}
		}
		return result;
	}

	public static void processRow (InfoTable result, ValueCollection row, String[] groupColumns, String[] aggregateColumns,
			String[] aggregateFunctions, String[] aggregateFieldNames) {
		// Finds the group row whose group column values equal this row's; a row with no group row
		// is skipped.
		ValueCollection aggregateRow = result.find(row, groupColumns);
		if (aggregateRow != null) {
			
			for (int columnNo = 0; columnNo < aggregateColumns.length; columnNo++) {
				
				String column = aggregateColumns[columnNo];
				String aggregateFieldName = aggregateFieldNames[columnNo];
				IPrimitiveType aggregateValue = (IPrimitiveType) aggregateRow.get(aggregateFieldName);
				IPrimitiveType rowValue = (IPrimitiveType) row.get(column);
				
				// Every function ignores null values, so COUNT counts non-null values rather than
				// rows.
				if (rowValue != null) {
					
					String aggregateFunction = aggregateFunctions[columnNo];
					if (aggregateFunction.equalsIgnoreCase(AGGREGATE_COUNT)) {
						Object oAggregateValue = aggregateValue.getValue();
						// COUNT and SUM update the stored primitive in place, relying on the
						// Double that createResults seeded.
						aggregateValue.setValue(new Double(((Double) oAggregateValue).doubleValue() + 1));
						
					}
					else if (aggregateFunction.equalsIgnoreCase(AGGREGATE_SUM)) {
						Object oAggregateValue = aggregateValue.getValue();
						// SUM, MAX, MIN and AVERAGE require the value to be a Number; any other
						// type throws ClassCastException.
						Double oRowValue = ((Number) rowValue.getValue()).doubleValue();
						aggregateValue.setValue(new Double(((Double) oAggregateValue)
								.doubleValue() + oRowValue.doubleValue()));
					}
					else if (aggregateFunction.equalsIgnoreCase(AGGREGATE_MAX)) {
						Double oRowValue = ((Number) rowValue.getValue()).doubleValue();
						// Null means the group has no value yet, so the first value is stored as a
						// new NumberPrimitive; values 4, 9, 2 give 4, then 9, then 9.
						if (aggregateValue != null) {
							if (aggregateValue.compareTo(oRowValue) < 0) {
								aggregateValue.setValue(oRowValue);
							}
						} else {
							aggregateRow.put(aggregateFieldName, new NumberPrimitive(oRowValue));
						}
					}
					else if (aggregateFunction.equalsIgnoreCase(AGGREGATE_MIN)) {
						Double oRowValue= ((Number) rowValue.getValue()).doubleValue();
						if (aggregateValue != null) {
							if (aggregateValue.compareTo(oRowValue) > 0) {
								aggregateValue.setValue(oRowValue);
							}
						} else {
							aggregateRow.put(aggregateFieldName, new NumberPrimitive(oRowValue));
						}
					} else if (aggregateFunction.equalsIgnoreCase(AGGREGATE_AVERAGE)) {
						IPrimitiveType aggregateCounterValue = (IPrimitiveType) aggregateRow.get(aggregateFieldName + "_COUNT");
						IPrimitiveType aggregateSumValue = (IPrimitiveType) aggregateRow.get(aggregateFieldName + "_SUM");

						Double oAggregateCounterValue = (Double)aggregateCounterValue.getValue();
						Double oAggregateSumValue = (Double)aggregateSumValue.getValue();
						Double oRowValue = ((Number) rowValue.getValue()).doubleValue();
						
						// The average is recomputed on every row from the running count and sum:
						// values 2 and 6 give count 2, sum 8 and average 4.0. All three entries
						// are replaced with new primitives rather than updated in place.
						oAggregateCounterValue = oAggregateCounterValue + 1;
						oAggregateSumValue = oAggregateSumValue + oRowValue;
						Double average = oAggregateSumValue / oAggregateCounterValue;
						
						aggregateRow.put(aggregateFieldName, new NumberPrimitive(average));
						aggregateRow.put(aggregateFieldName + "_COUNT", new NumberPrimitive(oAggregateCounterValue));
						aggregateRow.put(aggregateFieldName + "_SUM", new NumberPrimitive(oAggregateSumValue));
					}
				}
			}
		}
	}

}
