package com.brilabex.types.data.projections;

import com.brilabex.common.utils.StringUtilities;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.DatetimePrimitive;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.NumberPrimitive;

import org.joda.time.DateTime;

/**
 * <p>
 * Interpolator
 * </p>
 *
 * <p>
 * Given an InfoTable, augments it to only contain values within definable intervals. If there are more than one value in an interval, uses the
 * valueType parameter to determine which value is included.
 * </p>
 */
public final class Interpolator {

	/** Value Type Constants **/
	private static final String VALUETYPE_LAST = "LAST";
	/**
	 * valueType strings are matched case-insensitively against these names and mapped to the CALC_
	 * codes below; any unrecognized name keeps the LAST default set at the start of the mapping.
	 */
	private static final String VALUETYPE_SMOOTH = "SMOOTH";
	private static final String VALUETYPE_MIN = "MIN";
	private static final String VALUETYPE_MAX = "MAX";
	private static final String VALUETYPE_AVG = "AVG";
	private static final String VALUETYPE_TAVG = "TAVG";

	private static final int CALC_VALUETYPE_LAST = 1;
	private static final int CALC_VALUETYPE_SMOOTH = 2;
	private static final int CALC_VALUETYPE_MIN = 3;
	private static final int CALC_VALUETYPE_MAX = 4;
	private static final int CALC_VALUETYPE_AVG = 5;
	private static final int CALC_VALUETYPE_TAVG = 6;

	private static final String MODE_ROWCOUNT = "ROWCOUNT";
	private static final String MODE_INTERVAL = "INTERVAL";

	// this class is all static
	private Interpolator() { }

	/**
	 * Augments a given InfoTable to only contain values within equal interval segments.
	 */
	public static InfoTable interpolate(InfoTable resultTable, String timestampColumn, String columns, String intervalMode, Double interval, String valueType,
			DateTime minTime, DateTime maxTime, Boolean ignoreMissingValues) throws Exception {
		
		if (resultTable == null) {
			throw new Exception("Invalid InfoTable In Interpolator");
		}

		if (StringUtilities.isNullOrEmpty(timestampColumn)) {
			throw new Exception("Invalid Timestamp Column In Interpolator");
		}
		
		if (StringUtilities.isNullOrEmpty(columns)) {
			throw new Exception("Invalid Columns In Interpolator");
		}

		if (resultTable.getField(timestampColumn) == null) {
			throw new Exception("Invalid Timestamp Column In Interpolator : [" + timestampColumn + "]");
		}

		String[] columnList = StringUtilities.stringToList(columns);
		
		if (StringUtilities.isNullOrEmpty(valueType)) {
			valueType = VALUETYPE_LAST;
		}

		// Only ROWCOUNT selects row-count mode; every other non-empty mode string falls to the
		// interval branch below.
		if (StringUtilities.isNullOrEmpty(intervalMode)) {
			intervalMode = MODE_ROWCOUNT;
		}

		if (interval == null) {
			// default to 500 (rows or milliseconds, depending on the mode)
			interval = new Double(500.);
		}

		if (ignoreMissingValues == null) {
			ignoreMissingValues = Boolean.FALSE;
		}

		int calcValueType = CALC_VALUETYPE_LAST;
		if (valueType.equalsIgnoreCase(Interpolator.VALUETYPE_LAST)) {
			calcValueType = Interpolator.CALC_VALUETYPE_LAST;
		} else if (valueType.equalsIgnoreCase(Interpolator.VALUETYPE_SMOOTH)) {
			calcValueType = Interpolator.CALC_VALUETYPE_SMOOTH;
		} else if (valueType.equalsIgnoreCase(Interpolator.VALUETYPE_MIN)) {
			calcValueType = Interpolator.CALC_VALUETYPE_MIN;
		} else if (valueType.equalsIgnoreCase(Interpolator.VALUETYPE_MAX)) {
			calcValueType = Interpolator.CALC_VALUETYPE_MAX;
		} else if (valueType.equalsIgnoreCase(Interpolator.VALUETYPE_AVG)) {
			calcValueType = Interpolator.CALC_VALUETYPE_AVG;
		} else if (valueType.equalsIgnoreCase(Interpolator.VALUETYPE_TAVG)) {
			calcValueType = Interpolator.CALC_VALUETYPE_TAVG;
		}

		// if no date/times are provided, use the first and last time in the rows
		if (minTime == null) {
			// The walks below take rows in table order, so the table is expected to be sorted by
			// timestamp ascending; the first and last rows then bound the range.
			minTime = (DateTime) resultTable.getFirstRow().getValue(timestampColumn);
		}

		if (maxTime == null) {
			maxTime = (DateTime) resultTable.getLastRow().getValue(timestampColumn);
		}

		// normalize the data/time range to millisecond epoch
		long minMillis = minTime.getMillis();
		long maxMillis = maxTime.getMillis();

		// calculate the interval depending on the mode (rowcount or ms segments)
		// and the range values
		long millisInterval = 0;
		long rowCount = 0;

		// Integer division on both sides. ROWCOUNT example: range 10,000 ms with interval 500
		// gives 500 rows of 20 ms each. INTERVAL example: range 10,050 ms with interval 1000 gives
		// 10 intervals, and the trailing 50 ms is not covered. The Double interval is truncated,
		// so 2.9 becomes 2.
		if (intervalMode.equalsIgnoreCase(Interpolator.MODE_ROWCOUNT)) {
			rowCount = interval.longValue();
			millisInterval = (maxMillis - minMillis) / rowCount;
		} else {
			millisInterval = interval.longValue();
			rowCount = (maxMillis - minMillis) / millisInterval;
		}

		// clone the structure
		InfoTable infotable = resultTable.cloneStructure();

		int rowIndex = 0;
		
		int numRows = resultTable.getRowCount();

		// while we are before the starting date/time, skip rows
		Long rowTime = (Long) resultTable.getRow(rowIndex).getSerializedValue(timestampColumn);
		// Timestamps are compared as serialized epoch millis; rowIndex and rowTime are left at the
		// first row not before minMillis and are reused by both modes.
		while ((rowIndex < numRows) && (rowTime < minMillis)) {
			rowIndex++;
			if (rowIndex < numRows) {
				rowTime = (Long) resultTable.getRow(rowIndex).getSerializedValue(timestampColumn);
			}
		}

		// first row at or after the start time
		int startRowIndex = rowIndex;
				
		// handle smooth differently
		if (calcValueType == Interpolator.CALC_VALUETYPE_SMOOTH) {
			// generate the rows specified by interval and range
			for (int rowStep = 0; rowStep < rowCount; rowStep++) {
				// SMOOTH first lays out rowCount timestamp-only rows at minMillis + k *
				// millisInterval (min 0, interval 20 gives 0, 20, 40, ...); columns are filled in
				// afterwards, and cells never written stay absent.
				ValueCollection row = new ValueCollection();
				row.put(timestampColumn, new DatetimePrimitive(rowStep * millisInterval + minMillis));
				infotable.addRow(row);
			}

			// for each column
			for (int column = 0; column < columnList.length; column++) {
							
				// keep track of the most recent row that had a range value
				Double lastRelevantValue = null;
				Long lastRelevantTime = null;
				int lastRowStep = -1;
				long timeRange = maxMillis - minMillis;
				
				for (rowIndex = startRowIndex; rowIndex < numRows; rowIndex++) {
					// get the (original) value for this row
					rowTime = (Long) resultTable.getRow(rowIndex).getSerializedValue(timestampColumn);
					// Step index of a source row is floor((rowTime - minMillis) * rowCount /
					// timeRange); multiplying before dividing keeps precision. Example: min 0,
					// range 10,000, rowCount 20, rowTime 1,234 gives 24,680 / 10,000 = step 2. A
					// row at maxMillis gets step rowCount.
					IPrimitiveType val = resultTable.getRow(rowIndex).getPrimitive(columnList[column]);
					// A null cell either breaks the line (the previous value is dropped, so
					// nothing is interpolated across it) or, with ignoreMissingValues, is skipped
					// so the line bridges the gap.
					if (val != null) {
						double rowValue = ((Double) val.getSerializedValue()).doubleValue();

						// Calculate which row step this row corresponds to
						// Cast to int to floor to int.
						int rowStep = (timeRange != 0) ? (int)(((rowTime - minMillis) * rowCount) / timeRange) : 0;
								
						// If this row step is different from the previous and we have a previous value
						// edit, smooth, all rows representing intermediate values for this column
						if ((rowStep != lastRowStep) && (lastRowStep >= 0) && (lastRelevantValue != null)) {
							// Calculate endpoint of intermediate values
							long rowStepTime = rowTime - lastRelevantTime;
							// Sanity check: if the time says we are off a row--don't proceed
							//   Possible for repeated timestamps
							if (rowStepTime > 0) {
								
								// Linear interpolation between the previous and current point,
								// written into generated rows lastRowStep+1 .. rowStep. Example:
								// previous t=10 v=1, current t=50 v=5, interval 20, min 0, steps 0
								// then 2: times 20 and 40 get 1+4*10/40 = 2 and 1+4*30/40 = 4.
								Double rowStepValue = rowValue - lastRelevantValue;						
								// Interpolate the data in all rows up to the current row step
								for (int step = lastRowStep; step < rowStep; step++) {
									long timeOfStep = step*millisInterval + minMillis + millisInterval;
	                                Double resultValue = lastRelevantValue + rowStepValue * (timeOfStep - lastRelevantTime)/rowStepTime;
	                                // Only write steps that exist in the generated rows
	                                if ((step+1 < rowCount) && (step+1 >= 0)) {
	                                    // step+1 reaches rowCount when the current row sits at
	                                    // maxMillis, so this keeps writes inside the generated
	                                    // rows.
	                                    infotable.getRow(step+1).put(columnList[column], new NumberPrimitive(resultValue));	                                    
	                                }
								}
							}
						}
						
						// Track we are now at this row
						lastRowStep = rowStep;
						lastRelevantValue = rowValue;
						lastRelevantTime = rowTime;
					} else {
						// Nothing to record
						if (!ignoreMissingValues) {
							// A missing value causes a gap in the line
							lastRelevantValue = null;	
						}						
					}
				}
				
				// Deal now with boundary cases 
				
				// Here we have finished running all the intermediates.
				rowIndex = startRowIndex;
				// If we have values above minTime and have some data, fill everything up to the last edge
				// with the last value (only could occur if our last value was before our last step)
				if ((lastRowStep > 0) && (lastRowStep != rowCount) && (lastRelevantValue != null)) {
					// Carries the last value flat through the remaining steps up to rowCount-1;
					// skipped when no value was seen or all values fell in step 0.
					for (int step = lastRowStep; step < rowCount; step++) {
						infotable.getRow(step).put(columnList[column], new NumberPrimitive(lastRelevantValue));
					}					
				}
			}
		} else {
			// STATIC INTERVAL MODE
			
			// For each interval of the given type
			for (int intervalStep = 0; intervalStep < rowCount; intervalStep++) {
				// Calculate the start and end time of the interval based on the mode
				long intervalStartTime = minMillis + intervalStep * millisInterval;
				// Intervals are half-open [start, end): with min 0 and interval 1000, a row at
				// 2000 belongs to step 2, not step 1.
				long intervalEndTime = intervalStartTime + millisInterval;
								
				// Store the computed value for the time interval
				Double[] columnValue = new Double[columnList.length];
				// Used only for averages (row count, or total weighted time for TAVG)
				long[] columnRowCount = new long[columnList.length];
				
				// More variables used only for TAVG:
				// each value is weighted by the time until the next row (or the end of the interval),
				// so the values of the previous row are kept until the next row is found
				
				Double[] interpolatedValueStart = new Double[columnList.length];			
				// rowIndex and rowTime persist across intervals, so each source row is visited
				// once overall; an interval with no rows produces no output row.
				Double[] interpolatedValueEnd = new Double[columnList.length];
				
				// Track last row time
				Long lastFoundRowTime = null;
				
				// Loop over rows (already offset by the start point) as at or just after minMillis
				// and until we hit the edge of the current interval 													
				while ((rowIndex < numRows) && (rowTime < intervalEndTime)) {
					// Holds the previous row's values for TAVG weighting; interpolatedValueEnd
					// restarts as all-null for each row, and both arrays restart at the beginning
					// of each interval.
					Double[] lastInterpolatedValueMid = interpolatedValueEnd; 
					// Start at null for columns
					interpolatedValueEnd = new Double[columnList.length];
					// Iterate each column getting the value of this row on each column
					for (int column = 0; column < columnList.length; column++) {
						IPrimitiveType val = resultTable.getRow(rowIndex).getPrimitive(columnList[column]);
						if (val != null) {
							// The column's serialized value is cast to Double, so every listed
							// column must be numeric.
							interpolatedValueEnd[column] = ((Double) val.getSerializedValue()).doubleValue();
							switch (calcValueType) {
								case CALC_VALUETYPE_LAST:
									
									// The last non-null value in the interval wins.
									columnValue[column] = interpolatedValueEnd[column];
									
									break;						
								case CALC_VALUETYPE_MIN: {
									
									if(interpolatedValueEnd[column] != null) {
										
										if (columnValue[column] == null) { 
											columnValue[column] = interpolatedValueEnd[column];
										} else {
											if (interpolatedValueEnd[column] < columnValue[column]) {
												columnValue[column] = interpolatedValueEnd[column];
											}
										}
									}							
								}
								break;						
								case CALC_VALUETYPE_MAX:
									
									// If I have a row
									if (interpolatedValueEnd[column] != null) {
										// Up until now, have I written nothing?
										if (columnValue[column] == null) {
											// Update with value
											columnValue[column] = interpolatedValueEnd[column];
										} else {
											// In this case, I have value already and need to update
											if (interpolatedValueEnd[column] > columnValue[column]) {
												columnValue[column] = interpolatedValueEnd[column];
											}
										}
									}								
									break;
								case CALC_VALUETYPE_AVG:							
									
									if(interpolatedValueEnd[column] != null) {
										if (columnValue[column] == null) {
											columnValue[column] = 0.;
										}
										// AVG sums values and counts contributing rows; 2, 4 and 9
										// give 15 / 3 = 5.
										columnValue[column] = columnValue[column] + interpolatedValueEnd[column];
										// Need to track the number of rows
										columnRowCount[column] += 1;
									}				
									
									break;
								
								case CALC_VALUETYPE_TAVG: 							
									// TAVG weights each value by the time until the next row, and
									// the last one until the interval end. Interval 0..1000 with
									// rows t=200 v=10 and t=600 v=20: 10*400 + 20*400 = 12,000
									// over 800 ms gives 15. Time before the first row is not
									// counted.
									if (interpolatedValueEnd[column] != null) {
										if (columnValue[column] == null) {
											columnValue[column] = 0.;
										}
										// Only weight once there is a previous row
										if (lastFoundRowTime != null) {
											if (lastFoundRowTime < intervalStartTime) {
												// The previous row is before the interval, so weight its value
												// from the interval start up to this row
												if (lastInterpolatedValueMid[column] != null) {
													columnValue[column] = columnValue[column] + lastInterpolatedValueMid[column]*(rowTime - intervalStartTime);								
													columnRowCount[column] += rowTime - intervalStartTime;												
												}			
											// Otherwise, weight the previous value from the previous row up to this row
											} else {
												if (lastInterpolatedValueMid[column] != null) {
													columnValue[column] = columnValue[column] + lastInterpolatedValueMid[column]*(rowTime - lastFoundRowTime);	
													columnRowCount[column] += rowTime - lastFoundRowTime;	
												}	
											}
										}										
									}
									
									break;
											
							}
						}
						
					}
					
					// Save this row time
					lastFoundRowTime = rowTime;
					
					// Iterate one and grab the row time
					rowIndex += 1;
					
					// When rows run out, rowTime keeps its last value and rowIndex == numRows ends
					// the walk for every remaining interval.
					if (rowIndex < numRows) {
						rowTime = (Long) resultTable.getRow(rowIndex).getSerializedValue(timestampColumn);
					}					
				}
				
				// We've now iterated until the current row time has hit the end of the interval or there are no more rows
				// we do one more part for TAVG per column
				if (calcValueType == CALC_VALUETYPE_TAVG) {
					for (int column = 0; column < columnList.length; column++) {
						if (interpolatedValueEnd[column] != null) {
							if (lastFoundRowTime != null) {
								// We know that we are still valid until our interval time
								columnValue[column] = columnValue[column] + interpolatedValueEnd[column]*(intervalEndTime - lastFoundRowTime);
								columnRowCount[column] += intervalEndTime - lastFoundRowTime;
							}
						}						
					}				
				}
				
				
				// Value for the mode for this interval has been computed.
				
				// Create the row for this interval				
				ValueCollection row = new ValueCollection();
				// Each output row is stamped with its interval's start time.
				row.put(timestampColumn, new DatetimePrimitive(Long.valueOf(intervalStartTime)));
				
				for (int column = 0; column < columnList.length; column++) {
					switch (calcValueType) {
						case CALC_VALUETYPE_LAST:
						case CALC_VALUETYPE_MIN:						
						case CALC_VALUETYPE_MAX:

							if (columnValue[column] != null) {				
								row.put(columnList[column], new NumberPrimitive(columnValue[column]));
							}
							
							break;
						case CALC_VALUETYPE_AVG: 
						case CALC_VALUETYPE_TAVG:
							// Only write if there was data
							if (columnRowCount[column] > 0) {
								// For TAVG the divisor is weighted milliseconds, not rows; a
								// positive count guarantees the sum was set.
								row.put(columnList[column], new NumberPrimitive(columnValue[column]/columnRowCount[column]));
							}	

							break;
								
					}
				}

				// only add the row if there is something in it
				if (row.size() > 1) {
					// The timestamp is always present, so size > 1 means at least one column got a
					// value; otherwise the interval is dropped.
					infotable.addRow(row);
				}
				
			}
		}

		return infotable;
	}

}
