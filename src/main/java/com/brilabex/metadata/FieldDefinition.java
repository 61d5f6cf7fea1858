/*
 * Describes one field of a data shape: the name and description inherited from NamedObject, plus a
 * base type, an ordinal position, an optional nested local data shape and an aspect collection of
 * flags and values. Flag queries read aspects, and most of them treat an unset aspect as false;
 * isPrivate, isRequired and isEntityDataShape return the raw Boolean instead. XML and JSON
 * conversion writes baseType and ordinal itself and hands name and aspects to
 * SerializationUtilities, and the readers parse the base type before the aspects.
 * DataShapeDefinition relies on clone and the isDeleted aspect when copying and merging shapes.
 */
package com.brilabex.metadata;

import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.common.utils.SerializationUtilities;
import com.brilabex.common.utils.StringUtilities;
import com.brilabex.diff.DifferenceCollection;
import com.brilabex.diff.IDiffableObject;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.IAspectContainer;
import com.brilabex.types.NamedObject;
import com.brilabex.types.collections.AspectCollection;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.BooleanPrimitive;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.NumberPrimitive;
import com.brilabex.types.primitives.StringPrimitive;

import java.util.Set;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is the metadata definition of a field. It also implements a
 * collection of aspects that allow for restrictions, targets, or other
 * descriptive data to be associated with the field metadata
 * 
 */
@SuppressWarnings("serial")
public class FieldDefinition extends NamedObject implements IAspectContainer, Cloneable {

    /**
     * Holds the field's flags and extra values, such as isPrimaryKey, isDeleted, defaultValue and
     * dataShape; most boolean accessors below read from here.
     */
    protected AspectCollection _aspects = new AspectCollection();

    private BaseTypes _baseType = BaseTypes.STRING;

    /**
     * Position of the field within its data shape; the accumulation code in DataShapeDefinition
     * renumbers it and gives added fields the next free values.
     */
    private int _ordinal = 0;

    /**
     * Optional nested shape; it is cloned along with the field and counted by hasDataShape.
     */
    private DataShapeDefinition _localDataShape = null;

    public FieldDefinition() {
        super();
    }

    /**
     * The description defaults to the name, and the aspect collection stays the empty default.
     */
    public FieldDefinition(String name, BaseTypes baseType) {
        setName(name);
        setDescription(name);
        this._baseType = baseType;
    }

    public FieldDefinition(String name, BaseTypes baseType, AspectCollection aspects) {
        setName(name);
        setDescription(name);
        this._baseType = baseType;
        this._aspects = aspects;
    }

    /**
     * The base type stays STRING unless it is set later.
     */
    public FieldDefinition(String name, String description) {
        super(name, description);
    }

    public FieldDefinition(String name, String description, BaseTypes baseType) {
        super(name, description);
        this._baseType = baseType;
    }

    public FieldDefinition(String name, String description, BaseTypes baseType, AspectCollection aspects) {
        setName(name);
        setDescription(description);
        this._baseType = baseType;
        this._aspects = aspects;
    }

    public BaseTypes getBaseType() {
        return _baseType;
    }

    public void setBaseType(BaseTypes value) {
        this._baseType = value;
    }

    public Integer getOrdinal() {
        return _ordinal;
    }

    public void setOrdinal(Integer value) {
        _ordinal = value;
    }

    /**
     * May return null when the aspect is unset, so callers must not unbox it directly.
     */
    public Boolean isPrivate() {
        return getAspects().getBooleanAspect("isPrivate");
    }

    public Boolean isRequired() {
        return getAspects().getBooleanAspect("isRequired");
    }

    public Boolean isEntityDataShape() {
        return getAspects().getBooleanAspect("isEntityDataShape");
    }

    public boolean isPrimaryKey() {
        Boolean isPrimaryKey = getAspects().getBooleanAspect("isPrimaryKey");
        return (isPrimaryKey != null ? isPrimaryKey : false);
    }

    /**
     * Returns null when the aspect is absent; hasDefaultValue tests the same key.
     */
    public IPrimitiveType getDefaultValue() {
        return (IPrimitiveType) this._aspects.get("defaultValue");
    }

    public boolean hasDefaultValue() {
        return this._aspects.get("defaultValue") != null;
    }

    public void setAspects(AspectCollection value) {
        this._aspects = value;
    }

    public AspectCollection getAspects() {
        return _aspects;
    }

    public DataShapeDefinition getLocalDataShape() {
        return _localDataShape;
    }

    public void setLocalDataShape(DataShapeDefinition value) {
        this._localDataShape = value;
    }

    /**
     * Checks if the provided collections of aspects are logically the same
     * 
     * @param aspects
     * @return boolean
     */
    public boolean aspectsMatch(AspectCollection aspects) {
        // Matches only when both collections have exactly the same keys and
        // AspectCollection.matches also agrees; a key present on only one side fails at once.
        boolean match = false;

        AspectCollection ac1 = getAspects();
        AspectCollection ac2 = aspects;

        Set<String> keySet1 = ac1.keySet();
        Set<String> keySet2 = ac2.keySet();

        if (keySet1.equals(keySet2)) {
            if (ac1.matches(ac2)) {
                match = true;
            }
        }

        return match;
    }

    /**
     * Builds an INFOTABLE field whose dataShape aspect names the row shape, which getDataShapeName
     * and hasDataShape then read back.
     */
    public static FieldDefinition createInfoTableFieldDefinition(String name, String description, String dataShape) {
        FieldDefinition field = new FieldDefinition(name, description, BaseTypes.INFOTABLE);
        field.getAspects().put("dataShape", new StringPrimitive(dataShape));
        return field;
    }

    /**
     * Copies name, description, base type and ordinal, clones the aspects, and clones the local
     * data shape only when one is set.
     */
    public FieldDefinition clone() {
        FieldDefinition fd = new FieldDefinition(this.getName(), this.getDescription());
        fd.setBaseType(this.getBaseType());
        fd.setOrdinal(this.getOrdinal());
        fd.setAspects(this._aspects.clone());
        if (this.getLocalDataShape() != null) {
            fd.setLocalDataShape(this.getLocalDataShape().clone());
        }

        return fd;
    }

    // An infotable field has a data shape when it names one in its aspects
    // or carries a local data shape
    public boolean hasDataShape() {
        // True only for INFOTABLE fields that name a shape in the dataShape aspect or hold a local
        // one; any other base type gives false.
        boolean result = true;

        if (this.getBaseType() == BaseTypes.INFOTABLE) {
            String aspectDataShape = this.getAspects().getStringAspect("dataShape");

            if (aspectDataShape == null && this.getLocalDataShape() == null) {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Reads isStreamEntry only for INFOTABLE fields; other types or an unset aspect give false.
     */
    public boolean isStreamEntry() {
        boolean result = false;
        if (this.getBaseType() == BaseTypes.INFOTABLE) {
            Boolean isStreamEntry = this.getAspects().getBooleanAspect("isStreamEntry");
            if (isStreamEntry != null) {
                result = isStreamEntry;
            }
        }

        return result;
    }

    /**
     * convenience to determine if we have a nullable property
     */
    public boolean isNullable() {
        Boolean isNullable = this.getAspects().getBooleanAspect("isNullable");
        return (isNullable != null ? isNullable : false);
    }

    public boolean isDeleted() {
        Boolean isDeleted = this.getAspects().getBooleanAspect("isDeleted");
        return (isDeleted != null ? isDeleted : false);
    }

    /**
     * Stores an explicit false rather than removing the aspect, so a restored field still carries
     * isDeleted.
     */
    public void setDeleted(boolean value) {
        this.getAspects().put("isDeleted", new BooleanPrimitive(Boolean.valueOf(value)));
    }

    public boolean isDataTableEntry() {
        boolean result = false;
        if (this.getBaseType() == BaseTypes.INFOTABLE) {
            Boolean isDataTableEntry = this.getAspects().getBooleanAspect("isDataTableEntry");
            if (isDataTableEntry != null) {
                result = isDataTableEntry;
            }

        }

        return result;
    }

    /**
     * Null for non-INFOTABLE fields, even if a dataShape aspect exists.
     */
    public String getDataShapeName() {
        String name = null;
        if (this.getBaseType() == BaseTypes.INFOTABLE) {
            name = this.getAspects().getStringAspect("dataShape");
        }
        return name;
    }

    public static FieldDefinition fromXML(Element element) throws Exception {
        FieldDefinition field = new FieldDefinition();

        SerializationUtilities.readNameFromXML(element, field);

        // valueOf is case-sensitive and throws on a missing or unknown name; the error is rethrown
        // naming the field and the bad text.
        String sBaseType = element.getAttribute("baseType");
        try {
            field.setBaseType(BaseTypes.valueOf(sBaseType));
        } catch (Exception e) {
            throw new Exception("Invalid Base Type for field " + field.getName() + " [" + sBaseType + "]");
        }

        String sOrdinal = element.getAttribute("ordinal");
        try {
            // Parsed as a double and then truncated, so "3.0" gives 3 and "2.7" gives 2; an empty
            // or non-numeric attribute falls back to 0.
            field.setOrdinal(new Double(Double.parseDouble(sOrdinal)).intValue());
        } catch (Exception e) {
            field.setOrdinal(0);
        }

        // Runs after the base type is set because the aspect reader receives it.
        SerializationUtilities.readAspectsFromXML(element, field, field.getBaseType());

        return field;
    }

    public Element toXML(Document doc, String name) throws Exception {
        Element element = doc.createElement(name);

        SerializationUtilities.writeNameToXML(element, this);

        element.setAttribute("baseType", this.getBaseType().name());
        // Writes the ordinal as a plain integer, which fromXML parses back.
        element.setAttribute("ordinal", Integer.toString(this.getOrdinal()));

        SerializationUtilities.writeAspectsToXML(element, this);

        return element;
    }

    @Deprecated
    public Element toXMLExport(Document doc, String name) throws Exception {
        return toXML(doc, name);
    }

    @Deprecated
    public JSONObject toJSONExport() throws Exception {
        return toJSON();
    }

    public static FieldDefinition fromJSON(Object object) throws Exception {
        JSONObject jsonObject = (JSONObject) object;
        FieldDefinition field = new FieldDefinition();

        SerializationUtilities.readNameFromJSON(jsonObject, field);

        try {
            // optInt already yields 0 for a missing key; the catch keeps the same fallback for any
            // other failure.
            field.setOrdinal(jsonObject.optInt("ordinal", 0));
        } catch (Exception e) {
            field.setOrdinal(0);
        }

        // baseType is required: getString throws for a missing key outside the try, so that error
        // propagates unchanged.
        String sBaseType = jsonObject.getString("baseType");
        try {
            field.setBaseType(BaseTypes.valueOf(sBaseType));
        } catch (Exception e) {
            throw new Exception("Invalid Base Type for field " + field.getName() + " [" + sBaseType + "]");
        }

        // Aspects are read last for the same reason as in fromXML.
        SerializationUtilities.readAspectsFromJSON(jsonObject, field, field.getBaseType());

        return field;
    }

    public JSONObject toJSON() throws Exception {
        JSONObject jsonObject = JSONUtilities.createJSON();

        SerializationUtilities.writeNameToJSON(jsonObject, this);

        jsonObject.put("baseType", this.getBaseType().name());
        jsonObject.put("ordinal", this.getOrdinal());

        SerializationUtilities.writeAspectsToJSON(jsonObject, this);

        return jsonObject;
    }

    public ValueCollection toValueCollection() {
        ValueCollection values = super.toValueCollection();

        values.put("baseType", new StringPrimitive(this.getBaseType().name()));

        // dataShape is added only for INFOTABLE fields with a non-empty shape name.
        if (StringUtilities.isNonEmpty(this.getDataShapeName())) {
            values.put("dataShape", new StringPrimitive(this.getDataShapeName()));
        }

        values.put("ordinal", new NumberPrimitive(this.getOrdinal()));

        return values;
    }

    /**
     * Starts from the inherited differences, then adds base type, ordinal and aspect comparisons
     * when the other object is a FieldDefinition; any other kind of object gets only the inherited
     * result.
     */
    public DifferenceCollection getDifferences(IDiffableObject other) {
        DifferenceCollection difference = super.getDifferences(other);

        if (other instanceof FieldDefinition) {
            FieldDefinition otherFieldDef = (FieldDefinition) other;

            difference.checkDifference(this.getBaseType(), otherFieldDef.getBaseType(), "baseType", this);
            difference.checkDifference(this.getOrdinal(), otherFieldDef.getOrdinal(), "ordinal", this);
            difference.checkCollectionDifference(this.getAspects(), otherFieldDef.getAspects(), "aspects", this);
        }

        return difference;
    }
}
