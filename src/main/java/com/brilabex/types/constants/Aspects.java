/*
 * Defines the aspect names as string constants and fills static tables that map each name to the
 * BaseTypes value its setting must have. The static block runs once at class load and fills every
 * table before any method can read them. ALL_ASPECTS holds one type per aspect and is what
 * getAspectType reads. ASPECTS_BY_BASETYPE holds aspects per property base type, and the
 * per-object tables hold them per kind of definition. Qualified names join parts with the
 * delimiter, and splitQualifiedName breaks them apart again.
 */
package com.brilabex.types.constants;

import com.brilabex.types.BaseTypes;

import java.util.HashMap;

/**
 * This class defines the set of Aspect names supported by BrilaBex and their allowed base types
 */
public final class Aspects {
    //  Aspect Names
    public static final String ASPECT_ISDATATABLEENTRY = "isDataTableEntry";
    public static final String ASPECT_ISSTREAMENTRY = "isStreamEntry";
    public static final String ASPECT_ISCONTENTCRAWLERENTRY = "isContentCrawlerEntry";
    public static final String ASPECT_ISENTITYDATASHAPE = "isEntityDataShape";
    public static final String ASPECT_LOCALDATASHAPE = "localDataShape";
    public static final String ASPECT_DATASHAPE = "dataShape";
    public static final String ASPECT_ISSYSTEMOBJECT = "isSystemObject";
    public static final String ASPECT_ISTHEMEOBJECT = "isThemeObject";
    public static final String ASPECT_ISEDITABLESYSTEMOBJECT = "isEditableSystemObject";
    public static final String ASPECT_ISEDITABLEEXTENSIONOBJECT = "isEditableExtensionObject";
    public static final String ASPECT_THINGTEMPLATE = "thingTemplate";
    public static final String ASPECT_THINGSHAPE = "thingShape";
    public static final String ASPECT_MASHUPTYPE = "mashupType";
    public static final String ASPECT_TAGTYPE = "tagType";
    public static final String ASPECT_EXPRESSION = "expression";
    public static final String ASPECT_ISEXTENSION = "isExtension";
    /**
     * This constant and the delimiter below are not aspect names, and none of the tables below
     * contain them.
     */
    public static final String ASPECT_PREFIX = "aspect";
    /**
     * The delimiter is the regex metacharacter "." when passed to String.split, so
     * splitQualifiedName escapes it before splitting.
     */
    public static final String ASPECT_DELIMITER = ".";
    public static final String ASPECT_DATACHANGETYPE = "dataChangeType";
    public static final String ASPECT_MINIMUMVALUE = "minimumValue";
    public static final String ASPECT_MAXIMUMVALUE = "maximumValue";
    public static final String ASPECT_PATTERN = "pattern";
    public static final String ASPECT_SELECTOPTIONS = "selectOptions";
    public static final String ASPECT_DEFAULTVALUE = "defaultValue";
    public static final String ASPECT_CACHETIME = "cacheTime";
    public static final String ASPECT_ISPERSISTENT = "isPersistent";
    public static final String ASPECT_ISLOGGED = "isLogged";

    public static final String ASPECT_ISBUILTIN = "isBuiltIn";
    public static final String ASPECT_ISPRIMARYKEY = "isPrimaryKey";

    public static final String ASPECT_ISREQUIRED = "isRequired";
    public static final String ASPECT_ISEDITABLE = "isEditable";

    public static final String ASPECT_DATACHANGETHRESHOLD = "dataChangeThreshold";

    public static final String ASPECT_ISREADONLY = "isReadOnly";
    public static final String ASPECT_ISPRIVATE = "isPrivate";
    public static final String ASPECT_ISFOLDED = "isFolded";
    public static final String ASPECT_ISNULLABLE = "isNullable";
    public static final String ASPECT_ISDELETED = "isDeleted";

    public static final String ASPECT_ISSYSTEMSHAPE = "isSystemShape";
    public static final String ASPECT_ISASYNC = "isAsync";
    public static final String ASPECT_ISADMIN = "isAdmin";
    public static final String ASPECT_ISREMOTE = "isRemote";

    public static final String ASPECT_UNITS = "units";
    public static final String ASPECT_TOOLTIP = "tooltip";
    /**
     * The static block puts "enabled" in no table, so getAspectType returns STRING for it through
     * its fallback.
     */
    public static final String ASPECT_ENABLED = "enabled";
    public static final String ASPECT_FRIENDLYNAME = "friendlyName";

    // Tables of Aspects with their expected types
    public static HashMap<String, BaseTypes> ALL_ASPECTS
            = new HashMap<String, BaseTypes>();

    // Tables holding Aspects applicable to specific objects
    public static HashMap<String, BaseTypes> FIELD_DEFINITION_ASPECTS
            = new HashMap<String, BaseTypes>();
    /**
     * Each per-object table lists the aspects a kind of definition may carry, whatever its base
     * type. One aspect can appear in several tables: isEditable is in the property, service and
     * event tables, and isAsync is in the service and subscription tables.
     */
    public static HashMap<String, BaseTypes> PARAMETER_DEFINITION_ASPECTS
            = new HashMap<String, BaseTypes>();
    public static HashMap<String, BaseTypes> PROPERTY_DEFINITION_ASPECTS
            = new HashMap<String, BaseTypes>();
    public static HashMap<String, BaseTypes> SERVICE_DEFINITION_ASPECTS
            = new HashMap<String, BaseTypes>();
    public static HashMap<String, BaseTypes> SUBSCRIPTION_ASPECTS
            = new HashMap<String, BaseTypes>();
    public static HashMap<String, BaseTypes> EVENT_DEFINITION_ASPECTS
            = new HashMap<String, BaseTypes>();
    /**
     * This table holds the flags set on whole entities rather than on their members, such as the
     * system, theme and extension markers and isSystemShape.
     */
    public static HashMap<String, BaseTypes> ROOT_ENTITY_ASPECTS
            = new HashMap<String, BaseTypes>();

    // Table of Aspects by BaseType they apply to
    public static HashMap<BaseTypes, HashMap<String, BaseTypes>> ASPECTS_BY_BASETYPE
            = new HashMap<BaseTypes, HashMap<String, BaseTypes>>();

    // Populate the Aspects tables with their allowed types
    static {
        // An empty map is created for every BaseTypes constant first, so every
        // ASPECTS_BY_BASETYPE.get(...) call below and from callers returns a map rather than null.
        // Without this loop the get(...).put chains below would throw a NullPointerException. Base
        // types that get no entries keep an empty map.
        for (BaseTypes baseType : BaseTypes.values()) {
            ASPECTS_BY_BASETYPE.put(baseType, new HashMap<String, BaseTypes>());
        }

        // Each name has exactly one type here even when the per-base-type tables disagree. For
        // example, minimumValue is NUMBER here but INTEGER under INTEGER and LONG under LONG. A
        // caller that needs the type matching a property's base type must read ASPECTS_BY_BASETYPE
        // instead.
        ALL_ASPECTS.put(ASPECT_DATASHAPE, BaseTypes.DATASHAPENAME);
        ALL_ASPECTS.put(ASPECT_LOCALDATASHAPE, BaseTypes.STRING);
        ALL_ASPECTS.put(ASPECT_THINGSHAPE, BaseTypes.THINGSHAPENAME);
        ALL_ASPECTS.put(ASPECT_THINGTEMPLATE, BaseTypes.THINGTEMPLATENAME);
        ALL_ASPECTS.put(ASPECT_MASHUPTYPE, BaseTypes.STRING);
        ALL_ASPECTS.put(ASPECT_TAGTYPE, BaseTypes.STRING);
        ALL_ASPECTS.put(ASPECT_MINIMUMVALUE, BaseTypes.NUMBER);
        ALL_ASPECTS.put(ASPECT_MAXIMUMVALUE, BaseTypes.NUMBER);
        // The default value is recorded as STRING in every table, whatever the base type of the
        // definition that owns it.
        ALL_ASPECTS.put(ASPECT_DEFAULTVALUE, BaseTypes.STRING);
        ALL_ASPECTS.put(ASPECT_UNITS, BaseTypes.STRING);
        ALL_ASPECTS.put(ASPECT_CACHETIME, BaseTypes.NUMBER);
        ALL_ASPECTS.put(ASPECT_PATTERN, BaseTypes.STRING);
        ALL_ASPECTS.put(ASPECT_SELECTOPTIONS, BaseTypes.STRING);
        ALL_ASPECTS.put(ASPECT_EXPRESSION, BaseTypes.STRING);
        ALL_ASPECTS.put(ASPECT_DATACHANGETYPE, BaseTypes.STRING);
        ALL_ASPECTS.put(ASPECT_DATACHANGETHRESHOLD, BaseTypes.NUMBER);


        ALL_ASPECTS.put(ASPECT_ISPRIMARYKEY, BaseTypes.BOOLEAN);
        ALL_ASPECTS.put(ASPECT_ISPERSISTENT, BaseTypes.BOOLEAN);
        ALL_ASPECTS.put(ASPECT_ISLOGGED, BaseTypes.BOOLEAN);
        ALL_ASPECTS.put(ASPECT_ISBUILTIN, BaseTypes.BOOLEAN);
        ALL_ASPECTS.put(ASPECT_ISREADONLY, BaseTypes.BOOLEAN);

        ALL_ASPECTS.put(ASPECT_ISREQUIRED, BaseTypes.BOOLEAN);
        ALL_ASPECTS.put(ASPECT_ISPRIVATE, BaseTypes.BOOLEAN);
        ALL_ASPECTS.put(ASPECT_ISSYSTEMOBJECT, BaseTypes.BOOLEAN);
        ALL_ASPECTS.put(ASPECT_ISEDITABLESYSTEMOBJECT, BaseTypes.BOOLEAN);
        ALL_ASPECTS.put(ASPECT_ISEDITABLEEXTENSIONOBJECT, BaseTypes.BOOLEAN);
        ALL_ASPECTS.put(ASPECT_ISTHEMEOBJECT, BaseTypes.BOOLEAN);
        ALL_ASPECTS.put(ASPECT_ISEXTENSION, BaseTypes.BOOLEAN);
        ALL_ASPECTS.put(ASPECT_ISENTITYDATASHAPE, BaseTypes.BOOLEAN);
        ALL_ASPECTS.put(ASPECT_ISSTREAMENTRY, BaseTypes.BOOLEAN);
        ALL_ASPECTS.put(ASPECT_ISDATATABLEENTRY, BaseTypes.BOOLEAN);
        ALL_ASPECTS.put(ASPECT_ISCONTENTCRAWLERENTRY, BaseTypes.BOOLEAN);

        ALL_ASPECTS.put(ASPECT_ISEDITABLE, BaseTypes.BOOLEAN);

        ALL_ASPECTS.put(ASPECT_ISNULLABLE, BaseTypes.BOOLEAN);
        ALL_ASPECTS.put(ASPECT_ISDELETED, BaseTypes.BOOLEAN);

        ALL_ASPECTS.put(ASPECT_ISSYSTEMSHAPE, BaseTypes.BOOLEAN);

        ALL_ASPECTS.put(ASPECT_ISASYNC, BaseTypes.BOOLEAN);
        ALL_ASPECTS.put(ASPECT_ISADMIN, BaseTypes.BOOLEAN);
        ALL_ASPECTS.put(ASPECT_ISREMOTE, BaseTypes.BOOLEAN);
        ALL_ASPECTS.put(ASPECT_ISFOLDED, BaseTypes.BOOLEAN);

        ALL_ASPECTS.put(ASPECT_TOOLTIP, BaseTypes.STRING);

        ALL_ASPECTS.put(ASPECT_FRIENDLYNAME, BaseTypes.STRING);

        // Only INFOTABLE gets the data shape aspects and the stream, data table and content
        // crawler entry flags.
        ASPECTS_BY_BASETYPE.get(BaseTypes.INFOTABLE).put(ASPECT_DATASHAPE, BaseTypes.DATASHAPENAME);
        ASPECTS_BY_BASETYPE.get(BaseTypes.INFOTABLE).put(ASPECT_LOCALDATASHAPE, BaseTypes.STRING);
        ASPECTS_BY_BASETYPE.get(BaseTypes.INFOTABLE).put(ASPECT_ISENTITYDATASHAPE, BaseTypes.BOOLEAN);
        ASPECTS_BY_BASETYPE.get(BaseTypes.INFOTABLE).put(ASPECT_ISSTREAMENTRY, BaseTypes.BOOLEAN);
        ASPECTS_BY_BASETYPE.get(BaseTypes.INFOTABLE).put(ASPECT_ISDATATABLEENTRY, BaseTypes.BOOLEAN);
        ASPECTS_BY_BASETYPE.get(BaseTypes.INFOTABLE).put(ASPECT_ISCONTENTCRAWLERENTRY, BaseTypes.BOOLEAN);

        // A THINGNAME value may name the shape and template that the referenced thing must
        // implement.
        ASPECTS_BY_BASETYPE.get(BaseTypes.THINGNAME).put(ASPECT_THINGSHAPE, BaseTypes.THINGSHAPENAME);
        ASPECTS_BY_BASETYPE.get(BaseTypes.THINGNAME).put(ASPECT_THINGTEMPLATE, BaseTypes.THINGTEMPLATENAME);
        
        // NUMBER, INTEGER and LONG share the same four aspect names. The minimum and maximum take
        // the owning base type, so their type differs among the three blocks.
        ASPECTS_BY_BASETYPE.get(BaseTypes.NUMBER).put(ASPECT_MINIMUMVALUE, BaseTypes.NUMBER);
        ASPECTS_BY_BASETYPE.get(BaseTypes.NUMBER).put(ASPECT_MAXIMUMVALUE, BaseTypes.NUMBER);
        ASPECTS_BY_BASETYPE.get(BaseTypes.NUMBER).put(ASPECT_DEFAULTVALUE, BaseTypes.STRING);
        ASPECTS_BY_BASETYPE.get(BaseTypes.NUMBER).put(ASPECT_UNITS, BaseTypes.STRING);

        ASPECTS_BY_BASETYPE.get(BaseTypes.INTEGER).put(ASPECT_MINIMUMVALUE, BaseTypes.INTEGER);
        ASPECTS_BY_BASETYPE.get(BaseTypes.INTEGER).put(ASPECT_MAXIMUMVALUE, BaseTypes.INTEGER);
        ASPECTS_BY_BASETYPE.get(BaseTypes.INTEGER).put(ASPECT_DEFAULTVALUE, BaseTypes.STRING);
        ASPECTS_BY_BASETYPE.get(BaseTypes.INTEGER).put(ASPECT_UNITS, BaseTypes.STRING);

        ASPECTS_BY_BASETYPE.get(BaseTypes.LONG).put(ASPECT_MINIMUMVALUE, BaseTypes.LONG);
        ASPECTS_BY_BASETYPE.get(BaseTypes.LONG).put(ASPECT_MAXIMUMVALUE, BaseTypes.LONG);
        ASPECTS_BY_BASETYPE.get(BaseTypes.LONG).put(ASPECT_DEFAULTVALUE, BaseTypes.STRING);
        ASPECTS_BY_BASETYPE.get(BaseTypes.LONG).put(ASPECT_UNITS, BaseTypes.STRING);

        // STRING is the only base type given pattern and selectOptions. Both are plain strings,
        // whatever they contain.
        ASPECTS_BY_BASETYPE.get(BaseTypes.STRING).put(ASPECT_PATTERN, BaseTypes.STRING);
        ASPECTS_BY_BASETYPE.get(BaseTypes.STRING).put(ASPECT_SELECTOPTIONS, BaseTypes.STRING);

        // A field definition accepts only these five aspects, which include isPrimaryKey and
        // isNullable.
        FIELD_DEFINITION_ASPECTS.put(ASPECT_ISPRIMARYKEY, BaseTypes.BOOLEAN);
        FIELD_DEFINITION_ASPECTS.put(ASPECT_ISNULLABLE, BaseTypes.BOOLEAN);
        FIELD_DEFINITION_ASPECTS.put(ASPECT_ISDELETED, BaseTypes.BOOLEAN);
        FIELD_DEFINITION_ASPECTS.put(ASPECT_TOOLTIP, BaseTypes.STRING);
        FIELD_DEFINITION_ASPECTS.put(ASPECT_FRIENDLYNAME, BaseTypes.STRING);

        // Parameters accept isRequired only.
        PARAMETER_DEFINITION_ASPECTS.put(ASPECT_ISREQUIRED, BaseTypes.BOOLEAN);

        // Property definitions carry the change-detection, caching, persistence and logging
        // aspects. Their thresholds and cache time are NUMBER.
        PROPERTY_DEFINITION_ASPECTS.put(ASPECT_DATACHANGETYPE, BaseTypes.STRING);
        PROPERTY_DEFINITION_ASPECTS.put(ASPECT_DATACHANGETHRESHOLD, BaseTypes.NUMBER);
        PROPERTY_DEFINITION_ASPECTS.put(ASPECT_CACHETIME, BaseTypes.NUMBER);
        PROPERTY_DEFINITION_ASPECTS.put(ASPECT_ISPERSISTENT, BaseTypes.BOOLEAN);
        PROPERTY_DEFINITION_ASPECTS.put(ASPECT_ISLOGGED, BaseTypes.BOOLEAN);
        PROPERTY_DEFINITION_ASPECTS.put(ASPECT_ISBUILTIN, BaseTypes.BOOLEAN);
        PROPERTY_DEFINITION_ASPECTS.put(ASPECT_ISREADONLY, BaseTypes.BOOLEAN);
        PROPERTY_DEFINITION_ASPECTS.put(ASPECT_ISEDITABLE, BaseTypes.BOOLEAN);

        ROOT_ENTITY_ASPECTS.put(ASPECT_ISSYSTEMOBJECT, BaseTypes.BOOLEAN);
        ROOT_ENTITY_ASPECTS.put(ASPECT_ISEDITABLESYSTEMOBJECT, BaseTypes.BOOLEAN);
        ROOT_ENTITY_ASPECTS.put(ASPECT_ISEDITABLEEXTENSIONOBJECT, BaseTypes.BOOLEAN);
        ROOT_ENTITY_ASPECTS.put(ASPECT_ISTHEMEOBJECT, BaseTypes.BOOLEAN);
        ROOT_ENTITY_ASPECTS.put(ASPECT_ISEXTENSION, BaseTypes.BOOLEAN);
        ROOT_ENTITY_ASPECTS.put(ASPECT_ISSYSTEMSHAPE, BaseTypes.BOOLEAN);

        SERVICE_DEFINITION_ASPECTS.put(ASPECT_ISEDITABLE, BaseTypes.BOOLEAN);
        SERVICE_DEFINITION_ASPECTS.put(ASPECT_ISASYNC, BaseTypes.BOOLEAN);
        SERVICE_DEFINITION_ASPECTS.put(ASPECT_ISADMIN, BaseTypes.BOOLEAN);
        SERVICE_DEFINITION_ASPECTS.put(ASPECT_ISREMOTE, BaseTypes.BOOLEAN);

        SUBSCRIPTION_ASPECTS.put(ASPECT_ISASYNC, BaseTypes.BOOLEAN);

        EVENT_DEFINITION_ASPECTS.put(ASPECT_ISEDITABLE, BaseTypes.BOOLEAN);
    }

    // Not instantiable
    private Aspects() {

    }

    /**
     * @param qualifiedName An Aspect string, closest containing object name and delimited
     * @return String[] containing the parts of the name split at the delimiter
     */
    public static String[] splitQualifiedName(String qualifiedName) {
        // String.split takes a regex, so the delimiter is prefixed with a backslash to match a
        // literal dot. For example, "Pump1.temp.units" gives ["Pump1", "temp", "units"]. Trailing
        // empty parts are dropped, a part that itself contains a dot splits into extra elements,
        // and a null argument throws a NullPointerException.
        return qualifiedName.split("\\" + ASPECT_DELIMITER);
    }

    /**
     * get base type of aspect given aspect name, STRING if the aspect is unknown
     */
    public static BaseTypes getAspectType(String aspectName) {
        // HashMap.get returns null for an unknown name and also for a null name, and both cases
        // fall through to STRING. For example, "cacheTime" gives NUMBER, while "enabled" or any
        // misspelt name gives STRING.
        BaseTypes type = ALL_ASPECTS.get(aspectName);
        if (type == null)
            type = BaseTypes.STRING;
        return type;
    }

    /**
     * Returns true only for the three aspects whose meaning depends on the base type of the
     * definition that owns them. The comparison calls equals on the argument, so a null name
     * throws a NullPointerException.
     */
    public static boolean isTypeSpecific(String aspectName) {
        return aspectName.equals(ASPECT_DEFAULTVALUE) || aspectName.equals(ASPECT_MINIMUMVALUE) || aspectName.equals(ASPECT_MAXIMUMVALUE);
    }

    /**
     * Builds objectName, the delimiter and aspectName in that order. For example, ("Pump1",
     * "units") gives "Pump1.units". A null objectName throws in the StringBuilder constructor,
     * while a null aspectName is appended as the text "null".
     */
    public static String createQualifiedName(String objectName, String aspectName) {
        StringBuilder sbName = new StringBuilder(objectName);
        sbName.append(ASPECT_DELIMITER);
        sbName.append(aspectName);
        return sbName.toString();
    }

    /**
     * Builds a three-part name such as ("Thing", "Pump1", "units") giving "Thing.Pump1.units".
     * splitQualifiedName returns exactly three parts for it only when none of the inputs contains
     * a dot.
     */
    public static String createQualifiedName(String objectType, String objectName, String aspectName) {
        StringBuilder sbName = new StringBuilder(objectType);
        sbName.append(ASPECT_DELIMITER);
        sbName.append(objectName);
        sbName.append(ASPECT_DELIMITER);
        sbName.append(aspectName);
        return sbName.toString();
    }
}
