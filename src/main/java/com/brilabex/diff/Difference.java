package com.brilabex.diff;

import com.brilabex.types.INamedObject;
import com.brilabex.types.NamedObject;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.InfoTablePrimitive;
import com.brilabex.types.primitives.StringPrimitive;

import org.json.JSONObject;

/**
 * This class represents a difference
 * 
 */
public class Difference {

    /**
     * ADD, REMOVE or CHANGE describes what happened to the diff object.
     */
    public static enum DiffType {
        ADD, REMOVE, CHANGE
    }

    private DiffType _diffType;

    private String _objectType;

    private INamedObject _diffObject;

    /**
     * Constructor for Difference Object
     * 
     * @param diffType - Type of Difference to Represent
     * @param objectType - Type of Object Captured as a Difference
     * @param diffObject - The actual difference
     */
    public Difference(DiffType diffType, String objectType, INamedObject diffObject) {
        _diffType = diffType;
        _objectType = objectType;
        _diffObject = diffObject;
    }

    /**
     * Gets the difference type
     */
    public DiffType getDiffType() {
        return _diffType;
    }

    /**
     * Gets the difference object type
     */
    public String getObjectType() {
        return _objectType;
    }

    /**
     * Sets the difference object type
     */
    public void setObjectType(String objectType) {
        _objectType = objectType;
    }

    /**
     * Gets the actual difference object
     */
    public INamedObject getDiffObject() {
        return _diffObject;
    }

    /**
     * Returns a ValueCollection representing the difference
     */
    public ValueCollection toValueCollection() {
        ValueCollection values = new ValueCollection();

        // Name and description go both into the top-level values and, for plain INamedObjects,
        // into the fallback difference table.
        ValueCollection iNamedValues = new ValueCollection();
        // A null diff object throws NullPointerException here.
        iNamedValues.put("name", new StringPrimitive(getDiffObject().getName()));
        iNamedValues.put("description", new StringPrimitive(getDiffObject().getDescription()));

        values.putAll(iNamedValues);

        // The nested difference table depends on the object's runtime type. Anything that is
        // neither a DifferenceCollection nor a NamedObject gets a table of only its name and
        // description.
        if (this.getDiffObject() instanceof DifferenceCollection) {
            values.put("difference", new InfoTablePrimitive(((DifferenceCollection) this.getDiffObject()).toInfoTable()));
        } else if (this.getDiffObject() instanceof NamedObject) {
            values.put("difference", new InfoTablePrimitive(((NamedObject) this.getDiffObject()).toValueCollection().toInfoTable()));
        } else {
            values.put("difference", new InfoTablePrimitive(iNamedValues.toInfoTable()));
        }

        // A null diff type throws NullPointerException here.
        values.put("diffType", new StringPrimitive(this.getDiffType().toString()));
        values.put("diffObjectType", new StringPrimitive(this.getObjectType()));

        return values;
    }

    /**
     * Returns a JSONObject representing the difference
     */
    public JSONObject toJSON() throws Exception {
        // The JSON holds exactly the keys built by toValueCollection.
        return this.toValueCollection().toJSON();
    }
}
