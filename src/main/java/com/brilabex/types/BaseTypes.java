/*
 * Catalogues the platform's value types as enum constants, each pairing a one-byte code with a
 * display name, and routes work on values to the matching primitive class. Lookup goes by code or
 * by case-insensitive display name, and several static lists give the constant names allowed in
 * property, field, parameter and result definitions. Conversion from plain objects, XML elements
 * and binary data is one switch per source that dispatches on the target type to a primitive's
 * convertFromObject, convertFromXML or readFromStream, with TEXT and the name types falling to
 * StringPrimitive. Binary form is the type code byte followed by the primitive's own encoding, so
 * the writers and readers here must keep that order. Further helpers map types to JDBC and SQL
 * names, default values, truthiness and search support.
 */
package com.brilabex.types;

import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.FastByteArrayInputStream;
import com.brilabex.common.utils.FastByteArrayOutputStream;
import com.brilabex.common.utils.StringUtilities;
import com.brilabex.types.primitives.BlobPrimitive;
import com.brilabex.types.primitives.BooleanPrimitive;
import com.brilabex.types.primitives.DatetimePrimitive;
import com.brilabex.types.primitives.GUIDPrimitive;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.ImagePrimitive;
import com.brilabex.types.primitives.InfoTablePrimitive;
import com.brilabex.types.primitives.IntegerPrimitive;
import com.brilabex.types.primitives.JSONPrimitive;
import com.brilabex.types.primitives.LocationPrimitive;
import com.brilabex.types.primitives.LongPrimitive;
import com.brilabex.types.primitives.NumberPrimitive;
import com.brilabex.types.primitives.PasswordPrimitive;
import com.brilabex.types.primitives.StringPrimitive;
import com.brilabex.types.primitives.TagCollectionPrimitive;
import com.brilabex.types.primitives.TimespanPrimitive;
import com.brilabex.types.primitives.VariantPrimitive;
import com.brilabex.types.primitives.XMLPrimitive;

import java.util.ArrayList;
import java.util.Arrays;

import org.w3c.dom.Element;

/**
 * Each constant's code is the single byte written ahead of a value in the binary form and looked
 * up again by fromCode, so a code must stay unique and unchanged once values have been stored; the
 * display name is what fromFriendlyName matches and what the alert and value stream helpers
 * return.
 */
public enum BaseTypes {

	//Null Type for Method Without Return Value
	NOTHING((byte) -1,"Nothing"), 

	//Names
	STRING((byte) 0,"String"),
	NUMBER((byte) 1,"Number"),
	BOOLEAN((byte) 2,"Boolean"),
	DATETIME((byte) 3,"DateTime"),
	TIMESPAN((byte) 4,"Timespan"), 
	INFOTABLE((byte) 5,"InfoTable"),
	LOCATION((byte) 6,"Location"),
	XML((byte) 7,"XML"),
	JSON((byte) 8,"JSON"),
	QUERY((byte) 9,"Query"),
	IMAGE((byte) 10,"Image"),
	HYPERLINK((byte) 11,"Hyperlink"),
	IMAGELINK((byte) 12,"ImageLink"),
	PASSWORD((byte) 13,"Password"),
	HTML((byte) 14,"HTML"),
	TEXT((byte) 15,"Text"),
	TAGS((byte) 16,"Tags"),
	SCHEDULE((byte) 17,"Schedule"), 
	VARIANT((byte) 18,"Variant"),
	GUID((byte) 20,"GUID"),
	BLOB((byte) 21,"BLOB"),
	INTEGER((byte) 22,"Integer"),
	LONG((byte) 23,"Long"),
	
	//VALUE TYPES
	PROPERTYNAME((byte) 50,"PropertyName"),
	SERVICENAME((byte) 51,"ServiceName"),
	EVENTNAME((byte) 52,"EventName"),

	//Custom Types In String
	THINGNAME((byte) 100,"ThingName"),
	THINGSHAPENAME((byte) 101,"ThingShapeName"),
	THINGTEMPLATENAME((byte) 102,"ThingTemplateName"),
	DATASHAPENAME((byte) 104,"DataShapeName"),
	MASHUPNAME((byte) 105,"MashupName"),
	MENUNAME((byte) 106,"MenuName"),
	BASETYPENAME((byte) 107,"BaseTypeName"),
	USERNAME((byte) 108,"UserName"),
	GROUPNAME((byte) 109,"GroupName"),
	CATEGORYNAME((byte) 110,"CategoryName"),
	STATEDEFINITIONNAME((byte) 111,"StateDefinitionName"),
	STYLEDEFINITIONNAME((byte) 112,"StyleDefinitionName"),
	MODELTAGVOCABULARYNAME((byte) 113,"ModelTagVocabularyName"),
	DATATAGVOCABULARYNAME((byte) 114,"DataTagVocabularyName"),
	NETWORKNAME((byte) 115,"NetworkName"),
	MEDIAENTITYNAME((byte) 116,"MediaEntityName"),
	APPLICATIONKEYNAME((byte) 117,"ApplicationKeyName"),
	LOCALIZATIONTABLENAME((byte) 118,"LocalizationTableName"),
	ORGANIZATIONNAME((byte) 119, "OrganizationName"),
	DASHBOARDNAME((byte) 120, "DashboardName"),
	PERSISTENCEPROVIDERPACKAGENAME((byte) 121, "PersistenceProviderPackageName"),
	PERSISTENCEPROVIDERNAME((byte) 122, "PersistenceProviderName");

	//Conversion Exception Constant
	private static final String CONVERSION_EXCEPTION = "Unable To Convert From ";

	/**
	 * Both fields are set once by the constructor for every constant and never written again in
	 * this enum, so these initial values are never seen through the accessors.
	 */
	private byte _code = -1;
	private String _friendlyName = "NONE";

	private BaseTypes(byte code, String friendlyName) {
		_code = code;
		_friendlyName = friendlyName;
	}

	public byte code() { return _code; }
	public String friendlyName() { return _friendlyName; }

	/**
	 * Scans values() in declaration order and returns the first constant whose code matches, or
	 * null when none does; for example code 23 gives LONG. The stream readers switch on this
	 * result, so an unknown code reaches their switch as null.
	 */
	public static BaseTypes fromCode(byte code) {
		for(BaseTypes baseType : BaseTypes.values()) {
			if(baseType.code() == code)
				return baseType;
		}
		return null;
	}

	/**
	 * Compares display names while ignoring case, so "datetime", "DateTime" and "DATETIME" all
	 * give DATETIME. A null or unknown name returns null, since equalsIgnoreCase is false for
	 * null.
	 */
	public static BaseTypes fromFriendlyName(String friendlyName){
		for(BaseTypes baseType : BaseTypes.values()) {
			if(baseType.friendlyName().equalsIgnoreCase(friendlyName))
				return baseType;
		}
		return null;
	}
	
	/**
	 * Returns constant names such as "DATETIME", not display names, in declaration order starting
	 * with NOTHING; a new list is built on every call.
	 */
	public static ArrayList<String> GetBaseTypeList() {
		ArrayList<String> alBaseTypes = new ArrayList<String>(); 
		for(BaseTypes baseType : BaseTypes.values()){
			alBaseTypes.add(baseType.name());
		}
		return alBaseTypes;
	}
	
	/**
	 * Names allowed for property definitions; each call returns a fresh mutable list, so a
	 * caller's edits do not affect later calls. Unlike the field list it leaves out the shape,
	 * template, base type name, schedule and tags types.
	 */
	public static ArrayList<String> GetPropertyDefinitionBaseTypeList() {
		
		ArrayList<String> alBaseTypes = new ArrayList<String>(Arrays.asList		 
				(
					STRING.name(),
					PASSWORD.name(),
					NUMBER.name(),
					INTEGER.name(),
					LONG.name(),
					BOOLEAN.name(),
					DATETIME.name(),
					INFOTABLE.name(),
					LOCATION.name(),
					IMAGE.name(),
					XML.name(),
					JSON.name(),
					QUERY.name(),
					THINGNAME.name(),				  
					USERNAME.name(),
					GROUPNAME.name(),
					HYPERLINK.name(),
					IMAGELINK.name(),
					MASHUPNAME.name(),
					MENUNAME.name(),
					DASHBOARDNAME.name(),
					HTML.name(),
					TEXT.name(),
					GUID.name(),
					BLOB.name()
				)
			);
		return alBaseTypes;
	}
	
	/**
	 * Field definitions accept the whole property list plus THINGSHAPENAME, DATASHAPENAME,
	 * THINGTEMPLATENAME, BASETYPENAME, SCHEDULE and TAGS.
	 */
	public static ArrayList<String> GetFieldDefinitionBaseTypeList() {
		
		ArrayList<String> alBaseTypes = new ArrayList<String>(Arrays.asList		 
				(
					STRING.name(),
					PASSWORD.name(),
					NUMBER.name(),
					INTEGER.name(),
					LONG.name(),
					BOOLEAN.name(),
					DATETIME.name(),
					INFOTABLE.name(),
					LOCATION.name(),
					IMAGE.name(),
					XML.name(),
					JSON.name(),
					QUERY.name(),
					THINGNAME.name(),				  
					USERNAME.name(),
					GROUPNAME.name(),
					THINGSHAPENAME.name(),
					DATASHAPENAME.name(),
					THINGTEMPLATENAME.name(),
					HYPERLINK.name(),
					IMAGELINK.name(),
					MASHUPNAME.name(),
					MENUNAME.name(),
					DASHBOARDNAME.name(),
					HTML.name(),
					BASETYPENAME.name(),
					TEXT.name(),
					GUID.name(),
					BLOB.name(),
					SCHEDULE.name(),
					TAGS.name()
				)
			);
		return alBaseTypes;
	}
	
	/**
	 * Parameter definitions differ from field definitions by omitting PASSWORD and SCHEDULE and
	 * adding PERSISTENCEPROVIDERNAME.
	 */
	public static ArrayList<String> GetParameterDefinitionBaseTypeList() {
		
		ArrayList<String> alBaseTypes = new ArrayList<String>(Arrays.asList		 
				(
					STRING.name(),
					NUMBER.name(),
					INTEGER.name(),
					LONG.name(),
					BOOLEAN.name(),
					DATETIME.name(),
					INFOTABLE.name(),
					LOCATION.name(),
					IMAGE.name(),
					XML.name(),
					JSON.name(),
					QUERY.name(),
					THINGNAME.name(),				  
					USERNAME.name(),
					GROUPNAME.name(),
					PERSISTENCEPROVIDERNAME.name(),
					THINGSHAPENAME.name(),
					DATASHAPENAME.name(),
					THINGTEMPLATENAME.name(),
					HYPERLINK.name(),
					IMAGELINK.name(),
					MASHUPNAME.name(),
					MENUNAME.name(),
					DASHBOARDNAME.name(),
					HTML.name(),
					BASETYPENAME.name(),
					TEXT.name(),
					GUID.name(),
					BLOB.name(),
					TAGS.name()
				)
			);
		return alBaseTypes;
	}
	
	/**
	 * Result types match the parameter list without PERSISTENCEPROVIDERNAME and with NOTHING added
	 * at the end, which stands for a method with no return value.
	 */
	public static ArrayList<String> GetResultTypeBaseTypeList() {
		
		ArrayList<String> alBaseTypes = new ArrayList<String>(Arrays.asList		 
				(
					STRING.name(),
					NUMBER.name(),
					INTEGER.name(),
					LONG.name(),
					BOOLEAN.name(),
					DATETIME.name(),
					INFOTABLE.name(),
					LOCATION.name(),
					IMAGE.name(),
					XML.name(),
					JSON.name(),
					QUERY.name(),
					THINGNAME.name(),				  
					USERNAME.name(),
					GROUPNAME.name(),
					THINGSHAPENAME.name(),
					DATASHAPENAME.name(),
					THINGTEMPLATENAME.name(),
					HYPERLINK.name(),
					IMAGELINK.name(),
					MASHUPNAME.name(),
					MENUNAME.name(),
					DASHBOARDNAME.name(),
					HTML.name(),
					BASETYPENAME.name(),
					TEXT.name(),
					GUID.name(),
					BLOB.name(),
					TAGS.name(),
					NOTHING.name()
				)
			);
		return alBaseTypes;
	}
	
	/**
	 * Works from the constant name such as "DATETIME", not from the display name, so the result
	 * depends only on how StringUtilities capitalizes that name.
	 */
	public static String getCapitalizedName(BaseTypes type) {
		return StringUtilities.toCapitalized(type.name());
	}

	public static boolean isLinkType(BaseTypes type) {
		return type == BaseTypes.HYPERLINK || type == BaseTypes.IMAGELINK;
	}

	/**
	 * Return the most likely base type for the given SQL Type
	 * 
	 * @param jdbcType JDBC SQL Type from java.sql.Types
	 * @return Base Type
	 * @see java.sql.Types
	 */
	public static BaseTypes JDBCTypeToBaseType(int jdbcType) {
		// Every branch, default included, assigns a type, so the method never returns null.
		// Example: BIGINT gives LONG, while VARCHAR, CLOB or any code not listed gives STRING.
		BaseTypes baseType = null;
		switch(jdbcType) {

		case java.sql.Types.DATE:
		case java.sql.Types.TIME:
		case java.sql.Types.TIMESTAMP:
			baseType = BaseTypes.DATETIME;
			break;

		case java.sql.Types.BIGINT:
			baseType = BaseTypes.LONG;
			break;

		case java.sql.Types.INTEGER:
		case java.sql.Types.SMALLINT:
		case java.sql.Types.TINYINT:
			baseType = BaseTypes.INTEGER;
			break;

		// Exact DECIMAL and NUMERIC columns are grouped with the floating kinds, and
		// getSQLTypeName maps NUMBER back to "double".
		case java.sql.Types.DECIMAL:
		case java.sql.Types.NUMERIC:
		case java.sql.Types.DOUBLE:
		case java.sql.Types.FLOAT:
		case java.sql.Types.REAL:
			baseType = BaseTypes.NUMBER;
			break;

		// BIT is read as a boolean, not as an integer.
		case java.sql.Types.BIT:
		case java.sql.Types.BOOLEAN:
			baseType = BaseTypes.BOOLEAN;
			break;

		default:
			baseType = BaseTypes.STRING;
			break;
		}

		return baseType;
	}


	public static String getSQLTypeName(BaseTypes baseType) {

		// Binary and table-like values map to "blob" and JSON, QUERY and XML to "text"; every
		// unlisted type, including TEXT, HTML and all name types, falls to "varchar". A null
		// argument throws NullPointerException at the switch.
		switch(baseType) {
		case NUMBER:

			return "double";

		case INTEGER:

			return "int";

		case LONG:

			return "bigint";

		case BOOLEAN:

			return "boolean";

		case DATETIME:

			return "timestamp";

		case BLOB:
		case VARIANT:
		case IMAGE:
		case INFOTABLE:

			return "blob";

		case XML:
		case JSON:
		case QUERY:

			return "text";

		case STRING:
		default:

			return "varchar";

		}
	}

	/**
	 * Builds a new primitive on each call. Numeric types start at zero and BOOLEAN at false, QUERY
	 * shares JSONPrimitive with JSON, and GUID takes its value from GUIDPrimitive.getNewGUID
	 * rather than a constructor; every other type, including TEXT, HTML, NOTHING and the name
	 * types, gets a StringPrimitive from its no-argument constructor.
	 */
	public static IPrimitiveType GetDefault(BaseTypes coreTypeID) {
		IPrimitiveType defaultValue = null;
		switch(coreTypeID){ 
		case NUMBER: defaultValue = new NumberPrimitive(0.0); break;
		case INTEGER: defaultValue = new IntegerPrimitive(0); break;
		case LONG: defaultValue = new LongPrimitive(0L); break;
		case BOOLEAN: defaultValue = new BooleanPrimitive(false); break;
		case DATETIME: defaultValue = new DatetimePrimitive(); break;
		case IMAGE:	defaultValue = new ImagePrimitive(); break;
		case BLOB: defaultValue = new BlobPrimitive(); break;
		case INFOTABLE: defaultValue = new InfoTablePrimitive(); break;
		case VARIANT: defaultValue = new VariantPrimitive(); break;
		case QUERY:	defaultValue = new JSONPrimitive(); break;
		case JSON: defaultValue = new JSONPrimitive(); break;
		case XML: defaultValue = new XMLPrimitive(); break;
		case TAGS: defaultValue = new TagCollectionPrimitive(); break;
		case TIMESPAN: defaultValue = new TimespanPrimitive(); break;
		case LOCATION:defaultValue = new LocationPrimitive(); break;
		case PASSWORD: defaultValue = new PasswordPrimitive(); break;
		case GUID: defaultValue = GUIDPrimitive.getNewGUID(); break;
		default: defaultValue = new StringPrimitive(); break;
		}
		return defaultValue;
	}

	//Types not listed here are reported as String
	public static String GetAlertTypeName(BaseTypes coreTypeID) {
		// Example: INTEGER yields "Integer", while IMAGE, GUID or TEXT yield "String".
		switch(coreTypeID) {
		case NUMBER:
		case INTEGER:
		case LONG:
		case BOOLEAN:
		case DATETIME:
		case INFOTABLE:
		case LOCATION:
			return coreTypeID.friendlyName();
		default:
			return STRING.friendlyName();
		}
	}

	//Types not listed here are reported as String
	public static String GetValueStreamTypeName(BaseTypes coreTypeID) {
		// Unlike GetAlertTypeName this also keeps IMAGE, so IMAGE yields "Image" here but "String"
		// for alerts.
		switch(coreTypeID){

		case NUMBER:
		case INTEGER:
		case LONG:
		case BOOLEAN:
		case DATETIME:
		case IMAGE:
		case INFOTABLE:
		case LOCATION:
			return coreTypeID.friendlyName();
		default:
			return STRING.friendlyName();
		}
	}

	/**
	 * Starts from true and each case can only clear it, so a value that passes its case's
	 * emptiness test stays true. Any exception is caught and reported as false: a
	 * NullPointerException from a null argument or null inner value, or a ClassCastException when
	 * the primitive's class does not match the cast for its base type.
	 */
	public static boolean isTrue(IPrimitiveType value) {
		
		boolean isTrue = true;

		try {
			switch(value.getBaseType()){
			case NUMBER:
				// NaN and 0.0 are false, and since -0.0 != 0.0 is false, -0.0 is false too; 0.5 or
				// -1.0 are true.
				isTrue = !((NumberPrimitive)value).getValue().isNaN() && ((NumberPrimitive)value).getValue().doubleValue() != 0.0;
				break;
			case INTEGER:
				if(((IntegerPrimitive)value).getValue() == 0)
					isTrue = false;
				break;
			case LONG:
				if(((LongPrimitive)value).getValue() == 0)
					isTrue = false;
				break;
			case BOOLEAN:
				if(!((BooleanPrimitive)value).getValue())
					isTrue = false;
				break;
			case DATETIME:
				// Only the epoch instant, millisecond 0, is false; any other time, including times
				// before 1970, is true.
				if(((DatetimePrimitive)value).getValue().getMillis() == 0)
					isTrue = false;
				break;
			case GUID:
				if(((GUIDPrimitive)value).getValue() == null || ((GUIDPrimitive)value).getValue().length() <= 0)
					isTrue = false;
				break;
			case IMAGE:
				if(((ImagePrimitive)value).getValue().length <= 0)
					isTrue = false;
				break;
			case BLOB:
				if(((BlobPrimitive)value).getValue().length <= 0)
					isTrue = false;
				break;
			case INFOTABLE:
				if(((InfoTablePrimitive)value).getValue().getRowCount() <= 0)
					isTrue = false;
				break;
			case VARIANT:
				if(((VariantPrimitive)value).getValue() == null)
					isTrue = false;
				break;
			case JSON:
			case QUERY:
				if(((JSONPrimitive)value).getValue().length() <= 0) 
					isTrue = false;	
				break;
			case XML:
				if(((XMLPrimitive)value).getValue().getDocumentElement() == null)
					isTrue = false;
				break;
			case TAGS:
				if(((TagCollectionPrimitive)value).getValue().size() <= 0)
					isTrue = false;
				break;
			// Every TIMESPAN value is false, whatever its length.
			case TIMESPAN:
				isTrue = false;
				break;
			case LOCATION:
				// A location for which isDefaultValue returns true is false.
				if(((LocationPrimitive)value).getValue().isDefaultValue())
					isTrue = false;
				break;
			case PASSWORD:
				if(((PasswordPrimitive)value).getValue() == null || ((PasswordPrimitive)value).getValue().length() <= 0)
					isTrue = false;
				break;
			// TEXT, HTML, the link types, SCHEDULE and all name types land here and are cast to
			// StringPrimitive; a null or empty string is false.
			default:
				if(((StringPrimitive)value).getValue() == null || ((StringPrimitive)value).getValue().length() <= 0)
					isTrue = false;
				break;
			}
		} 
		catch (Exception e) {
			isTrue = false;
		}
		return isTrue;
	}

	/**
	 * Returns null for null input or when ConvertToPrimitive gives null; otherwise returns the raw
	 * value held inside the converted primitive rather than the wrapper. Conversion failures
	 * propagate as exceptions.
	 */
	public static Object ConvertToObject(Object data, BaseTypes coreTypeID) throws Exception {
		Object result = null;
		if(data != null) {
			IPrimitiveType value = ConvertToPrimitive(data, coreTypeID);
			if(value != null)
				result = value.getValue(); 
		}

		return result;
	}

	/**
	 * Everything outside the listed non-string types counts as string-based, so STRING, TEXT,
	 * HTML, the link types, SCHEDULE, NOTHING and every name type return true.
	 */
	public static boolean isStringBaseType(BaseTypes baseType) {
		switch(baseType) {
		case NUMBER:
		case INTEGER:
		case LONG:
		case BOOLEAN:
		case DATETIME:
		case IMAGE:
		case BLOB:
		case INFOTABLE:
		case VARIANT:
		case QUERY:
		case JSON:
		case XML:
		case TAGS:
		case TIMESPAN:
		case LOCATION:
		case PASSWORD:
		case GUID:
			return false;
		default:
			return true;
		}
	}

	/**
	 * BOOLEAN counts as numeric here, though areCompatible does not treat numeric types as
	 * interchangeable.
	 */
	public static boolean isNumericBaseType(BaseTypes baseType) {
		switch(baseType) {
		case NUMBER:
		case INTEGER:
		case LONG:
		case BOOLEAN:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Two different types are compatible only if both are string-based; for example THINGNAME and
	 * STRING are compatible, while INTEGER and LONG are not.
	 */
	public static boolean areCompatible(BaseTypes t1, BaseTypes t2) {
		return (t1 == t2) ||
				(BaseTypes.isStringBaseType(t1) && BaseTypes.isStringBaseType(t2));
	}

	/**
	 * Returns null for null data. A primitive already of the target type is returned unchanged;
	 * otherwise its value is unwrapped, and if that value is itself a primitive the same check and
	 * unwrap happen once more, so at most two layers are removed before conversion.
	 */
	public static IPrimitiveType ConvertToPrimitive(Object data, BaseTypes coreTypeID) throws Exception
	{
		IPrimitiveType returnValue = null;
		if(data == null)
			return returnValue;

		if (data instanceof IPrimitiveType) {
			if (((IPrimitiveType) data).getBaseType() == coreTypeID) {
				returnValue = (IPrimitiveType) data;
				return returnValue;
			}
			data = ((IPrimitiveType) data).getValue();
			if (data instanceof IPrimitiveType) {
				if (((IPrimitiveType) data).getBaseType() == coreTypeID) {
					returnValue = (IPrimitiveType) data;
					return returnValue;
				}
				
				data = ((IPrimitiveType)data).getValue();
			}
		}
		
		try {
		// Each target dispatches to its primitive's convertFromObject; QUERY shares JSONPrimitive,
		// and TEXT, HTML, the name types and any other unlisted target produce a StringPrimitive.
		switch(coreTypeID) {
			case BOOLEAN :
				returnValue = BooleanPrimitive.convertFromObject(data); 
				break;
			case DATETIME :
				returnValue = DatetimePrimitive.convertFromObject(data);
				break;
			case GUID :
				returnValue = GUIDPrimitive.convertFromObject(data);
				break;
			case IMAGE :
				returnValue = ImagePrimitive.convertFromObject(data);
				break;
			case BLOB :
				returnValue = BlobPrimitive.convertFromObject(data);
				break;
			case INFOTABLE:
				returnValue = InfoTablePrimitive.convertFromObject(data);
				break;
			case VARIANT:
				returnValue = VariantPrimitive.convertFromObject(data);
				break;
			case LOCATION :
				returnValue = LocationPrimitive.convertFromObject(data);
				break;
			case XML :
				returnValue = XMLPrimitive.convertFromObject(data);
				break;
			case QUERY :
			case JSON :
				returnValue = JSONPrimitive.convertFromObject(data);
				break;
			case NUMBER :
				returnValue = NumberPrimitive.convertFromObject(data);
				break;
			case INTEGER :
				returnValue = IntegerPrimitive.convertFromObject(data); 
				break;
			case LONG :
				returnValue = LongPrimitive.convertFromObject(data); 
				break;
			case TIMESPAN :
				returnValue = TimespanPrimitive.convertFromObject(data);
				break;
			case TAGS :
				returnValue = TagCollectionPrimitive.convertFromObject(data);
				break;
			case STRING :
				returnValue = StringPrimitive.convertFromObject(data); 
				break;
			case PASSWORD:
				returnValue = PasswordPrimitive.convertFromObject(data);
				break;
			//We will do text -> string in the convert
			case TEXT:
			default :
				returnValue = StringPrimitive.convertFromObject(data); 
				break;
		}
		}
		catch(Exception ex){
			// Any failure in a converter is replaced by a generic exception naming the class of
			// the data, after unwrapping, and the target constant name; because
			// generateConversionException always throws, the return below is reached only on
			// success.
			generateConversionException(data, coreTypeID);
		}

		return returnValue;
	}
	/**
	 * Reads a primitive from a stream. It will look ahead 
	 * to determine which class to read it into.
	 * @param dis Data Input Stream holding the value.
	 * @return Primitive value, or null for the Nothing type
	 * @throws Exception if the value could not be read
	 */
	public static IPrimitiveType ReadPrimitiveFromStream(EnhancedDataInputStream dis) throws Exception {
		IPrimitiveType value = null;
		try {
			// The first byte is the type code written by WritePrimitiveToStream, and it alone
			// chooses the reader for the bytes that follow.
			byte baseTypeCode = dis.readByte();
			// An unknown code gives null here, and the switch then throws NullPointerException,
			// which the catch below turns into the read error.
			BaseTypes baseType = BaseTypes.fromCode(baseTypeCode);
			switch(baseType){
			case BOOLEAN :
				value = BooleanPrimitive.readFromStream(dis); break;			
			case GUID:
				value = GUIDPrimitive.readFromStream(dis); break;
			case DATETIME :
				value = DatetimePrimitive.readFromStream(dis); break;
			case NUMBER :
				value = NumberPrimitive.readFromStream(dis); break;
			case IMAGE :
				value = ImagePrimitive.readFromStream(dis); break;
			case BLOB :
				value = BlobPrimitive.readFromStream(dis); break;
			case INFOTABLE:
				value = InfoTablePrimitive.readFromStream(dis); break;
			case LOCATION :
				value = LocationPrimitive.readFromStream(dis); break;
			case TAGS:
				value = TagCollectionPrimitive.readFromStream(dis); break;
			case TIMESPAN :
				value = TimespanPrimitive.readFromStream(dis); break;
			case STRING :
				value = StringPrimitive.readFromStream(dis); break;
			case XML :
				value = XMLPrimitive.readFromStream(dis); break;
			case JSON:
			case QUERY:
				value = JSONPrimitive.readFromStream(dis); break;
			case PASSWORD:
				value = PasswordPrimitive.readFromStream(dis); break;
			case VARIANT: 
				value = VariantPrimitive.readFromStream(dis); break;
			case INTEGER:
				value = IntegerPrimitive.readFromStream(dis); break;
			case LONG: 
				value = LongPrimitive.readFromStream(dis); break;
			// The NOTHING code consumes only its code byte and yields null.
			case NOTHING:
				value = null; break;
				//We will do text -> string in the convert
			case TEXT:
			default :
				value = StringPrimitive.readFromStream(dis); break;
			}
		} catch (Exception eParse) {			
			// The new exception carries only the cause's message.
			throw new Exception("Unable to read primitive value from stream : " + eParse.getMessage());
		}
		return value;
	}
	
	/**
	 * Writes a primitive value to a stream.
	 * @param dos Data Output Stream to write the value to.
	 * @param value Value to be written
	 * @throws Exception if there is an error writing to the stream
	 */
	public static void WritePrimitiveToStream(EnhancedDataOutputStream dos, IPrimitiveType value) throws Exception {
		// The code byte goes first so ReadPrimitiveFromStream and ReadPrimitiveFromByteArray can
		// choose the reader; the value's own encoding follows, and the two must be read back in
		// that order.
		dos.writeByte(value.getBaseType().code());
		value.writeToStream(dos);
	}


	//Will convert data and wrap it in the correct primitive if applicable.
	public static IPrimitiveType ConvertXMLToPrimitive(Element data, BaseTypes coreTypeID) throws Exception {
		IPrimitiveType returnValue = null;
		try {
		// Same dispatch as ConvertToPrimitive but from an XML element through convertFromXML, with
		// no unwrapping step; failures are rethrown by generateConversionException naming the
		// element's class.
		switch(coreTypeID){
			case BOOLEAN : returnValue = BooleanPrimitive.convertFromXML(data); break;			
			case GUID: returnValue = GUIDPrimitive.convertFromXML(data); break;
			case DATETIME : returnValue = DatetimePrimitive.convertFromXML(data); break;
			case NUMBER : returnValue = NumberPrimitive.convertFromXML(data); break;
			case IMAGE:	returnValue = ImagePrimitive.convertFromXML(data); break;
			case BLOB: returnValue = BlobPrimitive.convertFromXML(data); break;
			case INFOTABLE: returnValue = InfoTablePrimitive.convertFromXML(data); break;
			case VARIANT: returnValue = VariantPrimitive.convertFromXML(data); break;
			case LOCATION :	returnValue = LocationPrimitive.convertFromXML(data); break;
			case TAGS: returnValue = TagCollectionPrimitive.convertFromXML(data); break;
			case TIMESPAN : returnValue = TimespanPrimitive.convertFromXML(data); break;
			case XML: returnValue = XMLPrimitive.convertFromXML(data); break;
			case JSON:
			case QUERY: returnValue = JSONPrimitive.convertFromXML(data); break;
			case PASSWORD: returnValue = PasswordPrimitive.convertFromXML(data); break;
			case INTEGER:  returnValue = IntegerPrimitive.convertFromXML(data); break;
			case LONG: returnValue = LongPrimitive.convertFromXML(data); break;
			//We will do text -> string in the convert
			case TEXT:
			default :returnValue = StringPrimitive.convertFromXML(data); break;
			}		
		}
		catch(Exception ex){
			generateConversionException(data, coreTypeID);
		}
		return returnValue;
	}
	
	/**
	 * Reads a primitive from a byte array. The leading type code
	 * determines which class to read it into.
	 * @param bytes Bytes holding the value.
	 * @return Primitive value, or null for the Nothing type
	 * @throws Exception if the value could not be read
	 */
	public static IPrimitiveType ReadPrimitiveFromByteArray(byte[] bytes) throws Exception {
		IPrimitiveType value = null;
		
		// Wraps the array so the same code-then-value layout read by ReadPrimitiveFromStream
		// applies; the switch below mirrors that method, and a new type must be added to both.
		EnhancedDataInputStream dis = new EnhancedDataInputStream(new FastByteArrayInputStream(bytes));
		
		try {
			byte baseTypeCode = dis.readByte();
			BaseTypes baseType = BaseTypes.fromCode(baseTypeCode);
			switch(baseType){
			case BOOLEAN :
				value = BooleanPrimitive.readFromStream(dis); break;			
			case GUID:
				value = GUIDPrimitive.readFromStream(dis); break;
			case DATETIME :
				value = DatetimePrimitive.readFromStream(dis); break;
			case NUMBER :
				value = NumberPrimitive.readFromStream(dis); break;
			case IMAGE :
				value = ImagePrimitive.readFromStream(dis); break;
			case BLOB :
				value = BlobPrimitive.readFromStream(dis); break;
			case INFOTABLE:
				value = InfoTablePrimitive.readFromStream(dis); break;
			case LOCATION :
				value = LocationPrimitive.readFromStream(dis); break;
			case TAGS:
				value = TagCollectionPrimitive.readFromStream(dis); break;
			case TIMESPAN :
				value = TimespanPrimitive.readFromStream(dis); break;
			case STRING :
				value = StringPrimitive.readFromStream(dis); break;
			case XML :
				value = XMLPrimitive.readFromStream(dis); break;
			case JSON:
			case QUERY:
				value = JSONPrimitive.readFromStream(dis); break;
			case PASSWORD:
				value = PasswordPrimitive.readFromStream(dis); break;
			case VARIANT: 
				value = VariantPrimitive.readFromStream(dis); break;
			case INTEGER:
				value = IntegerPrimitive.readFromStream(dis); break;
			case LONG: 
				value = LongPrimitive.readFromStream(dis); break;
			case NOTHING:
				value = null; break;
				//We will do text -> string in the convert
			case TEXT:
			default :
				value = StringPrimitive.readFromStream(dis); break;
			}
		} catch (Exception eParse) {			
			throw new Exception("Unable to read primitive value from stream : " + eParse.getMessage());
		} finally {
			// The stream is closed whether reading succeeds or fails.
			dis.close();
		}
		return value;
	}
	
	/**
	 * Writes a primitive value, preceded by its type code, to a byte array.
	 * @param value Value to be written
	 * @return Bytes holding the value
	 * @throws Exception if there is an error writing the value
	 */
	public static byte[] WritePrimitiveToByteArray(IPrimitiveType value) throws Exception {
		// Produces the same code-byte-then-value layout as WritePrimitiveToStream, which
		// ReadPrimitiveFromByteArray reads back.
		FastByteArrayOutputStream bos = new FastByteArrayOutputStream();
		EnhancedDataOutputStream dos = new EnhancedDataOutputStream(bos);
		dos.writeByte(value.getBaseType().code());
		value.writeToStream(dos);
		return bos.toByteArray();
	}
	
	/**
	 * Always throws and never returns normally. Example: a String source targeting NUMBER gives
	 * "Unable To Convert From java.lang.String to NUMBER".
	 */
	public static void generateConversionException(Object data, BaseTypes baseType) throws Exception{
		String source = data.getClass().getName();
		String desiredType = baseType.name();
		throw new Exception(CONVERSION_EXCEPTION + source + " to " + desiredType);
	}

	public static boolean supportsFullTextSearch(BaseTypes baseType){
		// Only IMAGE, BLOB and PASSWORD return false; every other type, whether listed or reached
		// through default, returns true.
		switch(baseType){
		case NUMBER:
		case INTEGER:
		case LONG:
		case BOOLEAN:
		case DATETIME:
		case GUID:
		case INFOTABLE:
		case LOCATION:
		case JSON:
		case QUERY:				
		case VARIANT:
		case STRING:
		case HTML:	
		case SCHEDULE:
		case TEXT:
		case TIMESPAN:
			return true;
		case IMAGE:
		case BLOB:
		case PASSWORD: //Cannot be search on
			return false;
		default:
			return true;		
		}
	}
}
