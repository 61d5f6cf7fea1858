/*
 * Wraps one Jackson ObjectMapper, built over a caller-supplied JsonFactory, to read and write
 * org.json JSONObject and JSONArray values and to stream InfoTable and ValueCollection data as
 * JSON. Readers for text, streams and Readers peek at the first character to choose the array or
 * object reader, store a top-level array in an object under the "array" key, and fall back to an
 * empty object or array when parsing fails. Writers go through one shared ObjectWriter,
 * pretty-printed on request, while the generator methods emit tokens by hand: InfoTables become a
 * dataShape block plus a rows array, optionally keyed by short aliases. The parser methods pull
 * tokens and either convert each field to the base type a DataShapeDefinition declares or collect
 * only a requested set of names. The mapper, factory, readers and writer are private and assigned
 * only in the constructor, so every protected method shares one configuration.
 */
package com.brilabex.common.utils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.datatype.jsonorg.JsonOrgModule;
import com.brilabex.common.NamedValueCollection;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.collections.ValueCollectionList;
import com.brilabex.types.primitives.IPrimitiveType;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to manage JSON helper tools
 * 
 */
public class JSONUtilitiesBase
{
	/**
	 * Used at debug level for failed reads and at error level for unsupported values and failed
	 * field conversions.
	 */
	protected Logger _logger = LoggerFactory.getLogger(JSONUtilitiesBase.class);
    JSONUtilitiesBase _instance = null;
	
	/**
	 * Key under which readJSON and wrapJSONArray store a top-level JSON array so that an array
	 * document can still be returned as a JSONObject; for example "[1,2]" becomes {"array":[1,2]}.
	 */
	private static final String ARRAY_PROPERTY = "array";
	
	private ObjectMapper _mapper = null;
	private JsonFactory _factory = null;
	
	/**
	 * Reader bound to JSONObject; the JsonOrgModule registered in the constructor supplies the
	 * deserializer for that type.
	 */
	private ObjectReader _jsonObjectReader = null;
	/**
	 * Reader bound to JSONArray, chosen whenever the input's first character is '['.
	 */
	private ObjectReader _jsonArrayReader = null;
	
	private ObjectWriter _jsonWriter = null;

	/**
	 * The given factory backs the mapper and also every generator and parser created later, so all
	 * of them share its settings.
	 */
	protected JSONUtilitiesBase(JsonFactory factory)
	{
		_factory = factory;
		_mapper = new ObjectMapper(_factory);
        // Objects with no serializable properties become {} instead of throwing, and each
        // writeValue flushes its target so output reaches a caller's stream without an explicit
        // flush.
        _mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        _mapper.configure(SerializationFeature.FLUSH_AFTER_WRITE_VALUE, true);
		
		// Without this module the mapper has no serializers or deserializers for JSONObject and
		// JSONArray, which every read and write in this class relies on.
		_mapper.registerModule(new JsonOrgModule());
	    // ObjectMapper passes this generator feature to its JsonFactory, so writeValue and
	    // generator.close() both leave the caller's Writer or OutputStream open; printJSON and
	    // printInfoTableToWriter rely on that to print a line break afterwards.
	    _mapper.configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false);
		
		// The readers and writer are built after the features and module are set, because
		// ObjectReader and ObjectWriter take a snapshot of the mapper's configuration when they
		// are created.
		_jsonObjectReader = _mapper.reader(JSONObject.class);
		_jsonArrayReader = _mapper.reader(JSONArray.class);
		
		_jsonWriter = _mapper.writer();
	}
	
	protected ObjectMapper getObjectMapper()
	{
		return _mapper;
	}
	
	protected ObjectNode createObjectNode()
	{
		return _mapper.createObjectNode();
	}
	
	protected ArrayNode createArrayNode()
	{
		return _mapper.createArrayNode();
	}
	
    /**
     * valueToTree runs the JSONObject through the module's serializer and returns the resulting
     * Jackson tree.
     */
    protected JsonNode convertJSONObject(org.json.JSONObject obj) {
    	return getObjectMapper().valueToTree(obj);
    }
    	
    /**
     * Returns null when the tree cannot be bound to a JSONObject, because the processing exception
     * is caught and discarded.
     */
    protected org.json.JSONObject convertJsonNodeObject(JsonNode node) 
    {
    	org.json.JSONObject obj = null;
    	try {
			obj = getObjectMapper().treeToValue(node, org.json.JSONObject.class);
		} catch (JsonProcessingException e) { }
    	
    	return obj;
    }

    /**
     * Binds the given tree node to a JSONArray and returns null if that binding throws a
     * processing exception.
     */
    protected JSONArray convertJsonNodeArray(String tag, JsonNode name) 
    {
    	JSONArray array = null;
    	try {	
    		createJSON();	
    		array = getObjectMapper().treeToValue(name, org.json.JSONArray.class);
    	} catch (JsonProcessingException e) {}
    	
	return array;
    }
	
	
	/**
	 * The result is never null: null input and any parse error both give an empty JSONObject, with
	 * the error logged only when debug logging is on.
	 */
	protected org.json.JSONObject readJSON(String json)
	{
        org.json.JSONObject ret;
        
		try
		{
		    if(json != null)
		    {
	            // Only the very first character decides the reader, so text starting with
	            // whitespace, such as " [1]", goes to the object reader, which throws and leads to
	            // the empty object.
	            if(isJSONArray(json))
	            {
                    JSONArray jsonArray = getArrayReader().readValue(json);
                    ret = createJSON();
                    ret.put(ARRAY_PROPERTY, jsonArray);
	            }
	            else
	            {
	                ret = getReader().readValue(json); 
	            }
		    }
	        else
            {
                ret = createJSON();
            }
		}
		catch(Exception e)
		{
		    if(_logger.isDebugEnabled())
		    {
		        _logger.debug("Error reading JSON: {}", e.getMessage());
		    }
		    ret = createJSON();
		}
		
		return ret;
	}
	
    /**
     * True only when the first character is '['; for {"a":[1]} indexOf returns 5, so the result is
     * false.
     */
    protected boolean isJSONArray(String json)
    {
        boolean ret = false;
        
        if(StringUtilities.isNonEmpty(json))
        {
            int ch = json.indexOf('['); // json array starts with '['
            if(ch == 0)
            {
                ret = true;
            }
        }
        
        return ret;
    }
    
    /**
     * Returns a new empty JSONArray instead of null when the text is not a valid array, including
     * when it is a JSON object.
     */
    protected JSONArray readJSONArray(String json)
    {
        JSONArray ret;
        
        try
        {
            ret = getArrayReader().readValue(json);
        }
        catch(Exception e)
        {
            ret = createJSONArray();
        }
        
        return ret;
    }
    
    /**
     * Same fallback as the String variant; whatever the reader has consumed from the stream before
     * failing is gone.
     */
    protected JSONArray readJSONArray(InputStream inStream)
    {
        JSONArray ret;
        
        try
        {
            ret = getArrayReader().readValue(inStream);
        }
        catch(Exception e)
        {
            ret = createJSONArray();
        }
        
        return ret;
    }
    
    protected JSONArray readJSONArray(Reader reader)
    {
        JSONArray ret;
        
        try
        {
            ret = getArrayReader().readValue(reader);
        }
        catch(Exception e)
        {
            ret = createJSONArray();
        }
        
        return ret;
    }
	
    /**
     * Peeks one byte and then resets, so the reader that runs next still sees the whole document;
     * a stream without mark support is never treated as an array.
     */
    protected boolean isJSONArray(InputStream inStream)
    {
        boolean ret = false;
        
        if(inStream.markSupported())
        {
            try
            {
                // A read-ahead limit of 1 is enough because exactly one byte is read before reset.
                inStream.mark(1);
                int ch = inStream.read();
                inStream.reset();
    
                if(ch == '[') // json array starts with '['
                {
                    ret = true;
                }
            }
            catch(IOException e)
            {
            }
        }
        
        return ret;
    }
    
	/**
	 * Produces the same {"array": [...]} shape that readJSON builds for array input, so callers
	 * can handle both paths alike.
	 */
	protected JSONObject wrapJSONArray(JSONArray jsonArray) throws JSONException
    {
        JSONObject jsonContainer = createJSON();
        jsonContainer.put(ARRAY_PROPERTY, jsonArray);
        
        return jsonContainer;
    }

	/**
	 * Same one-character peek as the stream variant; a Reader that cannot mark always gives false.
	 */
	protected boolean isJSONArray(Reader reader)
	{
	    boolean ret = false;
	    
	    if(reader.markSupported())
	    {
	        try
	        {
    	        reader.mark(1);
    	        int ch = reader.read();
    	        reader.reset();
    	        
    	        if(ch == '[') // json array starts with '['
    	        {
    	            ret = true;
    	        }
	        }
	        catch(IOException e)
	        {
	        }
	    }
	    
	    return ret;
	}
	
	/**
	 * BufferedInputStream supports mark, so the peek works on any input stream; the peek and the
	 * read must both use bufInput, because bytes it has already buffered would be lost if the raw
	 * stream were read instead.
	 */
	protected JSONObject readJSON(InputStream inStream)
	{
		JSONObject jsonObj;
		try
		{
		    BufferedInputStream bufInput = new BufferedInputStream(inStream);
		    if(isJSONArray(bufInput))
		    {
                JSONArray jsonArray = getArrayReader().readValue(bufInput);
                jsonObj = wrapJSONArray(jsonArray);
		    }
		    else
		    {
		        jsonObj = getReader().readValue(bufInput);
		    }
		}
		catch(Exception e)
		{
			jsonObj = createJSON();
		}
		
		return jsonObj;
	}	
	
	/**
	 * The Reader is not wrapped, so array detection depends on the caller's Reader supporting
	 * mark; if it does not, an array document goes to the object reader, which fails, and the
	 * result is an empty object.
	 */
	protected JSONObject readJSON(Reader reader)
	{
		JSONObject json;
		
		try
		{
		    if(isJSONArray(reader))
		    {
		        JSONArray jsonArray = getArrayReader().readValue(reader);
                json = createJSON();
                json.put(ARRAY_PROPERTY, jsonArray);
		    }
		    else
		    {
		        json = getReader().readValue(reader);
		    }
		}
		catch(Exception e)
		{
			json = createJSON();
		}

		return json;
	}
	
	protected ObjectReader getReader()
	{
		return _jsonObjectReader;
	}
	
	protected ObjectReader getArrayReader()
    {
        return _jsonArrayReader;
    }

	protected JSONObject createJSON()
	{
		JSONObject json = new JSONObject();
		return json;		
	}
	
	protected JSONArray createJSONArray()
    {
        JSONArray json = new JSONArray();
        return json;       
    }
	
	protected ObjectWriter getDefaultWriter()
	{
		return _jsonWriter;
	}
	
	/**
	 * withDefaultPrettyPrinter returns a new writer for each call and leaves the shared one
	 * unchanged; the result is null if serialization throws.
	 */
	protected String writeJSONFormatted(JSONObject json)
	{
	    String ret = null;
	    
		try
		{
		    ret = this.getDefaultWriter().withDefaultPrettyPrinter().writeValueAsString(json);
		}
		catch(Exception e)
		{
			// No Action
		}
		
		return ret;
	}
	
	/**
	 * Compact single-line output; returns null instead of throwing when serialization fails.
	 */
	protected String writeJSON(JSONObject json)
	{
	    String ret = null;
	    
		try
		{
			ret = this.getDefaultWriter().writeValueAsString(json);
		}
		catch(Exception e)
		{
			// No Action
		}
		
		return ret;
	}
	
	protected String writeJSONArray(JSONArray json)
    {
        String ret = null;
        
        try
        {
            ret = this.getDefaultWriter().writeValueAsString(json);
        }
        catch(Exception e)
        {
            // No Action
        }
        
        return ret;
    }
	
    /**
     * Unlike the String variants, the Writer and OutputStream variants pass exceptions on to the
     * caller, and the target stays open after writing.
     */
    protected void writeJSON(JSONObject json, Writer writer) throws Exception
    {
        this.getDefaultWriter().writeValue(writer, json);
    }
    
    protected void writeJSONFormatted(JSONObject json, Writer writer) throws Exception
    {
        this.getDefaultWriter().withDefaultPrettyPrinter().writeValue(writer, json);
    }
    
    /**
     * The line separator is written after the JSON, which works because the mapper does not close
     * the PrintWriter.
     */
    protected void printJSON(PrintWriter writer, JSONObject json) throws Exception
    {
        this.getDefaultWriter().writeValue(writer, json);
        writer.println();
    }
    
    protected void printJSONFormatted(PrintWriter writer, JSONObject json) throws Exception
    {
        this.getDefaultWriter().withDefaultPrettyPrinter().writeValue(writer, json);
        writer.println();
    }
	
    protected void writeJSON(JSONObject json, OutputStream outStream) throws Exception
    {
        this.getDefaultWriter().writeValue(outStream, json);
    }

    protected void writeJSONFormatted(JSONObject json, OutputStream outStream) throws Exception
    {
        this.getDefaultWriter().withDefaultPrettyPrinter().writeValue(outStream, json);
    }

    /**
     * Writes the object as the next value of an existing token stream, for example straight after
     * a field name.
     */
    protected void writeJSON(JSONObject json, JsonGenerator generator) throws Exception
    {
        this.getDefaultWriter().writeValue(generator, json);
    }

	/**
	 * FLUSH_PASSED_TO_STREAM makes generator.flush() also flush the underlying Writer; the
	 * factory's AUTO_CLOSE_TARGET setting leaves that Writer open when the generator is closed.
	 */
	protected JsonGenerator createGenerator(Writer writer) throws Exception
	{
        return _factory.createGenerator(writer).configure(JsonGenerator.Feature.FLUSH_PASSED_TO_STREAM, true);
	}

    protected JsonGenerator createGenerator(OutputStream outStream) throws Exception
    {
        return _factory.createGenerator(outStream).configure(JsonGenerator.Feature.FLUSH_PASSED_TO_STREAM, true);
    }
    
    /**
     * Parsers come from the same factory as the mapper, so readValueAs calls on them can use the
     * mapper's JsonOrgModule bindings.
     */
    protected JsonParser createParser(Reader reader) throws Exception
    {
        return _factory.createParser(reader);
    }

    protected JsonParser createParser(InputStream inStream) throws Exception
    {
        return _factory.createParser(inStream);
    }

    protected JsonParser createParser(String string) throws Exception
    {
        return _factory.createParser(string);
    }
    
    /**
     * Must be called while the generator is inside an object, since it writes a field name before
     * the value.
     */
    protected void writeJSONFieldToGenerator(String name, Object value, JsonGenerator generator) throws Exception
    {
        generator.writeFieldName(name);
        writeJSONValueToGenerator(value, generator);
    }

    /**
     * Maps a value held in a JSONObject or JSONArray to generator calls; Java null and
     * JSONObject.NULL both become JSON null.
     */
    protected void writeJSONValueToGenerator(Object value, JsonGenerator generator) throws Exception
    {
        if(value == null || value == JSONObject.NULL)
        {
            generator.writeNull();
            return;
        }
        
        // The checks compare exact classes, so a subclass of JSONObject or JSONArray reaches only
        // the isAssignableFrom branches below, and types such as Float or BigDecimal reach the
        // final else.
        Class<?> valueClass = value.getClass();
        if (valueClass == JSONObject.class)
        {
            this.writeJSONObjectToGenerator((JSONObject) value, generator);
        }
        else if (valueClass == JSONArray.class)
        {
            this.writeJSONArrayToGenerator((JSONArray) value, generator);
        }
        else if (valueClass == String.class)
        {
            generator.writeString((String) value);
        }
        else if(valueClass == Integer.class)
        {
            generator.writeNumber((Integer)value);
        }
        else if(valueClass == Short.class)
        {
            generator.writeNumber((Short)value);
        }
        else if(valueClass == Long.class)
        {
            generator.writeNumber((Long)value);
        }
        else if(valueClass == Boolean.class)
        {
            generator.writeBoolean((Boolean)value);
        }
        else if(valueClass == Double.class)
        {
            generator.writeNumber((Double)value);
        }
        else if(valueClass == InfoTable.class)
        {
            // A nested InfoTable is written in full, with its own dataShape and rows, as this
            // value.
            writeInfoTableToGenerator(generator, (InfoTable)value);
        }
        else if (JSONObject.class.isAssignableFrom(valueClass))
        {
            this.writeJSONObjectToGenerator((JSONObject) value, generator);
        }
        else if (JSONArray.class.isAssignableFrom(valueClass))
        {
            this.writeJSONArrayToGenerator((JSONArray) value, generator);
        }
        else
        {
            // Only logs the class name; nothing is written for this value.
            _logger.error("Unable to serialize JSONObject field - unsupported class : " + valueClass.getCanonicalName());
        }
    }
    
    /**
     * Keys are written in the order the JSONObject's own iterator returns them.
     */
    protected void writeJSONObjectToGenerator(JSONObject jsonObject, JsonGenerator generator) throws Exception
    {
        generator.writeStartObject();
        final Iterator<?> it = jsonObject.keys();
        while(it.hasNext())
        {
            final String key = (String)it.next();
            Object value;
            try
            {
                value = jsonObject.get(key);
            }
            catch(JSONException e)
            {
                // Wraps org.json's checked exception in a Jackson exception, so callers only deal
                // with Jackson's exception types.
                throw new JsonGenerationException(e);
            }
            this.writeJSONFieldToGenerator(key, value, generator);
        }
        generator.writeEndObject();
    }

    protected void writeJSONArrayToGenerator(JSONArray jsonArray, JsonGenerator generator) throws Exception
    {
        generator.writeStartArray();
        final int len = jsonArray.length();
        for(int i = 0; i < len; i++)
        {
            // opt returns null for a missing entry, which the value writer turns into JSON null.
            final Object value = jsonArray.opt(i);
            this.writeJSONValueToGenerator(value, generator);
        }
        generator.writeEndArray();
    }

    /**
     * Closing the generator ends its use but leaves the Writer open, so the caller still owns it.
     */
    protected void writeInfoTableToWriter(Writer writer, InfoTable it) throws Exception
	{
		JsonGenerator generator = createGenerator(writer);
		writeInfoTableToGenerator(generator, it); 
		generator.flush();
		generator.close();
	}
	
	protected void printInfoTableToWriter(PrintWriter writer, InfoTable it) throws Exception
    {
        JsonGenerator generator = createGenerator(writer);
        writeInfoTableToGenerator(generator, it); 
        generator.flush();
        generator.close();
        // Works after generator.close() because the factory does not close its target, so the line
        // break follows the JSON.
        writer.println();
    }
	
	protected String writeInfoTableToString(InfoTable it) throws Exception
	{
	    StringWriter writer = new StringWriter();
		JsonGenerator generator = createGenerator(writer);
		writeInfoTableToGenerator(generator, it); 
		generator.flush();
		generator.close();
		
		return writer.toString();
	}
	
	
	/**
	 * Output has the form
	 * {"dataShape":{"fieldDefinitions":{"<name>":{"name","description","baseType","ordinal",...}}},"rows":[{...}]},
	 * with fields in the iteration order of getFields().values().
	 */
	protected void writeInfoTableToGenerator(JsonGenerator generator, InfoTable it) throws Exception
	{
		
		generator.writeStartObject();
		
		generator.writeFieldName("dataShape");
		generator.writeStartObject();
	
		generator.writeFieldName("fieldDefinitions");
		generator.writeStartObject();
	
		for( FieldDefinition field : it.getDataShape().getFields().values() )
		{
			generator.writeFieldName(field.getName());
	
			generator.writeStartObject();
			
			generator.writeFieldName("name");
			generator.writeString(field.getName());
			
			generator.writeFieldName("description");
			generator.writeString(field.getDescription());
			
			generator.writeFieldName("baseType");
			generator.writeString(field.getBaseType().name());
			
			generator.writeFieldName("ordinal");
			generator.writeNumber(field.getOrdinal().intValue());
			
			// Whatever the aspects object writes lands inside this field's definition object,
			// because it is called before writeEndObject.
			field.getAspects().writeToGenerator(generator);
			
			generator.writeEndObject();
		}
	
		generator.writeEndObject();
		generator.writeEndObject();
		
		generator.writeFieldName("rows");
		generator.writeStartArray();
		
	    IPrimitiveType value;
	    ValueCollection row;

	    // Field names are captured once, so each row is written in the same order as the
	    // definitions without walking the field map again for every row.
	    int nRows = it.getRowCount();
	    int nFields = it.getDataShape().getFields().size();
	    String fieldNames[] = new String[nFields];
	    int fieldIndex = 0;
	    for (FieldDefinition fieldDefinition : it.getDataShape().getFields().values())
	    {
	    	fieldNames[fieldIndex++] = fieldDefinition.getName();
	    }
	    ValueCollectionList rows = it.getRows();
	    for (int rowNo = 0; rowNo < nRows; rowNo++)
	    {
	    	row = rows.get(rowNo);
	
	    	generator.writeStartObject();
	
	        for(int col = 0; col < nFields; col++)
	        {
	            value = (IPrimitiveType)row.getPrimitive(fieldNames[col]);
	            // A field with no value in a row is left out of that row; with fields a and b, a
	            // row holding only a=1 becomes {"a":1}.
	            if(value != null)
	            {
	            	generator.writeFieldName(fieldNames[col]);
	            	value.writeToGenerator(generator);
	            }
	        }
	
	        generator.writeEndObject();
	    }
	
		generator.writeEndArray();
		generator.writeEndObject();	
	}
	
	/**
	 * Same flush-then-close order as writeInfoTableToWriter, with the aliased row format.
	 */
	protected void writeCompressedInfoTableToWriter(Writer writer, InfoTable it) throws Exception
    {
        JsonGenerator generator = createGenerator(writer);
        writeCompressedInfoTableToGenerator(generator, it); 
        generator.flush();
        generator.close();
    }
	
	/**
	 * Adds "isCompressed":true, lists the fields in ordinal order, and gives each definition an
	 * "alias" entry; rows then use those aliases as keys instead of the full field names.
	 */
	protected void writeCompressedInfoTableToGenerator(JsonGenerator generator, InfoTable it) throws Exception
	{

		generator.writeStartObject();
	
		generator.writeFieldName("isCompressed");
		generator.writeBoolean(true);
		
		generator.writeFieldName("dataShape");
		generator.writeStartObject();
	
		generator.writeFieldName("fieldDefinitions");
		generator.writeStartObject();
	
		int nFields;  
		
		// An alias comes from the field's position in ordinal order, not from its ordinal value:
		// fields with ordinals 1 and 5 get aliases "_0" and "_1".
		FieldDefinition[] fields = it.getDataShape().getFields().getOrderedFieldsByOrdinal().toArray(new FieldDefinition[0]);
		nFields = fields.length;
		
		String[] fieldAliases = new String[nFields];
		
		for (int i=0; i < nFields; i++)
		{
		   fieldAliases[i] = "_" + Integer.toString(i);
		}
		
		for( int i=0; i < nFields; i++ )
		{
		    FieldDefinition field = fields[i];
		    
			generator.writeFieldName(field.getName());
	
			generator.writeStartObject();
			
			generator.writeFieldName("name");
			generator.writeString(field.getName());
			
			generator.writeFieldName("description");
			generator.writeString(field.getDescription());
			
			generator.writeFieldName("baseType");
			generator.writeString(field.getBaseType().name());
			
			generator.writeFieldName("ordinal");
			generator.writeNumber(field.getOrdinal().intValue());
			
    		generator.writeFieldName("alias");
    		generator.writeString(fieldAliases[i]);
			
			field.getAspects().writeToGenerator(generator);
			
			generator.writeEndObject();
		}
	
		generator.writeEndObject();
		generator.writeEndObject();
		
		generator.writeFieldName("rows");
		generator.writeStartArray();
		
	    IPrimitiveType value;
	    ValueCollection row;

	    int nRows = it.getRowCount();
	    // fieldNames and fieldAliases share one index, so col links each name used for lookup to
	    // the alias written as the key.
	    String fieldNames[] = new String[nFields];
	    int fieldIndex = 0;
	    for (FieldDefinition fieldDefinition : fields)
	    {
	    	fieldNames[fieldIndex++] = fieldDefinition.getName();
	    }
	    
	    ValueCollectionList rows = it.getRows();
	    for (int rowNo = 0; rowNo < nRows; rowNo++)
	    {
	    	row = rows.get(rowNo);
	
	    	generator.writeStartObject();
	
	        for(int col = 0; col < nFields; col++)
	        {
	            value = (IPrimitiveType)row.getPrimitive(fieldNames[col]);
	            if(value != null)
	            {
	            	// For fields price and qty in that order, a row becomes {"_0":9.5,"_1":3}; the
	            	// alias entries in fieldDefinitions tie each key back to its field name.
	            	generator.writeFieldName(fieldAliases[col]);
	            	value.writeToGenerator(generator);
	            }
	        }
	
	        generator.writeEndObject();
	    }
	
		generator.writeEndArray();
		generator.writeEndObject();	
	}
	
	protected String writeValueCollectionToString(ValueCollection data, DataShapeDefinition dataShape) throws Exception 
	{
	    StringWriter writer = new StringWriter();
		// This generator is created straight from the factory, without FLUSH_PASSED_TO_STREAM;
		// with a StringWriter as the target, that makes no difference to the result.
		JsonGenerator generator = _factory.createGenerator(writer);
		this.writeValueCollectionToGenerator(generator, data, dataShape);
		
		generator.flush();
		generator.close();
		return writer.toString();
	}
	
    /**
     * Only fields defined in the data shape are written, in its order; fields whose value is
     * absent are skipped, and entries in the collection but not in the shape are ignored.
     */
    protected void writeValueCollectionToGenerator(JsonGenerator generator, ValueCollection data, DataShapeDefinition dataShape) throws Exception 
    {
        generator.writeStartObject();
        for( FieldDefinition field : dataShape.getFields().values() )
        {
            IPrimitiveType value = data.getPrimitive(field.getName());
            if(value == null)
            {
                continue;
            }
            generator.writeFieldName(field.getName());
            value.writeToGenerator(generator);
        }
        generator.writeEndObject();
    }

	
	protected ValueCollection readValueCollectionFromString(String jsonString, DataShapeDefinition dataShape) throws Exception
	{
		JsonParser parser = _factory.createParser(jsonString);
		return this.readValueCollectionFromParser(parser, dataShape);
	}
	
    /**
     * Works in two passes: the first converts each known top-level field to its declared base type
     * and stores it in rawValues, and the second walks the data shape to fill in defaults and
     * re-convert values whose base type still differs. The result therefore holds only fields
     * defined in the shape.
     */
    protected ValueCollection readValueCollectionFromParser(JsonParser parser, DataShapeDefinition dataShape) throws Exception
    {
        ValueCollection rawValues = new ValueCollection();

        // Accepts a parser that sits either before the START_OBJECT or just after it; the loop
        // ends at the first token that is not a field name, normally the END_OBJECT.
        JsonToken token = parser.nextToken();
        if (token == JsonToken.START_OBJECT)
        {
            token = parser.nextToken();
        }

        while (token == JsonToken.FIELD_NAME)
        {
            final String fieldName = parser.getCurrentName();
            FieldDefinition fieldDefinition = dataShape.getFieldDefinition(fieldName);
            Object fieldValue = null;
            token = parser.nextToken();
            try
            {
                // Nested arrays and objects are read as whole subtrees, so the parser moves past
                // them and the loop stays at the top level. JSON null falls to the default case
                // and leaves fieldValue null.
                switch (token)
                {
                    case START_ARRAY:
                        fieldValue = parser.readValueAs(JSONArray.class);
                        break;

                    case START_OBJECT:
                        fieldValue = parser.readValueAs(JSONObject.class);
                        break;

                    case VALUE_NUMBER_INT:
                    case VALUE_NUMBER_FLOAT:
                        fieldValue = parser.getNumberValue();
                        break;

                    case VALUE_STRING:
                        fieldValue = parser.getText();
                        break;

                    case VALUE_TRUE:
                        fieldValue = true;
                        break;

                    case VALUE_FALSE:
                        fieldValue = false;
                        break;

                    default:
                        break;
                }
            }
            catch (Exception e)
            {
            	_logger.error("Failed to construct JSONObject: " + e.getMessage());
            }

            // Fields missing from the shape are read and dropped; a null value or a failed
            // conversion leaves the field out of rawValues, so the second pass treats it as
            // absent.
            if (fieldDefinition != null)
            {
                if (fieldValue != null)
                {
                    try
                    {
                        rawValues.put(fieldName, BaseTypes.ConvertToPrimitive(fieldValue, fieldDefinition.getBaseType()));
                    }
                    catch (Exception e)
                    {
                    	_logger.error("Unable to convert field " + fieldName + " to " + fieldDefinition.getBaseType().name());
                    }
                }
            }
            token = parser.nextToken();
        }

        ValueCollection values = new ValueCollection();
        for (FieldDefinition fieldDefinition : dataShape.getFields().values())
        {
            IPrimitiveType rawValue = (IPrimitiveType)rawValues.get(fieldDefinition.getName());
            // An absent field gets the definition's default value when it has one; otherwise it is
            // left out of the result.
            if(rawValue == null)
            {
                if (fieldDefinition.getDefaultValue() != null)
                {
                    values.put(fieldDefinition.getName(), fieldDefinition.getDefaultValue());
                }
            }
            else
            {
                // A value whose base type already matches is kept as is; any other value is
                // converted, and if that conversion throws, the default value is used when one
                // exists.
                if (rawValue.getBaseType() == fieldDefinition.getBaseType())
                {
                    values.put(fieldDefinition.getName(), rawValue);
                }
                else
                {
                    try
                    {
                        IPrimitiveType newValue = BaseTypes.ConvertToPrimitive(rawValue, fieldDefinition.getBaseType());
                        if (newValue != null)
                        {
                            values.put(fieldDefinition.getName(), newValue);
                        }
                    }
                    catch (Exception e)
                    {
                        if (fieldDefinition.getDefaultValue() != null)
                        {
                            values.put(fieldDefinition.getName(), fieldDefinition.getDefaultValue());
                        }
                    }
                }
            }
        }

        return values;
    }
	
    /**
     * Returns raw values only for the requested top-level names: JSONArray, JSONObject, Number,
     * String, Boolean, or null for JSON null and other tokens. An empty name set returns an empty
     * collection without reading any token.
     */
    protected NamedValueCollection parseSubset(String jsonString, HashSet<String> parameterNames) throws Exception
    {
        JsonParser parser = _factory.createParser(jsonString);

        int nItems = parameterNames.size();
        int foundItems = 0;

        NamedValueCollection values = new NamedValueCollection();

        if (nItems > 0)
        {
            JsonToken token = parser.nextToken();
            if (token == JsonToken.START_OBJECT)
            {
                token = parser.nextToken();
            }

            while (token == JsonToken.FIELD_NAME)
            {
                final String fieldName = parser.getCurrentName();
                // Values of fields that were not requested are still read, so nested structures
                // are skipped as a whole before the next field name.
                Object fieldValue = null;
                token = parser.nextToken();
                try
                {
                    switch (token)
                    {
                        case START_ARRAY:
                            fieldValue = parser.readValueAs(JSONArray.class);
                            break;

                        case START_OBJECT:
                            fieldValue = parser.readValueAs(JSONObject.class);
                            break;

                        case VALUE_NUMBER_INT:
                        case VALUE_NUMBER_FLOAT:
                            fieldValue = parser.getNumberValue();
                            break;

                        case VALUE_STRING:
                            fieldValue = parser.getText();
                            break;

                        case VALUE_TRUE:
                            fieldValue = true;
                            break;

                        case VALUE_FALSE:
                            fieldValue = false;
                            break;

                        default:
                            break;
                    }
                }
                catch (Exception e)
                {
                	_logger.error("Failed to parse JSON: " + e.getMessage());
                }

                if (parameterNames.contains(fieldName))
                {
                    values.put(fieldName, fieldValue);

                    // Stops as soon as the number of matches reaches the number of requested names
                    // and leaves the rest of the input unread. Repeated keys count each time: for
                    // names {a,b} and input {"a":1,"a":2,"b":3}, the second "a" brings the count
                    // to 2, so "b" is never reached.
                    if (++foundItems >= nItems)
                    {
                        break;
                    }
                }
                token = parser.nextToken();
            }
        }

        return values;
    }
    
    /**
     * Looks only at direct children: it returns null when the field is absent or holds a missing
     * node, while a field holding JSON null returns a NullNode and not null.
     */
    protected JsonNode getChildNodeByTagName(ObjectNode node, String tagName) 
    {
    	JsonNode fNode = null;
    	
    	try {
	    	node.findPath(tagName);
			
	    	if(node.has(tagName)) 
	    	{
	    		fNode = (JsonNode)node.get(tagName);
	    	}
	    	
	    	if(fNode == null || fNode.isMissingNode()) 
	    	{
	    		fNode = null;
	    	}
    	} catch(Exception e) {}
    	
		return fNode;
    }
    
}
