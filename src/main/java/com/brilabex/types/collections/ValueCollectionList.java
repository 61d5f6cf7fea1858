package com.brilabex.types.collections;

import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.diff.DifferenceCollection;
import com.brilabex.diff.IDiffableObject;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.types.InfoTable;
import com.brilabex.types.primitives.IPrimitiveType;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds a collection of ValueCollection objects.
 */
public final class ValueCollectionList extends ArrayList<ValueCollection> implements IDiffableObject
{
	public static final String ROW_ELEMENT_NAME = "Row";
	
	private int _currentRow = -1;
	
	/**
	 * Getter for length property.
	 * @return length of the collection list.
	 */
	public int getLength() {
		return this.size();
	}
	
	/**
	 * Getter for row count property.
	 * @return integer size of row count.
	 */
	public int getRowCount() {
		return this.size();
	}
	
	/**
	 * Reference to the current row as determined by the collection's internal cursor.
	 * @return the ValueCollection reference or null if the current row is invalid.
	 */
	public ValueCollection currentRow() {
		return (_currentRow >= 0 && _currentRow < this.size()) ? this.get(_currentRow) : null;				
	}
	
	/**
	 * Advances the collection's cursor to the next row and returns a reference to that row.
	 * 
	 * @return a reference to the next {@link ValueCollection} row, or null if not present.
	 */
	public ValueCollection nextRow() {
		ValueCollection collection = null;
		if(_currentRow >= 0 && _currentRow < this.size()) {
			if(_currentRow + 1 < this.size()) {
				_currentRow++;
				collection = this.get(_currentRow);
			}
		}
		return collection;
	}
	
	/**
	 * Returns the row at the specified index. 
	 * 
	 * @param index the zero based index of the desired row
	 * @return a reference to the desired {@link ValueCollection} row, or null if not present.	 
	 */
	public ValueCollection getRow(int index) {
		return index < this.size() ? this.get(index) : null;
	}
	
	/**
	 * Get the last row.
	 * @return A reference to the last row as a {@link ValueCollection} or null if not present.
	 */
	public ValueCollection getLastRow() {
		return (this.size() > 0) ? this.get(this.size()-1) : null;
	}
	
	/**
	 * Gets a value from the first row found in the collection list. 
	 * @param name - Index name of the value to get.
	 * @return - the value.
	 */
	public IPrimitiveType getRowValue(String name) {
		ValueCollection values = getFirstRow();
		return (values!=null ? (IPrimitiveType)values.get(name) : null);
	}

	/**
	 * Gets a reference to the first row found in the collection list.
	 * @return Reference to the first row found in the collection list or null if not present.
	 */
	public ValueCollection getFirstRow() {
		return (this.size()>0 ? this.get(0) : null);
	}
	
	/**
	 * Moves the internal cursor on the list to the first row in the collection.
	 */
	public void moveToFirst() {
		_currentRow = (this.size()>0 ? 0 : -1);
	}

	/**
	 * Search for and return the first row matching all of the given values.
	 * @param values - values to use to search.
	 * @return ValueCollection Reference to the found row, null if no row is found.
	 */
	public ValueCollection find(ValueCollection values) {
		ValueCollection collection;
		Iterator<ValueCollection> iterator = this.iterator();
		while(iterator.hasNext()) {
			collection = iterator.next();
			if (values.matches(collection)) {
				return collection;
			}
		}
		return null;
	}
	
	/**
	 * Search for and return the row index matching the input values.
	 * @param values - values to use to search.
	 * @return integer the row index position, -1 if no row is found.
	 */
	public int findIndex(ValueCollection values) {
		int nRows = this.size();
		ValueCollection row; 
		for(int nRow = 0; nRow < nRows; nRow++) {
			row = this.get(nRow);
			if (values.matches(row)) {
				return nRow;
			}
		}
		return -1;
	}
		
	/**
	 * Search for and return the row matching the input values, keys for each
	 * value provided are used to match against.
	 * @param values
	 * @param keys
	 * @return ValueCollection, null if no row is found.
	 */
	public ValueCollection find(ValueCollection values, String[] keys) {
		boolean bMatched;
		IPrimitiveType myValue;
		IPrimitiveType otherValue;
		for(ValueCollection collection:this) { 			
			bMatched = true;
			for(String key:keys) {
				myValue = collection.getPrimitive(key);
				otherValue = values.getPrimitive(key);
				if (myValue == null) {
					if (otherValue != null) {
						bMatched = false;
						break;
					}
				}
				else if (otherValue == null) {
					bMatched = false;
					break;
				}
				else {
					if (myValue.compare(myValue,otherValue)!=0) {
						bMatched = false;
						break;
					}
				}
			}
			if (bMatched) {
				return collection;
			}
		} 
		return null;
	}

	/**
	 * Factory method for creating a ValueCollectionList from typed XML.
	 * @param element - XML element to create row from.
	 * @param td -Target data shape definition whose field names references elements in the XML source and whose fields contain the
	 * information necessary for type conversion.
	 * @return a reference to the generated {@link ValueCollectionList}.
	 * @throws Exception
	 */
	public static ValueCollectionList fromXMLTyped(final Element element, final DataShapeDefinition td) throws Exception {
		ValueCollectionList rows = new ValueCollectionList();

		// Get the list of rows
		Element eValues;
		// Rows
		ArrayList<Element> nlElements = XMLUtilities.getChildElementsByTagName(element, ROW_ELEMENT_NAME);		
		for (int i = 0; i < nlElements.size(); ++i) {
			eValues = (Element) nlElements.get(i);

			ValueCollection values = ValueCollection.fromXMLTyped(eValues, td);	
			rows.add(values);
		}

		return rows;
	}
	
	/**
	 * Factory method for creating a ValueCollectionList from strongly typed JSON.
	 * @param jsonArray - JSONObject source of the data.
	 * @param td - {@link DataShapeDefinition} of the data being passed.
	 * @return an instance of {@link ValueCollectionList} fully populated.
	 * @throws Exception
	 */
	public static ValueCollectionList fromJSONTyped(final JSONArray jsonArray, final DataShapeDefinition td) throws Exception {
		ValueCollectionList rows = new ValueCollectionList();

		// Get the list of rows
		int nRows = jsonArray.length();
		JSONObject jsonRow;
		for (int rowNo = 0; rowNo < nRows; ++rowNo) {
			jsonRow = jsonArray.getJSONObject(rowNo);

			ValueCollection values = ValueCollection.fromJSONTyped(jsonRow, td);
			rows.add(values);
		}

		return rows;
	}
	
	/**
	 * The {@link #convertToTypedInfoTable(DataShapeDefinition)} method will
	 * convert the current value collection list to an InfoTable for the list of
	 * rows in the value collection list using the provided data shape definition.
	 * 
	 * @param td - Target data shape definition to use to convert the rows.
	 * @return a new InfoTable with rows set from the existing ValueCollectionList.
	 */
	public InfoTable convertToTypedInfoTable(DataShapeDefinition td){
		InfoTable it = new InfoTable(td);
		it.setRows(this);
		return it;
	}


	/**
	 * Converts the {@link ValueCollectionList} into strongly typed XML equivalent.
	 * 
	 * @param doc - Document reference.
	 * @param td - Data shape definition to define the resultant XML.
	 * @param name - XML friendly name.
	 * @return Reference to the resultant XML {@link Element}
	 * @throws Exception
	 */
	public Element toXMLTyped(Document doc, DataShapeDefinition td, String name) throws Exception{
		Element eRow;
		Element eRows = doc.createElement(name);		

		for(ValueCollection collection:this){
			eRow = collection.toXMLTyped(doc, td, ROW_ELEMENT_NAME);
			eRows.appendChild(eRow);
		}

		return eRows;	    
	}


	/**
	 * Converts the collection list to strongly typed JSON.
	 * @param td - {@link DataShapeDefinition} for the source data.
	 * @return JSONArray containing the representation of JSONObjects in the {@link ValueCollectionList}.
	 * @throws Exception
	 */
	public JSONArray toJSONTyped(DataShapeDefinition td) throws Exception{
		JSONArray rows = JSONUtilities.createJSONArray();

		for(ValueCollection values:this){
			// Add the value collection JSON representation to the row array
			JSONObject row = values.toJSONTyped(td);			  
			rows.put(row);
		}

		return rows;	    
	}

	/**
	 * Same as {@link #toJSONTyped(DataShapeDefinition)}
	 * but excludes the "dataShape" field for nested InfoTables.
	 * @param td - {@link DataShapeDefinition} for this json array
	 * @return JSONArray
	 * @throws Exception
	 */
	public JSONArray toJSONTypedLite(DataShapeDefinition td) throws Exception
	{
		JSONArray rows = JSONUtilities.createJSONArray();

		for(ValueCollection values : this)
		{
			// Add the value collection JSON representation to the row array
			JSONObject row = values.toJSONTypedLite(td);			  
			rows.put(row);
		}

		return rows;	    
	}

	@Override
	public DifferenceCollection getDifferences(IDiffableObject other) {
		DifferenceCollection difference = new DifferenceCollection();
		
		if (other instanceof ValueCollectionList) {
			ValueCollectionList otherList = (ValueCollectionList)other;
			ValueCollection empty = new ValueCollection();
			
			for(int i = 0;i < this.size();i++) {
				if(otherList.size() > i) {
					difference.addAll(this.get(i).getDifferences(otherList.get(i)));
				}
				else {
					difference.addAll(this.get(i).getDifferences(empty));
				}				
			}

			// Insert additional rows from the other value collection list 
			// that may not be present in the existing full value collection
			// list (this), so that they will not be ignored by the algorithm.
			if(otherList.size() > this.size()){
				for(int i = this.size();i < otherList.size();i++){
					difference.addAll(empty.getDifferences(otherList.get(i)));
				}				
			}
		}		
		return difference;
	}
}
