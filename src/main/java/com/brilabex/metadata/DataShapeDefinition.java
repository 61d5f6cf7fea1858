package com.brilabex.metadata;

import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.entities.annotations.ModelProperty;
import com.brilabex.metadata.collections.FieldDefinitionCollection;
import com.brilabex.relationships.RelationshipTypes;
import com.brilabex.types.BaseTypes;

import java.util.ArrayList;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class implements a data shape definition
 * 
 */
public final class DataShapeDefinition implements Cloneable {

    /**
     * fromJSON reads the literal "fieldDefinitions", so it must stay equal to this key.
     */
    public static final String FIELDDEFINITIONS = "fieldDefinitions";

    @ModelProperty(key = FIELDDEFINITIONS, dbtype = BaseTypes.JSON)
    private FieldDefinitionCollection _fields = new FieldDefinitionCollection();

    public DataShapeDefinition() {
    }

    /**
     * The given collection is stored as-is, so later changes through either reference are shared.
     */
    public DataShapeDefinition(FieldDefinitionCollection fields) {
        this._fields = fields;
    }

    /**
     * Checks whether the provided field name is in the data shape definition
     * 
     * @param name
     *            The non-null name of the field to check for
     * @return True if present, false otherwise
     */
    public boolean hasField(String name) {
        return _fields.containsKey(name);
    }

    /**
     * Checks if the DataShapeDefinition has a Primary Key
     */
    public boolean hasPrimaryKey() {
        boolean result = false;
        for (FieldDefinition field : _fields.values()) {
            if (field.isPrimaryKey()) {
                result = true;
                break;
            }
        }

        return result;
    }

    public void addFieldDefinition(FieldDefinition field) {
        // Fields are keyed by name, so adding a field with an existing name replaces the earlier
        // one.
        _fields.put(field.getName(), field);
    }

    public FieldDefinition getFieldDefinition(String name) {
        return _fields.get(name);
    }

    public FieldDefinitionCollection getFields() {
        return _fields;
    }

    public void setFields(FieldDefinitionCollection value) {
        this._fields = value;
    }

    /**
     * Returns a deep copy of this data shape, cloning every field definition
     */
    public DataShapeDefinition clone() {
        DataShapeDefinition td = new DataShapeDefinition();
        ArrayList<FieldDefinition> fields = _fields.getOrderedList();

        for (FieldDefinition field : fields) {
            td.addFieldDefinition(field.clone());
        }

        return td;
    }

    /**
     * A new collection holding the same FieldDefinition objects, so changing a field changes it in
     * both shapes.
     */
    public DataShapeDefinition shallowClone() {
        DataShapeDefinition td = new DataShapeDefinition();
        ArrayList<FieldDefinition> fields = _fields.getOrderedList();

        for (FieldDefinition field : fields) {
            td.addFieldDefinition(field);
        }

        return td;
    }

    /**
     * Check that 2 data shapes are the same in terms of fields, and base type
     * 
     * @param ds1
     */
    public boolean matches(DataShapeDefinition ds1) {
        return compare(ds1, this);
    }

    /**
     * Sizes must match and every name in ds1 must exist in ds2 with the same base type. Since
     * names are unique keys, this means both shapes have the same name set. Aspects and ordinals
     * are ignored.
     */
    private static boolean compare(DataShapeDefinition ds1, DataShapeDefinition ds2) {
        boolean result = false;

        if (ds1.getFields().size() == ds2.getFields().size()) {
            for (FieldDefinition field : ds1.getFields().values()) {
                FieldDefinition field2 = ds2.getFieldDefinition(field.getName());
                if (field2 == null || field2.getBaseType() != field.getBaseType()) {
                    return result;
                }
            }
            result = true;
        }

        return result;
    }

	/**
	 * Check if this data shape has TEXT or HTML field.
	 *
	 * @return True if this data shape has TEXT or HTML field and False if it doesn't.
	 */
	public boolean hasTextContent() {
		boolean result = false;

		for (FieldDefinition fieldDefinition : getFields().values()) {
			// Stops at the first TEXT or HTML field.
			if (    fieldDefinition.getBaseType() == BaseTypes.TEXT ||
                    fieldDefinition.getBaseType() == BaseTypes.HTML	) {
				result = true;
				break;
			}
		}

		return result;
	}

    public DataShapeDefinition toSimpleDataShape() {
        return clone();
    }

    public static DataShapeDefinition fromXML(Element element) throws Exception {
        DataShapeDefinition dataShape = new DataShapeDefinition();

        try {
            // A missing FieldDefinitions element leaves an empty shape instead of failing.
            Element eFields = XMLUtilities.getChildElementByTagName(element,
                    RelationshipTypes.BrilabexRelationshipTypes.FieldDefinitions.name());

            if (eFields != null) {
                FieldDefinitionCollection fields = FieldDefinitionCollection.fromXML(eFields);
                dataShape.setFields(fields);
            }

        } catch (Exception e) {
            // Any read error is rethrown with a message holding only the element's name attribute.
            throw new Exception("Error in reading datashape " + element.getAttribute("name") + " from XML.");
        }

        return dataShape;
    }

    public Element toXML(Document doc, String name) throws Exception {
        Element element = doc.createElement(name);

        Element elementFields = doc.createElement(RelationshipTypes.BrilabexRelationshipTypes.FieldDefinitions.name());

        // XML elements follow the ordered list; JSON output below follows values() order instead.
        for (FieldDefinition field : this.getFields().getOrderedList()) {
            Element eField = field.toXML(doc, RelationshipTypes.BrilabexRelationshipTypes.FieldDefinition.name());
            elementFields.appendChild(eField);
        }
        element.appendChild(elementFields);

        return element;
    }

    public static DataShapeDefinition fromJSON(JSONObject jsonObject) throws Exception {
        DataShapeDefinition dataShape = new DataShapeDefinition();

        // getJSONObject throws if the key is absent, unlike fromXML, which tolerates a missing
        // element.
        JSONObject jsonFields = jsonObject.getJSONObject("fieldDefinitions");
        FieldDefinitionCollection fields = FieldDefinitionCollection.fromJSON(jsonFields);
        dataShape.setFields(fields);

        return dataShape;
    }

    public JSONObject toJSON() throws Exception {
        JSONObject jsonObject = JSONUtilities.createJSON();
        JSONObject jsonFields = JSONUtilities.createJSON();

        // Fields are keyed by name in the JSON object; order is kept only through each field's own
        // "ordinal" value.
        for (FieldDefinition field : getFields().values()) {
            JSONObject jsonField = field.toJSON();
            jsonFields.put(field.getName(), jsonField);
        }
        jsonObject.put(FIELDDEFINITIONS, jsonFields);

        return jsonObject;
    }

    /**
     * This method returns a data shape representing all of the fields in the
     * existingDataShape, with fields missing from this data shape marked as
     * deleted and additional fields from this data shape added on the end.
     * Without an existing data shape, a copy of this one is returned with
     * renumbered ordinals.
     * 
     * @param existingDataShape
     */
    public DataShapeDefinition getAccumulatedDataShape(DataShapeDefinition existingDataShape) {
        DataShapeDefinition definition = null;
        if (existingDataShape == null) {
            // With no existing shape, this returns a deep copy whose ordinals are renumbered from
            // 0 in ordered-list order. For example, ordinals 3, 7, 9 become 0, 1, 2.
            definition = toSimpleDataShape();

            ArrayList<FieldDefinition> currentFields = definition.getFields().getOrderedFields();

            int ordinal = 0;

            for (FieldDefinition fieldDefinition : currentFields) {
                fieldDefinition.setOrdinal(ordinal++);
            }
        } else {
            // Working on a clone leaves existingDataShape unmodified.
            definition = existingDataShape.clone();

            ArrayList<FieldDefinition> addedFields = new ArrayList<FieldDefinition>();

            for (FieldDefinition field : this.getFields().values()) {
                FieldDefinition existingField = definition.getFieldDefinition(field.getName());
                if (existingField == null) {
                    // New fields are collected first and added last, so they get ordinals after
                    // every existing field.
                    addedFields.add(field);
                } else {
                    // overwrite base type
                    if (existingField.getBaseType() != field.getBaseType()) {
                        // The base type from this shape wins; the existing field keeps its ordinal
                        // and its other aspects.
                        existingField.setBaseType(field.getBaseType());
                    }

                    // The field would have been deleted, but now it's back
                    if (existingField.isDeleted()) {
                        existingField.setDeleted(false);
                    }
                }
            }

            // Fields absent from this shape stay in the result, marked deleted, so their ordinals
            // are not reused.
            for (FieldDefinition field : definition.getFields().values()) {
                // if the field isn't present in the new schema, then set
                // isDeleted to true
                if (this.getFieldDefinition(field.getName()) == null && !field.isDeleted()) {
                    field.setDeleted(true);
                }
            }

            if (addedFields.size() > 0) {
                // New ordinals start at the count of existing fields, deleted ones included. With
                // 4 existing fields, two added fields get 4 and 5.
                int nextOrdinal = definition.getFields().size();
                for (FieldDefinition field : addedFields) {
                    // Cloning keeps the result from sharing field objects with this shape.
                    FieldDefinition newField = field.clone();
                    newField.setOrdinal(nextOrdinal++);

                    definition.addFieldDefinition(newField);
                }
            }
        }

        return definition;
    }
}
