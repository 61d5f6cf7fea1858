package com.brilabex.types;

import com.brilabex.common.RESTAPIConstants;
import com.brilabex.common.exceptions.InvalidRequestException;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.collections.ValueCollectionList;
import com.brilabex.types.primitives.IPrimitiveType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An Index object for an infotable. This class can be used to index an existing InfoTable and quickly find rows based on their
 * key values. The resulting index is based on a generated instance of a DataShapeDefinition.
 */
public class InfoTableRowIndex extends HashMap<String,ValueCollectionList> {
	
	/**
	 * Holds only the key fields, in the order given to index(). generateKey reads them in that
	 * order.
	 */
	private DataShapeDefinition _indexFields = new DataShapeDefinition();
	
	/**
	 * Builds an index for the InfoTable based on the list of field names passed in.
	 * @param data: The InfoTable whose rows are to be indexed
	 * @param fields: An ArrayList of field names
	 * @param isUnique: Whether a duplicate key should be rejected
	 * @throws Exception
	 */
	public void index(InfoTable data, ArrayList<String> fields, boolean isUnique) throws Exception {
		DataShapeDefinition dsd = data.getDataShape();
		
		// Replaced rather than appended to, so key fields from an earlier index() call do not
		// carry over. Every name is checked before any row is indexed.
		_indexFields = new DataShapeDefinition();
		
		for(String field : fields) {
			FieldDefinition fieldDefinition = dsd.getFieldDefinition(field);
			if(fieldDefinition == null)
				throw new InvalidRequestException("Key field [" + field + "] is not in this table", RESTAPIConstants.StatusCode.STATUS_NOT_ACCEPTABLE);
			
			_indexFields.addFieldDefinition(fieldDefinition);
		}
		
		reindex(data,isUnique);
	}
	
	/**
	 * Rebuilds the index after an update to the underlying infotable rows. If key fields were added or deleted then an index() must be
	 * called instead.
	 * @param data
	 * @throws Exception
	 */
	public void reindex(InfoTable data, boolean isUnique) throws Exception {
		// Drops every key from the previous build. Keys come from the current key fields, so
		// changing those fields needs index(), not this.
		clear();
		
		for(ValueCollection values : data.getRows()) {
			String key = generateKey(values);
			ValueCollectionList rows = get(key);
			
			// With isUnique, the second row with a key throws. Rows read before it stay in the
			// map.
			if(rows == null) {
				rows = new ValueCollectionList();
				put(key, rows);
			}
			else if(isUnique) 
				throw new InvalidRequestException("A Duplicate Key [" + key +"] was encountered", RESTAPIConstants.StatusCode.STATUS_NOT_ACCEPTABLE);
			
			rows.add(values);
		}
	}
	
	/**
	 * A new list, so changing it does not touch the index. The order is whatever the HashMap
	 * yields.
	 */
	public ArrayList<String> getKeys() throws Exception {
		ArrayList<String> keys = new ArrayList<String>();
		for(String key : this.keySet())
			keys.add(key);
		return keys;
	}
	
	public ValueCollectionList getRowsForKey(String key) throws Exception {
		return get(key);
	}
	
	/**
	 * Returns null when the key is absent and the row when exactly one matches. Throws when two or
	 * more rows share the key.
	 */
	public ValueCollection getUniqueRow(String key) throws Exception {
		ValueCollectionList values = getRowsForKey(key);
		ValueCollection collection = null;
		if(values != null) {
			if(values.size() > 1)
				throw new InvalidRequestException("A Duplicate Key [" + key +"] was encountered", RESTAPIConstants.StatusCode.STATUS_NOT_ACCEPTABLE);
			else
				collection = values.get(0);
		}
		return collection;
	}
	
	/**
	 * The key is each key field's string value, appended in field order with nothing between them.
	 * For example, values "ab" and "7" give "ab7".
	 */
	public String generateKey(ValueCollection values) throws Exception {
		StringBuilder sbKey = new StringBuilder();
		ArrayList<FieldDefinition> fields = _indexFields.getFields().getOrderedList();
		
		for(int i=0; i<fields.size(); i++) {
			FieldDefinition field = fields.get(i);
			IPrimitiveType value = (IPrimitiveType) values.get(field.getName());
			
			// A row lacking any key field fails the whole build.
			if(value == null)
				throw new InvalidRequestException("Key field [" + field.getName() + "] had no value", RESTAPIConstants.StatusCode.STATUS_NOT_ACCEPTABLE);
			
			sbKey.append(value.getStringValue());
		}
		
		return sbKey.toString();
	}
}
