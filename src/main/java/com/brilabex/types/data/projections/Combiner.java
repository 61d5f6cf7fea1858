package com.brilabex.types.data.projections;

import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.DatetimePrimitive;
import com.brilabex.types.primitives.IPrimitiveType;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Merges time series tables, each with timestamp and value columns, into one table. The result has
 * one column per name and one row per distinct timestamp.
 */
public class Combiner {

	public static InfoTable combine(ArrayList<String> names, ArrayList<InfoTable> datasets) throws Exception {
		
		if(datasets == null)
			throw new Exception("Invalid InfoTable In Combine");

		InfoTable result = new InfoTable();

		int nNames = names.size();
		int nDatasets = datasets.size();

		// Names and datasets are paired by position.
		if(nDatasets != nNames)
			throw new Exception("Datasets and Names Do Not Match");

		BaseTypes[] baseTypes = new BaseTypes[nNames];
		for(int i = 0; i < nNames; i++)
		{
			InfoTable data = datasets.get(i); 
			// Each dataset must have a value field. Its base type becomes the type of the matching
			// named column.
			FieldDefinition valueField = data.getField("value");
			baseTypes[i] = valueField.getBaseType();
			result.addField(new FieldDefinition(names.get(i), baseTypes[i]));
		}

		// The TreeMap keeps rows sorted by timestamp in milliseconds. Equal timestamps from
		// different datasets share a single row.
		TreeMap<Long,ValueCollection> newRows = new TreeMap<Long,ValueCollection>();

		//add the time stamp field to the result data shape
		result.addField(new FieldDefinition("timestamp", BaseTypes.DATETIME));

		//add all value collections for the new table into our tree map
		for(int i = 0; i < nNames; i++)
		{
			for(ValueCollection row : datasets.get(i).getRows())
			{
				// The timestamp column must hold DATETIME values for this cast.
				DatetimePrimitive timestamp = (DatetimePrimitive)row.getPrimitive("timestamp");
				long rawTimestamp = timestamp.getValue().getMillis();
				ValueCollection values = newRows.get(rawTimestamp);
				if(values == null)
				{
					values = new ValueCollection();
					values.put("timestamp", timestamp);
					newRows.put(rawTimestamp, values);
				}
				IPrimitiveType value = row.getPrimitive("value");
				values.put(names.get(i), value);
			}
		}
		
		//create a new array of values to check against
		IPrimitiveType[] lastValidValues = new IPrimitiveType[nNames];
		int[] lastIndex = new int[nNames];
		for(int i = 0; i < nDatasets; i++)
		{
			//set indexes to zero
			lastIndex[i] = 0;
			lastValidValues[i] = null;
		}
		
		//iterate over time stamps from the result
		for(Long timestamp : newRows.keySet())
		{
			for(int i = 0; i < nDatasets; i++)
			{
				//grab dataset and get the length
				InfoTable data = datasets.get(i);
				int nRows = data.getRowCount();
				if(nRows > 0) //does this dataset have any rows
				{
					//get the timestamp at the current index of the dataset
					Long rawTimestamp = ((DatetimePrimitive)data.getRow(lastIndex[i]).getPrimitive("timestamp")).getValue().getMillis();
	
					//increase the index if we are behind, and only up to the last row
					while((rawTimestamp < timestamp) && (lastIndex[i] < nRows - 1))
					{
						lastIndex[i] = ++lastIndex[i];
						rawTimestamp = ((DatetimePrimitive)data.getRow(lastIndex[i]).getPrimitive("timestamp")).getValue().getMillis();
					}
					
					//is the current row index the same, cache the value
					if(rawTimestamp.equals(timestamp))
						lastValidValues[i] = data.getRow(lastIndex[i]).getPrimitive("value");
					
					//if last valid value
					if(lastValidValues[i] != null)
					{
						//fill in the data from the last valid values
						ValueCollection values = newRows.get(timestamp);
						values.put(names.get(i), lastValidValues[i]);
					}
				}
			}
		}

		//grab all the row values from the time series tree map
		for(ValueCollection row : newRows.values())
			result.addRow(row);

		//return the info table result
		return result;
	}

}
