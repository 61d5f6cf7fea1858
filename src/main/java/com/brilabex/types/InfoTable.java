package com.brilabex.types;

import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.FastByteArrayInputStream;
import com.brilabex.common.utils.FastByteArrayOutputStream;
import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.diff.DifferenceCollection;
import com.brilabex.diff.IDiffableObject;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.relationships.RelationshipTypes;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.collections.ValueCollectionList;
import com.brilabex.types.data.filters.AndFilterCollection;
import com.brilabex.types.data.filters.IFilter;
import com.brilabex.types.data.filters.RangeFilter;
import com.brilabex.types.data.sorters.GenericSorter;
import com.brilabex.types.data.sorters.ISort;
import com.brilabex.types.data.sorters.SortCollection;
import com.brilabex.types.data.util.DataShapeSerializer;
import com.brilabex.types.data.util.ValueCollectionSerializer;
import com.brilabex.types.primitives.IPrimitiveType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The InfoTable is managed data structure that, like a relational database, can store
 * column wise data and many rows. An InfoTable itself holds a DataShapeDefinition
 * which defines all of the columns (and their types).
 */
public class InfoTable implements Cloneable, IDiffableObject {

    public static final String ROWS_ELEMENT_NAME = "Rows";

    private ValueCollectionList _rows = new ValueCollectionList();
    private DataShapeDefinition _dataShape = new DataShapeDefinition();
    private InfoTableRowIndex _index;

    /**
     * Default constructor
     */
    public InfoTable() {

    }

    /**
     * Sets up a new InfoTable with predefined data shape
     */
    public InfoTable(DataShapeDefinition fields) {
        _dataShape = fields;
    }

    /**
     * Gets the DataShapeDefinition associated with the InfoTable
     */
    public DataShapeDefinition getDataShape() {
        return _dataShape;
    }

    /**
     * Changes the DataShapeDefinition associated with the InfoTable
     */
    public void setDataShape(DataShapeDefinition fields) {
        _dataShape = fields;
    }

    /**
     * Builds a new data shape that leaves out every private field.
     */
    public DataShapeDefinition getPublicDataShape() {
        DataShapeDefinition dsd = new DataShapeDefinition();
        for (FieldDefinition field : _dataShape.getFields().values()) {
            if (!field.isPrivate())
                dsd.addFieldDefinition(field);
        }
        return dsd;
    }

    /**
     * Returns the number of column (fields) for the InfoTable
     */
    public int getFieldCount() {
        return _dataShape.getFields().size();
    }

    /**
     * Gets the ValueCollections being stored for the InfoTable
     */
    public ValueCollectionList getRows() {
        return _rows;
    }

    /**
     * Changes the ValueCollections being stored for the InfoTable
     */
    public void setRows(ValueCollectionList rows) {
        this._rows = rows;
        this.moveToFirst();
    }

    /**
     * An index outside 0 to size - 1 is ignored without an error.
     */
    public void setRow(int index, ValueCollection row) {
        if (index < this._rows.size() && index >= 0) {
            this._rows.set(index, row);
        }
    }

    /**
     * Checks if the InfoTable has any columns defined for it
     */
    public boolean isEmpty() {
        return (_dataShape.getFields().size() == 0);
    }

    /**
     * Adds a new field to the InfoTable's data shape definition
     *
     * @param field The FieldDefinition to append to the InfoTable.
     * @return The new number of fields in the InfoTable.
     */
    public int addField(FieldDefinition field) {
        _dataShape.addFieldDefinition(field);
        return _dataShape.getFields().size();
    }

    /**
     * Adds a new row to the InfoTable
     *
     * @param row The ValueCollection to append to the InfoTable.
     * @return The new number of rows in the InfoTable.
     */
    public int addRow(ValueCollection row) {
        _rows.add(row);
        return _rows.size();
    }

    /**
     * Adds the rows from one InfoTable to this InfoTable
     *
     * @param table The InfoTable to copy rows from.
     * @param clone If true, rows are first cloned (copied) from the given table before adding to this table. Otherwise,
     *              result is that rows will be referred to in both tables, which could lead to unexpected side effects.
     * @return The total number of rows in this InfoTable.
     */
    public int addRowsFrom(InfoTable table, Boolean clone) {
        for (ValueCollection row : table.getRows()) {
            if (clone) {
                this._rows.add(row.clone());
            } else {
                this._rows.add(row);
            }
        }
        return this._rows.size();
    }

//------ Scripting Programmatic Methods
    public void AddField(JSONObject jsonObject) throws Exception {
        FieldDefinition field = new FieldDefinition();
        try {
            field = FieldDefinition.fromJSON(jsonObject);
        } catch (Exception ex) {
            throw new Exception("Unable To Convert To Field Definition: " + ex.getMessage());
        }
        this._dataShape.addFieldDefinition(field);
    }

    public void AddRow(JSONObject jsonObject) throws Exception {
        ValueCollection row = new ValueCollection();
        try {
            row = ValueCollection.fromJSONTypedWithoutDefaults(jsonObject, this.getDataShape());
        } catch (Exception ex) {
            throw new Exception("Unable To Convert To Value Collection: " + ex.getMessage());
        }
        this._rows.add(row);
    }

    public void removeRow(int row) throws Exception {
        this._rows.remove(row);
    }

    public void RemoveRow(Integer row) throws Exception {
        this.removeRow((int) row);
    }

    public void RemoveAllRows() throws Exception {
        this.removeAllRows();
    }

    public void removeAllRows() {
        this._rows = new ValueCollectionList();
    }

    /**
     * Removes the column from the data shape only. Values already stored under that name stay in
     * the rows.
     */
    public void RemoveField(String field) throws Exception {
        this.getDataShape().getFields().remove(field);
    }

    public ValueCollection Find(JSONObject jsonObject) throws Exception {
        ValueCollection values = new ValueCollection();
        try {
            values = ValueCollection.fromJSONTypedWithoutDefaults(jsonObject, this.getDataShape());
            ValueCollection vc = this.find(values);
            return vc;
        } catch (Exception ex) {
            throw new Exception("Unable To Convert To Value Collection: " + ex.getMessage());
        }
    }

    /**
     * Any serialization failure is swallowed, and the result is then an empty JSON object.
     */
    public JSONObject ToJSON() {
        JSONObject object;
        try {
            object = this.toJSON();
        } catch (Exception e) {
            object = JSONUtilities.createJSON();
        }
        return object;
    }

    /**
     * Works like filter(ValueCollection), but rows are cloned into a new table and this table is
     * left unchanged.
     */
    public InfoTable FilterToNewTable(JSONObject jsonObject) throws Exception {
        ValueCollection values = new ValueCollection();
        try {
            values = ValueCollection.fromJSONTypedWithoutDefaults(jsonObject, this.getDataShape());
            AndFilterCollection filter = new AndFilterCollection();
            for(FieldDefinition field : this._dataShape.getFields().values()) {
                if (values.getPrimitive(field.getName()) != null) {
                    filter.addFilter(new RangeFilter(field.getName(), 0, values.getValue(field.getName())));
                }
            }
            return filterRowsToNewTable(filter);
        } catch (Exception ex) {
            throw new Exception("Unable To Convert To Value Collection: " + ex.getMessage());
        }
    }

    public void Filter(JSONObject jsonObject) throws Exception {
        ValueCollection values = new ValueCollection();
        try {
            values = ValueCollection.fromJSONTypedWithoutDefaults(jsonObject, this.getDataShape());
            this.filter(values);
        } catch (Exception ex) {
            throw new Exception("Unable To Convert To Value Collection: " + ex.getMessage());
        }
    }

    /**
     * Returns the number of deleted rows as a Double for scripting callers.
     */
    public Double Delete(JSONObject jsonObject) throws Exception {
        ValueCollection values = new ValueCollection();
        try {
            values = ValueCollection.fromJSONTypedWithoutDefaults(jsonObject, this.getDataShape());
            return new Double(this.delete(values));
        } catch (Exception ex) {
            throw new Exception("Unable To Convert To Value Collection: " + ex.getMessage());
        }
    }

    /**
     * "name" is required and getString throws without it. "ascending" defaults to true.
     */
    public void Sort(JSONObject jsonObject) throws Exception {
        SortCollection sorts = new SortCollection();
        sorts.addSort(new GenericSorter(jsonObject.getString("name"), jsonObject.optBoolean("ascending", true)));
        this.sortRows(sorts);
    }

    public Double RowCount() throws Exception {
        return new Double(this._rows.getRowCount());
    }

    public Integer getRowCount() {
        return this._rows.getRowCount();
    }

    public Integer getLength() {
        return this._rows.getLength();
    }

    public Boolean hasField(String name) {
        return this._dataShape.hasField(name);
    }

    public FieldDefinition getField(String name) {
        return this._dataShape.getFieldDefinition(name);
    }


    public ValueCollection currentRow() {
        return this._rows.currentRow();
    }

    public ValueCollection nextRow() {
        return this._rows.nextRow();
    }

    public InfoTableRowIndex getIndex() {
        return this._index;
    }

    /**
     * Builds an index on a field within the InfoTable. This index is used for fast lookups and uniqueness constraints.
     *
     * @param fieldName The field to index.
     * @param isUnique If set true, indicates that rows indexed on the field must be unique.
     *
     */
    public void indexOn(String fieldName, boolean isUnique) throws Exception {
        ArrayList<String> fields = new ArrayList<String>();
        fields.add(fieldName);
        this.indexOn(fields,isUnique);
    }

    /**
     * Builds a composite index on a list of field names within the InfoTable. This index is used for fast lookups and uniqueness constraints.
     *
     * @param fieldNames The fields to index.
     * @param isUnique If set true, indicates that rows indexed on the field(s) must be unique.
     *
     */
    public void indexOn(ArrayList<String> fieldNames, boolean isUnique) throws Exception {
        // The index is built from the rows present at this call.
        this._index = new InfoTableRowIndex();
        this._index.index(this, fieldNames,isUnique);
    }

    /**
     * Builds a composite index on all the fields that are defined as primary keys within the InfoTable. This index is used for fast lookups and uniqueness constraints.
     *
     */
    public void indexOnPrimaryKey() throws Exception {
        ArrayList<String> fieldNames = new ArrayList<>();

        ArrayList<FieldDefinition> fields = this.getDataShape().getFields().getOrderedList();
        for(int i=0;i<fields.size();++i) {
            FieldDefinition field = fields.get(i);
            if (field.isPrimaryKey()) {
                fieldNames.add(field.getName());
            }
        }
        this.indexOn(fieldNames,true);
    }

    /**
     * Gets a given row from the InfoTable
     *
     * @param index A zero based index from which row to retrieve.
     */
    public ValueCollection getRow(int index) {
        return this._rows.getRow(index);
    }

    /**
     * Gets the last row in the InfoTable
     */
    public ValueCollection getLastRow() {
        return this._rows.getLastRow();
    }

    /**
     * Gets a value from the current row (set during iteration) using a fully qualified field name
     *
     * @param name The name of the column to retrieve the value from.
     */
    public IPrimitiveType getRowValue(String name) {
        return this._rows.getRowValue(name);
    }

    /**
     * Gets the first field value in the first row of the InfoTable, or null if there is none
     *
     */
    public Object getReturnValue() {
        Object sqlReturnValue = null;
        ValueCollection row = this.getFirstRow();
        if(row != null && !row.isEmpty()) {
            Set<String> keys = row.keySet();
            Iterator<String> it = keys.iterator();
            if (it.hasNext()) {
                String key = it.next();
                sqlReturnValue = row.getPrimitive(key).getValue();
            }
        }
        return sqlReturnValue;
    }

    /**
     * Gets the first value collection from the InfoTable
     */
    public ValueCollection getFirstRow() {
        return this._rows.getFirstRow();
    }

    /**
     * Moves the iterator to the beginning of the InfoTable
     */
    public void moveToFirst() {
        this._rows.moveToFirst();
    }

    /**
     * Gets the first row in the table that matches the given values
     * @param values The values to search for
     * @return The first row that matches. If none found, null is returned.
     */
    public ValueCollection find(ValueCollection values) {
        return this._rows.find(values);
    }

    /**
     * Gets the first row in the table that matches the given values for a set of columns (key)
     * @param values The values to search for
     * @param columns The columns to search within
     * @return The first row that matches. If none found, null is returned.
     */
    public ValueCollection find(ValueCollection values, String[] columns) {
        return this._rows.find(values, columns);
    }

    /**
     * Finds the index row that matches the given values
     *
     * @param values The values to search for
     */
    public int findIndex(ValueCollection values) {
        return this._rows.findIndex(values);
    }

    /**
     * Retrieves the first row that matches a given {@link IFilter}
     *
     * @param filter The filter to search on
     */
    public ValueCollection find(IFilter filter) {
        filter.resolveFields(this.getDataShape());
        for (ValueCollection collection : this._rows) {
            if (filter.evaluateFilter(collection)) {
                return collection;
            }
        }
        return null;
    }

    /**
     * Filters the table to only contain the rows that match the given ValueCollection mask
     */
    public void filter(ValueCollection values) {
        // Builds an AND of one RangeFilter per data-shape field that has a value in the mask. Keys
        // in the mask that are not fields play no part.
        AndFilterCollection filter = new AndFilterCollection();
        for(FieldDefinition field : this._dataShape.getFields().values()) {
            if (values.getPrimitive(field.getName()) != null) {
                filter.addFilter(new RangeFilter(field.getName(), 0, values.getValue(field.getName())));
            }
        }
        this.filterRows(filter);
    }

    /**
     * Deletes, from this table, the rows matching the same AND-of-fields mask that
     * filter(ValueCollection) uses.
     */
    public int delete(ValueCollection values) {
        AndFilterCollection filter = new AndFilterCollection();
        for(FieldDefinition field : this._dataShape.getFields().values()) {
            if (values.getPrimitive(field.getName()) != null) {
                filter.addFilter(new RangeFilter(field.getName(), 0, values.getValue(field.getName())));
            }
        }
        return this.delete(filter);
    }

    /**
     * Will delete rows that match the given filter
     * @param filter The filter selecting the rows to delete
     * @return the number of rows deleted
     */
    public int delete(IFilter filter) {
        // Matching rows are collected first and removed in a second pass. Removing them inside the
        // for-each loop would change the list while it is being iterated.
        ArrayList<ValueCollection> rowsToDelete = new ArrayList<ValueCollection>();
        filter.resolveFields(this.getDataShape());
        for (ValueCollection row : this._rows) {
            if (filter.evaluateFilter(row)) {
                rowsToDelete.add(row);
            }
        }

        for (ValueCollection rowToDelete : rowsToDelete) {
            this._rows.remove(rowToDelete);
        }

        // The count is the number of rows that matched the filter.
        return rowsToDelete.size();
    }

    /**
     * Removes all rows from the InfoTable for which the given {@link IFilter} returns false
     *
     * @param filters The filter collection to use
     */
    public void filterRows(IFilter filters) {
        filters.resolveFields(_dataShape);
        ValueCollectionList newRows = new ValueCollectionList();
        for (ValueCollection row : _rows) {
            if (filters.evaluateFilter(row)) {
                newRows.add(row);
            }
        }
        _rows = newRows;
    }

    /**
     * Sorts the rows of the InfoTable on a single column.
     *
     * @param fieldName The name of the column to sort on.
     * @param isAscending If set to true, sorting is done in ascending (A-Z) order. If set to false, sorting is done in descending (Z-A) order.
     */
    public void quickSort(String fieldName, Boolean isAscending) throws Exception {
        // Collections.sort is stable, so rows with equal keys keep their relative order.
        ISort sorter = new GenericSorter(fieldName, isAscending);
        sorter.resolveFields(this._dataShape);
        Collections.sort(this._rows, sorter);
    }

    /**
     * Sorts the rows of the InfoTable on a single column in ascending order.
     *
     * @param fieldName The name of the column to sort on.
     */
    public void quickSort(String fieldName) throws Exception {
        this.quickSort(fieldName, true);
    }

    /**
     * Sorts the rows of the InfoTable using the given sorters.
     */
    public void sortRows(ISort sorters) {
        sorters.resolveFields(this._dataShape);
        Collections.sort(this._rows, sorters);
    }

    /**
     * Filters this InfoTable to only contain the top N entries.
     *
     * @param maxItems The number of rows to retain
     */
    public void topN(int maxItems) {
        // When maxItems is larger than the row count, the rows stay as they are. A negative
        // maxItems makes subList throw.
        if (maxItems <= this.getRowCount()){
            ValueCollectionList truncatedEntries = new ValueCollectionList();
            // The kept rows are copied into a new list because subList is only a view backed by
            // the old list.
            truncatedEntries.addAll(_rows.subList(0, maxItems));
            this._rows = truncatedEntries;
        }
    }

    /**
     * Creates a copy of the current InfoTable including all of its rows.
     */
    @Override
    public InfoTable clone() {
        InfoTable table = this.cloneStructure();
        for(ValueCollection row : _rows) {
            table.addRow(row.clone());
        }
        return table;
    }

//---------- Scripting Programmatic Methods
    public InfoTable CloneStructure() {
        return this.cloneStructure();
    }

    /**
     * An out-of-range rowNumber still returns a table with the same columns and no rows.
     */
    public InfoTable CopyValues(int rowNumber) {
        InfoTable table = this.cloneStructure();
        if ( rowNumber >= 0 && rowNumber < this.getRowCount())
            table.addRow(this.getRow(rowNumber).clone());
        return table;
    }
//----

    /**
     * Creates a deep copy of the current InfoTable, minus any rows it contains.
     */
    public InfoTable cloneStructure() {
        InfoTable table = new InfoTable();
        table.setDataShape(this.getDataShape().clone());
        return table;
    }

    /**
     * Matching rows are cloned, so changes to the new table do not reach this one.
     */
    public InfoTable filterRowsToNewTable(IFilter filters) {
        InfoTable table = this.cloneStructure();
        filters.resolveFields(table.getDataShape());
        for (ValueCollection row : _rows) {
            if (filters.evaluateFilter(row)) {
                table.addRow(row.clone());
            }
        }
        return table;
    }

    public InfoTable deleteRowsToNewTable(IFilter filters) {
        InfoTable table = this.cloneStructure();
        filters.resolveFields(table.getDataShape());
        for (ValueCollection row : _rows) {
            if (!filters.evaluateFilter(row)) {
                table.addRow(row.clone());
            }
        }
        return table;
    }

    /**
     * Only rows that match the filter reach the new table; the rest are dropped. Each matching row
     * is cloned, then overwritten with the entries of values whose names are fields of the data
     * shape. Other keys are ignored.
     */
    public InfoTable updateRowsToNewTable(IFilter filters, ValueCollection values) {
        InfoTable table = this.cloneStructure();
        filters.resolveFields(table.getDataShape());
        for (ValueCollection row : _rows) {
            if (filters.evaluateFilter(row)) {
                ValueCollection rowValues = row.clone();
                for (String fieldName : values.keySet()) {
                    if (table.getDataShape().hasField(fieldName)) {
                        rowValues.put(fieldName, values.get(fieldName));
                    }
                }
                table.addRow(rowValues);
            }
        }
        return table;
    }

    /**
     * Rows are cloned before sorting, so this table keeps its order.
     */
    public InfoTable sortRowsToNewTable(ISort sorters) {
        InfoTable newTable = this.cloneStructure();
        for(ValueCollection row : _rows) {
            newTable.addRow(row.clone());
        }
        sorters.resolveFields(newTable.getDataShape());
        newTable.sortRows(sorters);
        return newTable;
    }

    public InfoTable topNToNewTable(int maxItems) {
        InfoTable newTable = this.cloneStructure();

        // Don't try to fetch more rows than exist in the info table
        if (maxItems > this.getRowCount()) {
            maxItems = this.getRowCount();
        }

        ValueCollection row;
        for (int i = 0; i < maxItems; i++) {
            row = _rows.get(i);
            newTable.addRow(row.clone());
        }

        return newTable;
    }

    // Fast binary InfoTable functions
    public byte[] toByteArray() throws Exception {
        FastByteArrayOutputStream bos = new FastByteArrayOutputStream(8192);
        EnhancedDataOutputStream dos = new EnhancedDataOutputStream(bos);
        this.writeToStream(dos);
        return bos.toByteArray();
    }

    /**
     * Writes the column list once, then each row preceded by a marker byte 1, and a final 0 byte
     * after the last row. fromBinary reads the same layout, so the two must change together. Rows
     * use the field list sorted by ordinal, so values follow that order, not insertion order.
     */
    public static void toBinary(EnhancedDataOutputStream dos, InfoTable table) throws Exception {

        DataShapeDefinition shape = table.getDataShape();
        ArrayList<FieldDefinition> orderedFields = shape.getFields().getOrderedFieldsByOrdinal();
        DataShapeSerializer.toBinaryAsFields(dos, orderedFields);

        for(ValueCollection values : table.getRows())
        {
            // Always write a byte telling us there are more rows
            dos.writeByte(1);
            ValueCollectionSerializer.toBinary(dos, values, orderedFields);
        }

        // Always write a zero byte telling us there are no more rows
        dos.writeByte(0);
        dos.flush();
    }

    public static InfoTable fromBinary(byte[] bytes) throws Exception {

        EnhancedDataInputStream dataStream = new EnhancedDataInputStream(new FastByteArrayInputStream(bytes));

        return InfoTable.fromBinary(dataStream);
    }

    public static InfoTable fromBinary(EnhancedDataInputStream dataStream) throws Exception {
        InfoTable infoTable = new InfoTable();
        ArrayList<FieldDefinition> fields = DataShapeSerializer.fromBinaryAsFields(dataStream);
        infoTable.setDataShape(DataShapeSerializer.fromFields(fields));

        byte rowMarker = dataStream.readByte();
        // Any non-zero marker means another row follows. Only a 0 byte ends the loop, so a stream
        // written by toBinary with no rows yields just the columns.
        while ( rowMarker != 0 )
        {
            // Rows are decoded against the field list read from the stream itself, not against a
            // data shape set afterwards, so the column order matches what the writer used.
            ValueCollection values = ValueCollectionSerializer.fromBinary(dataStream, fields);
            infoTable.addRow(values);
            rowMarker = dataStream.readByte();
        }

        return infoTable;
    }

    /**
     * This is true only when the table has exactly one field and that field has the given base
     * type.
     */
    public boolean isType(BaseTypes type) {
        if (this.getFieldCount() == 1) {
            Iterator<FieldDefinition> iterator = this.getDataShape().getFields().values().iterator();
            while (iterator.hasNext()) {
                FieldDefinition fieldDefinition = iterator.next();
                if (fieldDefinition.getBaseType() == type) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isXML() {
        return this.isType(BaseTypes.XML);
    }

    public boolean isJSON() {
        return this.isType(BaseTypes.JSON);
    }

    /**
     * Returns the value of the single JSON field in the first row. It is null when the table is
     * not a one-column JSON table or has no rows.
     */
    public JSONObject getJSON() {
        if (this.isJSON() && this.getRowCount() > 0) {
            Iterator<FieldDefinition> iterator = this.getDataShape().getFields().values().iterator();
            if (iterator.hasNext()) {
                FieldDefinition fieldDefinition = iterator.next();
                return (JSONObject) this.getRow(0).getValue(fieldDefinition.getName());
            }
        }

        return null;
    }

    /**
     * Returns the value of the single XML field in the first row. It is null when the table is not
     * a one-column XML table or has no rows.
     */
    public Document getXML() {
        if (this.isXML() && this.getRowCount() > 0) {
            Iterator<FieldDefinition> iterator = this.getDataShape().getFields().values().iterator();
            if (iterator.hasNext()) {
                FieldDefinition fieldDefinition = iterator.next();
                return (Document) this.getRow(0).getValue(fieldDefinition.getName());
            }
        }

        return null;
    }

    public static InfoTable readFromStream(EnhancedDataInputStream dis) throws Exception {
        return InfoTable.fromBinary(dis);
    }

    public void writeToStream(EnhancedDataOutputStream dos) throws Exception {
        InfoTable.toBinary(dos, this);
    }

    /**
     * The DataShape child is read first so that the rows can be parsed with typed values. Without
     * either child the result has an empty shape or no rows.
     */
    public static InfoTable fromXML(Element element) throws Exception {
        InfoTable infoTable = new InfoTable();

        // Retrieve the datashape information
        Element eDataShape = com.brilabex.common.utils.XMLUtilities.getChildElementByTagName(element, RelationshipTypes.BrilabexRelationshipTypes.DataShape.name());
        if (eDataShape != null) {
            infoTable.setDataShape(DataShapeDefinition.fromXML(eDataShape));
        }

        // Retrieve the values
        Element eValues = XMLUtilities.getChildElementByTagName(element, ROWS_ELEMENT_NAME);
        ValueCollectionList rows = new ValueCollectionList();
        if (eValues != null) {
            rows = ValueCollectionList.fromXMLTyped(eValues, infoTable.getDataShape());
        }
        infoTable.setRows(rows);

        return infoTable;
    }

    public Element toXML(Document doc, String name) throws Exception {

        Element element = doc.createElement(name);
        Element eDataShape = getDataShape().toXML(doc, RelationshipTypes.BrilabexRelationshipTypes.DataShape.name());
        element.appendChild(eDataShape);

        Element eValues = getRows().toXMLTyped(doc, getDataShape(), ROWS_ELEMENT_NAME);
        element.appendChild(eValues);

        return element;
    }


    /**
     * "rows" is optional. Without it the table has its data shape and no rows.
     */
    public static InfoTable fromJSON(JSONObject jsonObject) throws Exception {
        InfoTable it = new InfoTable();


        // Retrieve the datashape information
        JSONObject jsonDataShape = jsonObject.getJSONObject("dataShape");
        if (jsonDataShape != null) {
            it.setDataShape(DataShapeDefinition.fromJSON(jsonDataShape));
        }

        JSONArray jsonRows = jsonObject.optJSONArray("rows");
        if (jsonRows != null) {
            it.setRows(ValueCollectionList.fromJSONTyped(jsonRows, it.getDataShape()));
        }

        return it;
    }

    /**
     * An empty table still gets a "rows" entry holding an empty array.
     */
    public JSONObject toJSON() throws Exception {
        JSONObject json = JSONUtilities.createJSON();

        json.put("dataShape", this.getDataShape().toJSON());

        if (this.getRowCount() > 0) {
            JSONArray jsonRows = this.getRows().toJSONTyped(this.getDataShape());
            json.put("rows", jsonRows);
        } else {
            json.put("rows", new Object[0]);
        }

        return json;
    }

    /**
     * Same row output as toJSON, but without the data shape.
     */
    public JSONObject toJSONLite() throws Exception {
        JSONObject json = JSONUtilities.createJSON();
        if (this.getRowCount() > 0) {
            JSONArray jsonRows = this.getRows().toJSONTypedLite(this.getDataShape());
            json.put("rows", jsonRows);
        } else {
            json.put("rows", new Object[0]);
        }

        return json;
    }

    public JSONObject toJSONSubset() throws Exception {
        JSONObject json = JSONUtilities.createJSON();

        json.put("dataShape", this.getDataShape().toJSON());

        // Takes up to three rows from the start and up to three from the end, the end rows in
        // reverse order. With 5 rows this gives 0, 1, 2, 4, 3. With 10 rows it gives 0, 1, 2, 9,
        // 8, 7. endRows is capped at rowCount - 3, so no row is written twice.
        int rowCount = this.getRowCount();
        if (rowCount > 0) {
            JSONArray rows = JSONUtilities.createJSONArray();

            int starterRows = Math.min(rowCount, 3);

            for (int i = 0; i < starterRows; i++) {
                ValueCollection values = this.getRow(i);
                JSONObject row = values.toJSONTyped(this.getDataShape());
                rows.put(row);
            }

            if (rowCount > 3) {
                int endRows = Math.min(rowCount - 3, 3);

                for (int i = rowCount - 1; i >= (rowCount - endRows); i--) {
                    ValueCollection values = this.getRow(i);
                    JSONObject row = values.toJSONTyped(this.getDataShape());
                    rows.put(row);
                }
            }
            json.put("rows", rows);
        } else {
            json.put("rows", new Object[0]);
        }

        return json;

    }

    @Override
    public DifferenceCollection getDifferences(IDiffableObject other) {
        DifferenceCollection difference = new DifferenceCollection();
        if (other instanceof InfoTable) {
            InfoTable otherInfoTable = (InfoTable) other;
            difference.addAll(this.getDataShape().getFields().getDifferences(otherInfoTable.getDataShape().getFields()));
            difference.setName(InfoTable.class.getSimpleName());
            difference.addAll(this.getRows().getDifferences(otherInfoTable.getRows()));
        }
        return difference;
    }

}
