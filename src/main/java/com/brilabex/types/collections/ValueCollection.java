package com.brilabex.types.collections;

import com.brilabex.common.NamedValueCollection;
import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.diff.ChangeDifference;
import com.brilabex.diff.Difference;
import com.brilabex.diff.DifferenceCollection;
import com.brilabex.diff.IDiffableObject;
import com.brilabex.diff.NamedDifferenceObject;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.primitives.IPrimitiveType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ValueCollection is used to store values with a defined
 * data type. ValueCollection extends HashMap and can be
 * used as a hash table with type support.
 */
public class ValueCollection extends HashMap<String, IPrimitiveType> implements Cloneable, IDiffableObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Get the value corresponding to the string index.
	 * 
	 * @param name - name of the value to retrieve
	 * @return the value
	 * @throws Exception
	 */
	public Object getSerializedValue(String name) throws Exception
    {
        Object o = null;

        if(this.containsKey(name)){
            IPrimitiveType value = this.get(name);
            if(value != null){
                o = value.getSerializedValue();
            }
        }

        return  o;
    }

    /**
     * Set the value corresponding to the string index.
     * 
     * @param name - index to set
     * @param value - value to set
     * @throws Exception
     */
    public void setValue(String name, IPrimitiveType value) throws Exception
    {
        this.put(name, value);
    }

    /**
     * Set value using a field definition.
     * 
     * @param fieldDefinition - field definition containing the target base type
     * @param value - value to convert
     * @throws Exception
     */
    public void SetValue(FieldDefinition fieldDefinition, Object value) throws Exception
    {
        this.put(fieldDefinition.getName(), BaseTypes.ConvertToPrimitive(value, fieldDefinition.getBaseType()));
    }

    /**
     * Set a value conforming to a specified base type.
     * 
     * @param name - index of the value
     * @param value - value to set
     * @param baseType - base type to set
     * @throws Exception
     */
    public void SetValue(String name, Object value, BaseTypes baseType) throws Exception
    {
        this.put(name, BaseTypes.ConvertToPrimitive(value, baseType));
    }

    /**
     * Helper method to set a boolean value.
     * 
     * @param name - value index
     * @param value - the value
     * @throws Exception
     */
    public void SetBooleanValue(String name, Object value) throws Exception
    {
        SetValue(name, value, BaseTypes.BOOLEAN);
    }

    /**
     * Helper method to set a number value.
     * 
     * @param name - value index
     * @param value - the value
     * @throws Exception
     */
    public void SetNumberValue(String name, Object value) throws Exception
    {
        SetValue(name, value, BaseTypes.NUMBER);
    }

    /**
     * Helper method to set an integer value.
     * 
     * @param name - value index
     * @param value - the value
     * @throws Exception
     */
    public void SetIntegerValue(String name, Object value) throws Exception
    {
        SetValue(name, value, BaseTypes.INTEGER);
    }

    /**
     * Helper method to set long value.
     * 
     * @param name - value index
     * @param value - the value
     * @throws Exception
     */
    public void SetLongValue(String name, Object value) throws Exception
    {
        SetValue(name, value, BaseTypes.LONG);
    }

    /**
     * Helper method to set image value.
     * 
     * @param name - value index
     * @param value - the value
     * @throws Exception
     */
    public void SetImageValue(String name, Object value) throws Exception
    {
        SetValue(name, value, BaseTypes.IMAGE);
    }

    /**
     * Helper method to set tags value.
     * 
     * @param name - value index
     * @param value - the value
     * @throws Exception
     */
    public void SetTagsValue(String name, Object value) throws Exception
    {
        SetValue(name, value, BaseTypes.TAGS);
    }

    /**
     * Helper method to set info table value.
     * 
     * @param name
     * @param value
     * @throws Exception
     */
    public void SetInfoTableValue(String name, Object value) throws Exception
    {
        SetValue(name, value, BaseTypes.INFOTABLE);
    }

    /**
     * Helper method to set date time value.
     * 
     * @param name
     * @param value
     * @throws Exception
     */
    public void SetDateTimeValue(String name, Object value) throws Exception
    {
        SetValue(name, value, BaseTypes.DATETIME);
    }

    /**
     * Helper method to set string value.
     * 
     * @param name
     * @param value
     * @throws Exception
     */
    public void SetStringValue(String name, Object value) throws Exception
    {
        SetValue(name, value, BaseTypes.STRING);
    }

    /**
     * Helper method to set location value.
     * 
     * @param name
     * @param value
     * @throws Exception
     */
    public void SetLocationValue(String name, Object value) throws Exception
    {
        SetValue(name, value, BaseTypes.LOCATION);
    }

    /**
     * Helper method to set xml value.
     * 
     * @param name
     * @param value
     * @throws Exception
     */
    public void SetXMLValue(String name, Object value) throws Exception
    {
        SetValue(name, value, BaseTypes.XML);
    }

    /**
     * Helper method to set JSON value.
     * 
     * @param name
     * @param value
     * @throws Exception
     */
    public void SetJSONValue(String name, Object value) throws Exception
    {
        SetValue(name, value, BaseTypes.JSON);
    }

    /**
     * Get the JSON friendly serialized value for a named value.
     * 
     * @param name
     * @return Primitive object in a JSON friendly format.
     * @throws Exception
     */
    public Object getJSONSerializedValue(String name) throws Exception
    {
        Object o = null;

        if(this.containsKey(name)){
            IPrimitiveType value = this.get(name);
            if(value != null){
                o = value.getJSONSerializedValue();
            }
        }

        return  o;
    }

    /**
     * Get the native value.
     * 
     * @param name
     * @return value as a native object.
     */
    public Object getValue(String name)
    {
        Object o = null;

        if(this.containsKey(name)){
            IPrimitiveType value = this.get(name);
            if(value != null){
                o = value.getValue();
            }
        }

        return o;
    }

    /**
     * Get the String format of the named value.
     * 
     * @param name
     * @return value as a string. Will return null if the named value does not exist.
     */	
    public String getStringValue(String name)
    {
        String s = null;

        if(this.containsKey(name)){
            IPrimitiveType value = this.get(name);
            if(value != null){
                s = value.getStringValue();
            }
        }

        return s;
    }

    /**
     * Get the primitive.
     * 
     * @param name
     * @return primitive value of the named value.
     */
    public IPrimitiveType getPrimitive(String name)
    {
        return this.get(name);
    }

    /**
     * Clone creates a deep copy of the value collection.
     * 
     * @return Deep copy of current value collection.
     */
    @Override
    public ValueCollection clone()
    {
        ValueCollection values = new ValueCollection();
        for(Map.Entry<String, IPrimitiveType> entry : this.entrySet()) {		
            IPrimitiveType value = entry.getValue();
            values.put(entry.getKey(), value != null ? (IPrimitiveType) value.clone() : null);
        }

        return values;
    }

    /**
     * Matches provides a method for cross checking to see if a collection of values equals another.
     * 
     * @param valuesToCompare - other value collection to compare with
     * @return boolean value indicating if the provided ValueCollection matches the current one.
     */
    public boolean matches(ValueCollection valuesToCompare) 
    {
        boolean z = false;

        for(String key : this.keySet())
        {
            IPrimitiveType myValue = this.getPrimitive(key);
            IPrimitiveType otherValue = valuesToCompare.getPrimitive(key);		

            if(myValue == null){
                if(otherValue != null) {
                    return z;
                }
            }
            else if(otherValue == null) {
                return z;
            }
            else
            {
                try
                {
                    if(myValue.compare(myValue, otherValue) != 0) {
                        return z;
                    }
                }
                catch(Exception ex) 
                {
                    return z;
                }
            }
        }
        z = true;

        return z;
    }

    /**
     * Factory method for creating value collections from strongly typed XML. Converts XML source into a {@code ValueCollection}.
     * 
     * @param element - the XML element to be converted.
     * @param type - the target data shape definition whose field names reference elements in the XML source and whose fields contain the
     * information necessary for type conversion.
     * @return a {@code ValueCollection} containing types converted correctly for corresponding {@code DataShapeDefinition}.
     * @throws Exception
     */
    public static ValueCollection fromXMLTyped(Element element, DataShapeDefinition type) throws Exception {

        ValueCollection values = new ValueCollection();

        IPrimitiveType value = null;

        // Get the list of values for the given row
        NodeList nlValues = element.getChildNodes();
        for (int i = 0; i < nlValues.getLength(); ++i) {
            Node nValue = nlValues.item(i);			
            if (nValue.getNodeType() == Node.ELEMENT_NODE) {
                Element eValue = (Element) nValue;

                String sFieldName = eValue.getNodeName();
                FieldDefinition fieldDefinition = type.getFieldDefinition(sFieldName);
                if (fieldDefinition != null) {
                    try {
                        value = BaseTypes.ConvertXMLToPrimitive(eValue, fieldDefinition.getBaseType());
                        if (value != null) {
                            values.put(eValue.getNodeName(), value);
                        }
                    } catch (Exception eConvert) {
                        // Indicate conversion error on field
                        throw new Exception("Conversion Error on Field " + sFieldName + " : " + eConvert.getMessage());
                    }
                }
            }
        }

        // Inject all default values.
        for (FieldDefinition field : type.getFields().values()) {
            if ((values.get(field.getName()) == null) && (field.getDefaultValue() != null)) {
                values.put(field.getName(), field.getDefaultValue());
            }
        }
        return values;
    }

    /**
     * Converts a {@code ValueCollection} into strongly typed XML.
     * 
     * @param doc the {@code Document} reference.
     * @param td the {@code DataShapeDefinition} for the XML to be generated.
     * @param name the name of the root XML element.
     * @return the generated XML element.
     * @throws Exception
     */
    public Element toXMLTyped(Document doc, DataShapeDefinition td, String name) throws Exception
    {
        Element eValues = doc.createElement(name);		

        // Add the value collection XML representation to the row element
        for(String fieldName : this.keySet())
        {
            Element eValue = doc.createElement(fieldName);

            IPrimitiveType value = this.getPrimitive(fieldName);
            if(value != null)
            {
                Node eContent;
                eContent = getPrimitive(fieldName).convertToXML(eValue);
                if (eContent != null) {
                    eValue.appendChild(eContent);
                }

                eValues.appendChild(eValue);
            }
        }

        return eValues;
    }

    /**
     * Factory method for creating a value collection from the provided JSON and
     * DataShapeDefinition.
     * 
     * @param object JSON object to be converted.
     * @param type Target DataShapeDefinition whose field names reference elements in the JSON and use those field definitions
     * to perform conversions.
     * @return a {@code ValueCollection} containing types converted correctly for corresponding {@code DataShapeDefinition} using the fields from the JSON source.
     * @throws Exception
     */
    public static ValueCollection fromJSONTyped(Object object, DataShapeDefinition type) throws Exception {

        JSONObject jsonRow = (JSONObject) object;
        ValueCollection values = new ValueCollection();

        // Get the values for the row
        for (FieldDefinition field : type.getFields().values()) {
            Object oValue = jsonRow.opt(field.getName());

            // If there is a value then add it to the list of values for the row
            if (oValue != null && oValue != JSONObject.NULL) {
                try {

                    IPrimitiveType newValue = BaseTypes.ConvertToPrimitive(oValue, field.getBaseType());
                    if (newValue != null) {
                        values.put(field.getName(), newValue);
                    }
                } catch (Exception e) {
                    // If cannot be converted then replace with the default value for this field
                    if (field.getDefaultValue() != null) {
                        values.put(field.getName(), field.getDefaultValue());
                    }
                }
            } else if (field.getDefaultValue() != null) {
                values.put(field.getName(), field.getDefaultValue());
            }
        }

        return values;
    }

    /**
     * Same as {@link #fromJSONTyped(Object, DataShapeDefinition)}
     * except that no default values are used as a fall back when the value does not exist in the JSON.
     * 
     * @param jsonObject JSONObject to be converted.
     * @param type  Target DataShapeDefinition whose field names reference elements in the JSON and use those field definitions
     * to perform conversions.
     * @return a {@code ValueCollection} containing types converted correctly for corresponding {@code DataShapeDefinition} using the fields from the JSON source. 
     * @throws Exception
     */  
    public static ValueCollection fromJSONTypedWithoutDefaults(JSONObject jsonObject, DataShapeDefinition type) throws Exception
    {    	
        ValueCollection values = new ValueCollection();

        // Get the values for the row
        for (FieldDefinition field : type.getFields().values()) 
        {
            Object oValue = jsonObject.opt(field.getName());

            // If there is a value then add it to the list of values for the row
            if (oValue != null && oValue != JSONObject.NULL) {		
                IPrimitiveType newValue = BaseTypes.ConvertToPrimitive(oValue, field.getBaseType());
                if (newValue != null) {
                    values.put(field.getName(), newValue);
                }
            }
        }

        return values;
    }

    /**
     * Generates JSONObject from the {@code ValueCollection} using the provided {@code DataShapeDefinition}.
     * 
     * @param td DataShapeDefinition to use for the conversion.
     * @return JSONObject containing the key value pairs from the  {@code ValueCollection}.
     * @throws Exception
     */
    public JSONObject toJSONTyped(DataShapeDefinition td) throws Exception
    {	    
        JSONObject row = JSONUtilities.createJSON();

        // Add the value collection JSON representation to the row array
        for(FieldDefinition field : td.getFields().values())
        {		  
            Object value = this.getJSONSerializedValue(field.getName());
            if(value != null)
            {
                row.put(field.getName(), value);
            }
        }

        return row;
    }

    /**
     * Same as
     * {@link #toJSONTyped(DataShapeDefinition)}, except
     * that embedded infotables will not have their dataShape element included in their JSON representation.
     * 
     * @param td DataShapeDefinition to use for the conversion.
     * @return JSONObject containing the key value pairs from the {@code ValueCollection}.
     * @throws Exception
     */
    public JSONObject toJSONTypedLite(DataShapeDefinition td) throws Exception
    {    
        JSONObject row = JSONUtilities.createJSON();

        // Add the value collection JSON representation to the row array
        for(FieldDefinition field : td.getFields().values())
        {          
            Object value = this.getJSONSerializedValue(field.getName());
            if(field.getBaseType() == BaseTypes.INFOTABLE && value != null)
            {			
                ((JSONObject)value).remove("dataShape");
            }

            if(value != null)
            {
                row.put(field.getName(), value);
            }
        }

        return row;
    }
    
    /**
     * Generates JSONObject from the {@code ValueCollection} using the name value pairs.
     *
     * @return JSONObject containing the key value pairs from the  {@code ValueCollection}.
     * @throws Exception
     */
    public JSONObject toJSON() throws Exception
    {
        JSONObject row = JSONUtilities.createJSON();

        // Add the value collection JSON representation to the row array
        for(String fieldName : this.keySet())
        {		  
            Object value = this.getJSONSerializedValue(fieldName);
            if(value != null)
            {
                row.put(fieldName, value);
            }
        }

        return row;
    }

    /**
     * Determine whether or not a given key exists in the {@code ValueCollection}.
     * 
     * @param name the key in question.
     * @return flag indicating if the key exists in the {@code ValueCollection}.
     */
    public boolean has(String name)
    {
        return this.containsKey(name);
    }

    /**
     * Generates an info table with a single row (itself) whose datashape fields will be inferred from the {@code ValueCollection's} keys.
     * @return Reference to the generated InfoTable.
     */
    public InfoTable toInfoTable() {
        InfoTable dt = new InfoTable();
        for (String column : this.keySet()) {
            IPrimitiveType value = this.get(column);
            if (value != null) {
                dt.addField(new FieldDefinition(column, value.getBaseType()));
            }
        }

        dt.addRow(this);

        return dt;
    }
    
    public InfoTable toInfoTable(String name) {
        return toInfoTable();
    }

    public NamedValueCollection toNamedValueCollection()
    {
        NamedValueCollection namedValues = new NamedValueCollection();

        for (String key : this.keySet()) {
            namedValues.put(key, this.getValue(key));
        }

        return namedValues;
    }

    @Override
    public DifferenceCollection getDifferences(IDiffableObject other) {

        DifferenceCollection difference = new DifferenceCollection();

        if (other instanceof ValueCollection) {
            ValueCollection otherValues = (ValueCollection) other;

            difference.setName(ValueCollection.class.getSimpleName());

            for (Map.Entry<String, IPrimitiveType> entry : entrySet()) {
                IPrimitiveType thisValue = entry.getValue();

                // Check for available keys
                if (otherValues.containsKey(entry.getKey())) {
                    IPrimitiveType otherValue = otherValues.get(entry.getKey());

                    if (thisValue != null) {
                        if (otherValue != null) {
                            if (thisValue.compare(thisValue, otherValue) != 0) {
                                difference.add(new Difference(Difference.DiffType.CHANGE, this.getClass().getSimpleName(),
                                        new ChangeDifference(entry.getKey(), thisValue.getClass().getSimpleName(),
                                                thisValue.getStringValue(), otherValue.getStringValue())));
                            }
                        } else {
                            difference.add(new Difference(Difference.DiffType.CHANGE, this.getClass().getSimpleName(),
                                    new ChangeDifference(entry.getKey(), thisValue.getClass().getSimpleName(),
                                            thisValue.getStringValue(), otherValue)));
                        }
                    } else {
                        if (otherValue != null) {
                            difference.add(new Difference(Difference.DiffType.CHANGE, this.getClass().getSimpleName(),
                                    new ChangeDifference(entry.getKey(), otherValue.getClass().getSimpleName(),
                                            thisValue, otherValue.getStringValue())));
                        }
                    }
                } else {
                    if (thisValue != null) {
                        difference.add(new Difference(Difference.DiffType.REMOVE, this.getClass().getSimpleName(),
                                new NamedDifferenceObject(entry.getKey(), thisValue.getClass().getSimpleName(), thisValue)));
                    }
                }
            }

            // Find changes from other ValueCollection
            for (Map.Entry<String, IPrimitiveType> otherEntry : otherValues.entrySet()) {
                IPrimitiveType otherValue = otherEntry.getValue();

                if (otherValue != null && !this.containsKey(otherEntry.getKey())) {
                    difference.add(new Difference(Difference.DiffType.ADD,
                            this.getClass().getSimpleName(),
                            new NamedDifferenceObject(otherEntry.getKey(), otherValue.getClass().getSimpleName(), otherValue)));
                }
            }
        }

        return difference;
    }
}
