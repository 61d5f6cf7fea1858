/*
 * Builds a table with one row for each distinct combination of the named columns' values, in order
 * of first appearance, using field definitions cloned from the source.
 */
package com.brilabex.types.data.projections;

import com.brilabex.common.utils.StringUtilities;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;

public final class Distinct {

	private Distinct()
	{
		
	}
	
	public static InfoTable distinct(InfoTable t, String columns)
	{
		String[] columnList = StringUtilities.stringToList(columns);
		return distinct(t, columnList);
	}
	
	public static InfoTable distinct(InfoTable t, String[] columnList)
	{	
		InfoTable result = new InfoTable();
		// Names not in the source shape add no field, yet they are still put into the values
		// matched and stored below.
		for(String column : columnList)
		{
			FieldDefinition field = t.getField(column);
			if(field != null)
				result.addField(field.clone());
		}
		// One collection is reused for every row; cloning it on insert keeps stored rows from
		// changing when the next row overwrites it.
		ValueCollection valuesToMatch = new ValueCollection();
		for(ValueCollection row : t.getRows())
		{
			for(String column : columnList)
				valuesToMatch.put(column, row.get(column));
				
			if(result.find(valuesToMatch) == null)
			{
				result.addRow(valuesToMatch.clone());
			}
		}
		return result;
	}	
}
