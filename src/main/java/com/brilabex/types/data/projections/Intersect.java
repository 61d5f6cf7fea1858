package com.brilabex.types.data.projections;

import com.brilabex.common.utils.StringUtilities;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.data.filters.AndFilterCollection;
import com.brilabex.types.data.filters.RangeFilter;
import com.brilabex.types.primitives.IPrimitiveType;

import java.util.HashSet;

/**
 * <p>
 * Intersect
 * </p>
 *
 * <p>
 * Intersects two InfoTables using a key matching algorithm.
 * </p>
 */
public final class Intersect {
	
	// this class is all static
	private Intersect() { }
	
	/**
	 * Intersects two InfoTables using a key matching algorithm. Supports Inner Join (default), Left Join, Right Join, and Full Join.
	 */
	public static InfoTable intersect(InfoTable tableA, InfoTable tableB, String columnsA, String columnsB, String keyA, String keyB, String intersectType) throws Exception {
		boolean leftJoin = false;
		boolean rightJoin = false;
		
		// Matched case-insensitively; any other type, such as "Inner", gives a plain inner join,
		// and "Full" sets both flags.
		if (intersectType.equalsIgnoreCase("Left") || intersectType.equalsIgnoreCase("Full")) {
			leftJoin = true;
		}
		
		if (intersectType.equalsIgnoreCase("Right") || intersectType.equalsIgnoreCase("Full")) {
			rightJoin = true;
		}
		
		InfoTable updateTable = new InfoTable();
	
		// track columns from each source
		HashSet<String> fromA = new HashSet<String>();
		HashSet<String> fromB = new HashSet<String>();
			
		// gather the columns from tableA
		if (columnsA.equals("*")) {
			
			for (FieldDefinition field : tableA.getDataShape().getFields().values()) {
				updateTable.addField(field.clone());
				fromA.add(field.getName());
			}
		
		} else {
			// turn the column list into an array
			String[] colListA = StringUtilities.stringToList(columnsA);
			
			for (String colName : colListA) {
				FieldDefinition field = tableA.getField(colName);
				if (field != null) {
					updateTable.addField(field.clone());
					fromA.add(field.getName());
				}
			}
		}
		
		// gather the columns from tableB
		if (columnsB.equals("*")) {
			
			for (FieldDefinition field : tableB.getDataShape().getFields().values()) {
				
				// On a name clash tableA's column wins and tableB's is left out of the result.
				if (!fromA.contains(field.getName())) {
					updateTable.addField(field.clone());
					fromB.add(field.getName());
				}
			}
		
		} else {
			// turn the column list into an array
			String[] colListB = StringUtilities.stringToList(columnsB);
			
			for (String colName : colListB) {
				FieldDefinition field = tableB.getField(colName);
				
				if (field != null && !fromA.contains(field.getName())) {
					updateTable.addField(field.clone());
					fromB.add(field.getName());
				}
			}
		}
		
		// Determine the composite key fields
		String[] keyListA = StringUtilities.stringToList(keyA);
		String[] keyListB = StringUtilities.stringToList(keyB);
		
		// require keys and the number of keys for each side to match
		if (keyListA.length > 0 && keyListA.length == keyListB.length) {
		
			AndFilterCollection filters = new AndFilterCollection();
			
			// generate a set of placeholder filters whose match values are set per row
			for (int i = 0; i < keyListA.length; i++) {
				String colName = keyListB[i];
				filters.addFilter(new RangeFilter(colName, 0, null));
			}
			
			filters.resolveFields(tableB.getDataShape());
		
			for (ValueCollection rowA : tableA.getRows()) {
				// update the filter with this rows values
				for (int i = 0; i < keyListA.length; i++) {
					String colName = keyListA[i];
					RangeFilter filter = (RangeFilter)filters.getFilter(i);
					// The shared filters are rewritten for each rowA, so values must be set before
					// evaluating.
					filter.setMatchValue(rowA.getPrimitive(colName).getValue());
				}
				
				boolean isIntersect = false;
				
				// Every matching B row produces its own output row, so duplicate keys multiply: 2
				// A rows and 3 B rows with one key give 6 rows.
				for (ValueCollection rowB : tableB.getRows()) {
					
					// evaluate to see if there is a row match
					if (filters.evaluateFilter(rowB)) {
						
						isIntersect = true;
						
						ValueCollection updateRow = new ValueCollection();
						
						for (String colName : fromA) {
							IPrimitiveType value = rowA.getPrimitive(colName);
							if (value != null) {
								
								updateRow.put(colName, value.clone());
							}
						}
						
						for (String colName : fromB) {
							IPrimitiveType value = rowB.getPrimitive(colName);
							if (value != null) {
								
								updateRow.put(colName, value.clone());
							}
						}
						
						updateTable.addRow(updateRow);
					}
				}
				
				// Unmatched A rows keep only A's columns; B's columns stay absent.
				if (!isIntersect && leftJoin) {
					ValueCollection updateRow = new ValueCollection();
					
					for (String colName : fromA) {
						IPrimitiveType value = rowA.getPrimitive(colName);
						if (value != null) {
							
							updateRow.put(colName, value.clone());
						}
					}
					
					updateTable.addRow(updateRow);
				}
			}
			
			if (rightJoin) {
				
				// Mirror filters test tableA's key columns against each rowB. Only unmatched B
				// rows are added, because matched pairs were already written by the first pass.
				AndFilterCollection mirror = new AndFilterCollection();
				
				for (int i = 0; i < keyListB.length; i++) {
					String colName = keyListA[i];
					mirror.addFilter(new RangeFilter(colName, 0, null));
				}
				
				mirror.resolveFields(tableA.getDataShape());
				
				for (ValueCollection rowB : tableB.getRows()) {
					// update the filter with this rows values
					for (int i = 0; i < keyListB.length; i++) {
						String colName = keyListB[i];
						RangeFilter filter = (RangeFilter)mirror.getFilter(i);
						filter.setMatchValue(rowB.getPrimitive(colName).getValue());
					}
					
					boolean isIntersect = false;
					
					for (ValueCollection rowA : tableA.getRows()) {
						// evaluate to see if there is a row match
						if (mirror.evaluateFilter(rowA)) {
							isIntersect = true;
							break;
						}
					}
					
					// rows of B without a match in A are added with their own columns only
					if (!isIntersect) {
						ValueCollection updateRow = new ValueCollection();
						
						for (String colName : fromB) {
							IPrimitiveType value = rowB.getPrimitive(colName);
							if (value != null) {
								
								updateRow.put(colName, value.clone());
							}
						}
						
						updateTable.addRow(updateRow);
					}
				}
			}
		}
		
		return updateTable;
	}
}
