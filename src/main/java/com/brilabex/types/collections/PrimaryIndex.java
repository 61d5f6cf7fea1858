/*
 * Indexes InfoTable rows by the serialized bytes of their key fields, mapping each distinct key to
 * the set of row numbers that carry it. The constructor that takes only an InfoTable picks the key
 * fields itself from those marked primary key, while the other constructors take the field list
 * from the caller. ValueCollection overloads serialize with toBytes and hand off to the byte[]
 * overloads, so adding, removing and lookup all share one key form. Changing the field list with
 * setFields clears the map, and indexTable must then be called to rebuild it.
 */
package com.brilabex.types.collections;

import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.InfoTable;
import com.brilabex.types.data.util.ValueCollectionSerializer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This indexer handles mapping a set of values from a row to an integer index into the InfoTable row
 *
 */
public final class PrimaryIndex extends HashMap<ByteArrayWrapper, RowIndices>
{
    /**
     * Returned by findIndex when no row carries the key.
     */
    private final static Integer NO_MATCH = -1;

    private ArrayList<FieldDefinition> _fields = new ArrayList<>();



    public PrimaryIndex()
    {

    }

    public PrimaryIndex(InfoTable table) throws Exception
    {
        // Key fields keep the order getOrderedFields gives, and that is the order passed to the
        // serializer when keys are built.
        ArrayList<FieldDefinition> allFields = table.getDataShape().getFields().getOrderedFields();
        _fields = new ArrayList<>();
        for(FieldDefinition field : allFields)
        {
            if(field.isPrimaryKey())
            {
                _fields.add(field);
            }
        }

        this.indexTable(table);
    }

    public PrimaryIndex(InfoTable table, ArrayList<FieldDefinition> fields) throws Exception
    {
        _fields = fields;
        this.indexTable(table);
    }

    public PrimaryIndex(ArrayList<FieldDefinition> fields)
    {
        _fields = fields;
    }

    public ArrayList<FieldDefinition> getFields()
    {
        // Returns the stored list itself, not a copy; edits to it change how later rows are
        // serialized while existing keys stay unchanged.
        return _fields;
    }

    public void setFields(ArrayList<FieldDefinition> value)
    {
        this._fields = value;
        // Keys built with the old field list no longer apply, so the map is emptied until
        // indexTable runs again.
        this.clear();
    }

    public void indexTable(InfoTable table) throws Exception
    {
        // Rebuilds from scratch: each row is indexed under its position, so rows 0 and 3 with
        // equal key bytes end up together in one RowIndices {0, 3}.
        this.clear();
        int nRows = table.getRowCount();

        for(int row = 0; row < nRows; row++)
        {
            this.addIndex(table.getRow(row), row);
        }
    }

    public void addIndex(ValueCollection row, Integer index) throws Exception
    {
        this.addIndex(this.toBytes(row), index);
    }

    public void addIndex(byte[] rowData, Integer index)
    {
        RowIndices indices = this.findIndexes(rowData);
        if(indices == null)
        {
            indices = new RowIndices();
            this.put(new ByteArrayWrapper(rowData), indices);
        }
        indices.add(index);
    }

    public void removeIndex(ValueCollection row, Integer index) throws Exception
    {
        this.removeIndex(this.toBytes(row), index);
    }

    public void removeIndex(byte[] rowData, Integer index)
    {
        RowIndices indices = this.findIndexes(rowData);
        if(indices != null)
        {
            indices.remove(index);
            if(indices.size() == 0)
            {
                // The key is removed once its last row is gone, so lookups for it return null
                // rather than an empty set.
                this.remove(new ByteArrayWrapper(rowData));
            }
        }
    }

    public byte[] toBytes(ValueCollection row) throws Exception
    {
        return ValueCollectionSerializer.toByteArray(row, _fields);
    }

    public Integer findIndex(ValueCollection row) throws Exception
    {
        return this.findIndex(this.toBytes(row));
    }

    public Integer findIndex(byte[] value)
    {
        RowIndices indices = this.findIndexes(value);
        // Gives -1 when the key is absent; with several matches it returns whichever element
        // HashSet iteration yields first, which is not the lowest row number by rule.
        return (indices == null ? NO_MATCH : (indices.size() == 0 ? NO_MATCH : (Integer)indices.toArray()[0]) );
    }

    public RowIndices findIndexes(ValueCollection row) throws Exception
    {
        return this.findIndexes(this.toBytes(row));
    }

    public RowIndices findIndexes(byte[] value)
    {
        RowIndices foundRowIndices = get(new ByteArrayWrapper(value));

        return foundRowIndices;
    }
}
