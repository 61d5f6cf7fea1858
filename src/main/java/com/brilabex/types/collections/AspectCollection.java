package com.brilabex.types.collections;

import com.fasterxml.jackson.core.JsonGenerator;
import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.common.utils.StringUtilities;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.constants.Aspects;
import com.brilabex.types.primitives.BooleanPrimitive;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.InfoTablePrimitive;
import com.brilabex.types.primitives.NumberPrimitive;
import com.brilabex.types.primitives.StringPrimitive;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Stores a set of aspects keyed by the aspect name
 *
 */
public final class AspectCollection extends ValueCollection
{
    /*
     * Private Members
     */
    private static final String NOT_OPERATOR = "!";

    public AspectCollection()
    {

    }

    /**
     * Gets the primitive for a given aspect. Returns the primitive associated with the aspect
     * It is up to the caller to validate the primitive type they receive
     */
    public IPrimitiveType getAspect(String sAspectName)
    {
    	// The caller must check the primitive's type; the typed getters below do that and fall
    	// back to a default instead.
    	return this.getPrimitive(sAspectName);
    }

    /**
     * Gets the default value aspect. Since default value type is not known up front, value is returned as a Primitive.
     */
    public IPrimitiveType getDefaultValueAspect()
    {
    	return (this.containsKey("defaultValue") ? this.get("defaultValue") : null);
    }

    /**
     * Gets a boolean aspect. Returns FALSE if aspect has not value or was not
     * found
     */
    public Boolean getBooleanAspect(String sAspectName)
    {
        // Set the default to false
        return getBooleanAspect(sAspectName ,false);

    }

    /**
     * Gets a boolean aspect. Returns passed in default value if aspect has not value or was not
     * found
     */
    public Boolean getBooleanAspect(String sAspectName, Boolean defaultVal)
    {
        var value = getAspect(sAspectName);

        // Any primitive other than BooleanPrimitive falls back to defaultVal rather than throwing,
        // even when an aspect of that name exists.
        if ( value != null && value instanceof BooleanPrimitive)
            return (Boolean)value.getValue();
        else
            return defaultVal;
    }

    /**
     * Gets an integer aspect. Returns null if aspect has not value or was not
     * found
     */
    public Integer getIntegerAspect(String sAspectName)
    {
        return getIntegerAspect(sAspectName,null);
    }

    /**
     * Gets a long aspect. Returns null if aspect has not value or was not
     * found
     */
    public Long getLongAspect(String sAspectName)
    {
        return getLongAspect(sAspectName,null);
    }

    /**
     * Gets an integer aspect. Returns passed in default value if aspect has not value or was not
     * found
     */
    public Integer getIntegerAspect(String sAspectName, Integer defaultVal)
    {
        var value = getAspect(sAspectName);

        // Narrows through Number.intValue, so a stored fraction is truncated, e.g. 3.9 becomes 3,
        // and values beyond int range wrap.
        if ( value != null && value instanceof NumberPrimitive)
            return ((Number)value.getValue()).intValue();
        else
            return defaultVal;
    }

    /**
     * Gets a long aspect. Returns passed in default value if aspect has not value or was not
     * found
     */
    public Long getLongAspect(String sAspectName, Long defaultVal)
    {
        var value = getAspect(sAspectName);

        // Narrows through Number.longValue, so a stored 3.9 comes back as 3.
        if ( value != null && value instanceof NumberPrimitive)
            return ((Number)value.getValue()).longValue();
        else
            return defaultVal;
    }

    /**
     * Gets an InfoTable aspect. Returns null if aspect has not value or was not
     * found
     */
    public InfoTable getInfoTableAspect(String sAspectName)
    {
        return getInfoTableAspect(sAspectName,null);
    }

    /**
     * Gets an InfoTable aspect. Returns passed in default value if aspect has not value or was not
     * found
     */
    public InfoTable getInfoTableAspect(String sAspectName, InfoTable defaultVal)
    {
        var value = getAspect(sAspectName);

        if ( value != null && value instanceof InfoTablePrimitive)
            return (InfoTable)value.getValue();
        else
            return defaultVal;
    }

    /**
     * Gets a double aspect. Returns null if aspect has not value or was not
     * found
     */
    public Double getDoubleAspect(String sAspectName)
    {
        return getDoubleAspect(sAspectName,null);
    }

    /**
     * Gets a double aspect. Returns passed in default value if aspect has not value or was not
     * found
     */
    public Double getDoubleAspect(String sAspectName, Double defaultVal)
    {
        var value = getAspect(sAspectName);

        if ( value != null && value instanceof NumberPrimitive)
            return (Double)value.getValue();
        else
            return defaultVal;
    }

    /**
     * Determines if the container has an aspect.
     */
    public boolean hasAspect(String sAspectName)
    {
        return containsKey(sAspectName);
    }

    /**
     * Gets a string aspect. Returns null if aspect has not value or was not
     * found
     */
    public String getStringAspect(String sAspectName)
    {
        return getStringAspect(sAspectName, null);
    }

    /**
     * Gets a string aspect. Returns passed in default value if aspect has not value or was not
     * found
     */
    public String getStringAspect(String sAspectName, String defaultVal)
    {
        var value = getAspect(sAspectName);

        if ( value != null && value instanceof StringPrimitive)
            return (String)value.getValue();
        else
            return defaultVal;
    }

    public void setIntegerAspect(String sAspectName, Integer a) {
        this.put(sAspectName,  new NumberPrimitive(a));
    }

    public void setDoubleAspect(String sAspectName, Double a) {
        this.put(sAspectName,  new NumberPrimitive(a));
    }

    public void setStringAspect(String sAspectName, String a) {
        this.put(sAspectName,  new StringPrimitive(a));
    }

    public void setBooleanAspect(String sAspectName, Boolean a) {
        this.put(sAspectName,  new BooleanPrimitive(a));
    }

    /**
     * Type-specific aspects are converted to the caller's baseType; every other aspect uses the
     * type Aspects registers for its name. Conversion failures propagate unchanged.
     */
    public static AspectCollection fromJSON(JSONObject jsonAspects, BaseTypes baseType) throws Exception
    {
        AspectCollection aspects = new AspectCollection();

        Iterator<String> iAspects = jsonAspects.keys();

        while(iAspects.hasNext()){
            String aspect = iAspects.next();

            if (Aspects.isTypeSpecific(aspect))
                aspects.put(aspect, BaseTypes.ConvertToPrimitive(jsonAspects.get(aspect),baseType));
            else
                aspects.put(aspect, BaseTypes.ConvertToPrimitive(jsonAspects.get(aspect),Aspects.getAspectType(aspect)));
        }

        return aspects;
    }

    /**
     * Deserialize an AspectCollection from a string
     * @param sAspects The string representation of the AspectToValue map
     */
    public static AspectCollection fromString(String sAspects) throws Exception
    {
        // Reads the name:value;name:value form that toString writes. A null or empty string gives
        // an empty collection.
        AspectCollection aspects = new AspectCollection();

        // It is ok if the incoming string is empty
        if(StringUtilities.isNonEmpty(sAspects))
        {
            // Every ';' ends an entry, so a value can never contain one.
            String[] sAspectArray = sAspects.split(";");
            for(String sAspect : sAspectArray)
            {
                try
                {
                    // The limit of 2 keeps later colons in the value, e.g. "x:a:b" gives name "x"
                    // and value "a:b".
                    String[] aspectParts = sAspect.trim().split(":",2);

                    if(aspectParts.length > 0)
                    {
                    	String sAspectName = aspectParts[0].trim();
                    	IPrimitiveType aspectValue;

                        //Just add the name
                        if(aspectParts.length == 1) {
                        	// A name with no ':' is stored as BooleanPrimitive true, whatever type
                        	// the aspect normally has.
                        	aspectValue = new BooleanPrimitive(true);
                        }
                        else {
                        	// No base type is passed here, so type-specific aspects are converted
                        	// with the type Aspects registers for the name.
                        	aspectValue = BaseTypes.ConvertToPrimitive(aspectParts[1].trim(), Aspects.getAspectType(sAspectName));
                        }

                        aspects.put(sAspectName, aspectValue);
                    }
                    else
                    {
                        continue;
                    }
                }
                catch(Exception ex)
                {
                    // Reports the failing entry; the original exception is not attached.
                    throw new Exception("Error parsing aspect : " + sAspect);
                }
            }
        }
        return aspects;
    }

    /**
     * Same entry syntax as fromString, one entry per element, but type-specific aspects use
     * baseType. A null element fails as "Error parsing aspect : null".
     */
    public static AspectCollection fromArray(String[] sAspectArray, BaseTypes baseType) throws Exception
    {
        AspectCollection aspects = new AspectCollection();

            for(String sAspect : sAspectArray)
            {
                try
                {
                    String[] aspectParts = sAspect.trim().split(":",2);

                    if(aspectParts.length > 0)
                    {
                    	String sAspectName = aspectParts[0].trim();
                    	IPrimitiveType aspectValue;

                        //Just add the name
                        if(aspectParts.length == 1)
                        {
                            // A bare name gets baseType's default or an empty string, not the true
                            // flag that fromString gives it.
                            if (Aspects.isTypeSpecific(sAspectName))
                                aspectValue = BaseTypes.GetDefault(baseType);
                            else
                                aspectValue = new StringPrimitive("");
                        }
                        else
                        {
                            if (Aspects.isTypeSpecific(sAspectName))
                                aspectValue = BaseTypes.ConvertToPrimitive(aspectParts[1].trim(), baseType);
                            else
                                aspectValue = BaseTypes.ConvertToPrimitive(aspectParts[1].trim(), Aspects.getAspectType(sAspectName));

                        }


                        aspects.put(sAspectName, aspectValue);
                    }
                    else
                    {
                        continue;
                    }
                }
                catch(Exception ex)
                {
                    throw new Exception("Error parsing aspect : " + sAspect);
                }
            }

        return aspects;
    }

    public void writeToGenerator(JsonGenerator generator) throws Exception
    {
    	generator.writeFieldName("aspects");
    	generator.writeStartObject();
    	// Writes a field name first, so the caller must already have a JSON object open.
    	for(String sAspectName : this.keySet())
    	{
    		generator.writeFieldName(sAspectName);
    		IPrimitiveType aspectValue = getPrimitive(sAspectName);
    		aspectValue.writeToGenerator(generator);
    	}
    	generator.writeEndObject();
    }

    /**
     * Serializes the aspects into a JSON object keyed by aspect name.
     * @return The aspects serialized into a JSON Object.
     */
    @Override
    public JSONObject toJSON() throws Exception
    {
    	var jsonAspects = JSONUtilities.createJSON();

    	for(String sAspectName : this.keySet())
    	{
    		jsonAspects.put(sAspectName, this.getJSONSerializedValue(sAspectName));
    	}

    	return jsonAspects;
    }

    /**
     * Serializes the map into a single string where the AspectName is the key
     * and the String representation of the value is the value associated with
     * the key. The syntax returned is name1:value1;name2:value2.
     * @return The string representation of the aspects
     */
    @Override
    public String toString()
    {
        StringBuilder sbAspects = new StringBuilder();
        boolean bFirst = true;
        // Order follows keySet iteration. A value containing ';' splits into extra entries when
        // read back by fromString.
        for(String aspectName : this.keySet())
        {
            if(!bFirst)
            {
                sbAspects.append(";");
            }
            else
            {
                bFirst = false;
            }
            sbAspects.append(aspectName);
            sbAspects.append(":");
            sbAspects.append(this.get(aspectName).getStringValue());
        }
        return sbAspects.toString();
    }

    /**
     * Retrieves the value of the aspect from the named object.
     * @param sAspectName The name of the aspect to retrieve
     * @param alternativeType A basetype used to determine which aspect type this is.
     * @return The value of the aspect
     */
    public Object getValue(String sAspectName, BaseTypes alternativeType)
    {
        // Aspects not listed in ALL_ASPECTS, and defaultValue, whose type follows the field, use
        // alternativeType. If that is null too, the switch throws NullPointerException.
        BaseTypes valueBaseType = Aspects.ALL_ASPECTS.get(sAspectName);

        if (valueBaseType == null || sAspectName.equals("defaultValue"))
            valueBaseType = alternativeType;

    	Object value;

        switch(valueBaseType) {
            case BOOLEAN:
                value = getBooleanAspect(sAspectName);
                break;
            case NUMBER:
                value = getDoubleAspect(sAspectName);
                break;
            case INTEGER:
                value = getIntegerAspect(sAspectName);
                break;
            case LONG:
                value = getLongAspect(sAspectName);
                break;
            // Every other base type is read as a string, so a non-string primitive stored there
            // yields null.
            default: value = this.getStringAspect(sAspectName);
        }

    	return value;
    }

    @Override
    public AspectCollection clone()
    {
    	// Each primitive is cloned on its own, so the copy shares no value objects with this
    	// collection.
    	AspectCollection aspects = new AspectCollection();
        for(String col : this.keySet())
        {
        	aspects.put(col, this.get(col).clone() );
        }
        return aspects;
    }

    /**
     * Check to see if this aspect collection contains the passed in aspect collection as a subset.
     */
    public boolean matches(AspectCollection aspectsToCompare) {
        // A null or empty filter matches everything.
        if (aspectsToCompare == null)
            return true;

        if (aspectsToCompare.size() == 0) {
            return true;
        }

        // Each filter value is a ';'-separated list of alternatives. An aspect matches if any
        // alternative matches, and every aspect must match. A '!' prefix matches when the stored
        // value differs, so "a;!b" matches a value equal to a or not equal to b.
        for (String aspectName : aspectsToCompare.keySet()) {
            String[] comparisonValues = aspectsToCompare.get(aspectName).getStringValue().split(";");

            boolean bFoundMatch = false;

            for (String valueToCompare : comparisonValues) {
                if (valueToCompare.startsWith(NOT_OPERATOR)) {
                    IPrimitiveType comparisonValue = new StringPrimitive(valueToCompare.substring(1));
                    try {
                        // If the aspect is missing, getValue returns null and toString throws. The
                        // catch then leaves this alternative unmatched.
                        if (comparisonValue.compareTo(getValue(aspectName, comparisonValue.getBaseType()).toString()) != 0)
                            bFoundMatch = true;
                    }
                    catch(Exception e){
                    }
                } else {
                    IPrimitiveType comparisonValue = new StringPrimitive(valueToCompare);
                    try{
                        if(comparisonValue.compareTo(getValue(aspectName, comparisonValue.getBaseType()).toString())==0)
                            bFoundMatch =  true;
                    }
                    catch(Exception e){
                    }
                }
            }
            if(!bFoundMatch)
                return false;
        }

        return true;
    }
}
