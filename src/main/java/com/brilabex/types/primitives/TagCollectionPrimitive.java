/*
 * Wraps a TagCollection of TagLink vocabulary and term pairs as a typed primitive. The
 * collection's string form is the exchange format for XML text, the binary stream and
 * getSerializedValue, and each is read back through TagCollection.fromString. JSON comes either
 * from toJSON or from writeToGenerator, which writes each tag as an object with vocabulary and
 * vocabularyTerm fields.
 */
package com.brilabex.types.primitives;

import com.fasterxml.jackson.core.JsonGenerator;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.TagCollection;
import com.brilabex.types.TagLink;

import org.json.JSONArray;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class TagCollectionPrimitive implements IPrimitiveType<TagCollectionPrimitive,TagCollection>, Cloneable {

    private TagCollection _tagCollection = new TagCollection();

    public TagCollectionPrimitive() {
    }

    public TagCollectionPrimitive(TagCollection tagCollection) {
        // Keeps the caller's collection by reference, so later changes to it are seen here; clone
        // is the way to get a separate instance.
        _tagCollection = tagCollection;
    }

    @Override
    public TagCollection getValue() {
        return _tagCollection;
    }

    @Override
    public BaseTypes getBaseType() {
        return BaseTypes.TAGS;
    }

    @Override
    public void setValue(TagCollection value) {
        _tagCollection = value;
    }

    @Override
    public Object getSerializedValue() {
        return getStringValue();
    }
    
    @Override
    public Object getJSONSerializedValue() {
        Object o;
        // Any failure in toJSON is swallowed and replaced by a fresh JSON value from
        // JSONUtilities, so this method does not propagate that exception.
        try {
            o = _tagCollection.toJSON();
        } catch(Exception e) {
            o = JSONUtilities.createJSON();
        }
        return o;
    }

    @Override
    public void writeToGenerator(JsonGenerator generator) throws Exception{
        // An empty collection writes an empty array.
        generator.writeStartArray();
        
        for (TagLink tag : this.getValue()){
            generator.writeStartObject();
            generator.writeFieldName("vocabulary");
            generator.writeString(tag.getVocabulary());
            generator.writeFieldName("vocabularyTerm");
            generator.writeString(tag.getVocabularyTerm());
            generator.writeEndObject();
        }
        
        generator.writeEndArray();
    }

    @Override 
    public int compareTo(Object value) {
        return this.getValue().compareTo((TagCollection)value);
    }
    
    @Override
    public int compare(TagCollectionPrimitive v1, TagCollectionPrimitive v2) {
        return v1.getValue().compareTo(v2.getValue());
    }
    
    public static TagCollectionPrimitive convertFromObject(Object data) throws Exception {
        TagCollectionPrimitive prim;
    	// A String is parsed with fromString and a JSONArray with fromJSON. Other types go to the
    	// BaseTypes conversion error, leaving prim null.
    	if(data instanceof TagCollection) {
            prim = new TagCollectionPrimitive((TagCollection) data);
        } else if (data instanceof String) {
            prim = new TagCollectionPrimitive(TagCollection.fromString((String) data));
        } else if (data instanceof JSONArray) {
            TagCollection tagCollection = TagCollection.fromJSON((JSONArray) data);
            prim = new TagCollectionPrimitive(tagCollection);
        } else if (data instanceof Document) {
            prim = convertFromXML(((Document) data).getDocumentElement());
        } else {
            prim = null;
            BaseTypes.generateConversionException(data, BaseTypes.TAGS);
        }
    	return prim;
    }
    
    @Override
    public TagCollectionPrimitive clone() {
        // The value is copied through TagCollection.clone rather than shared by reference as the
        // constructor does.
        return new TagCollectionPrimitive(this.getValue().clone());
    }
    
    public static TagCollectionPrimitive convertFromXML(Element content) throws Exception {
        return new TagCollectionPrimitive(TagCollection.fromString(XMLUtilities.getNodeValue(content)));
    }
    
    @Override
    public String getStringValue() {
        return _tagCollection.toString();
    }
    
    @Override
    public Node convertToXML(Element parent) {
        return parent.getOwnerDocument().createTextNode(this.getStringValue());
    }

    public static TagCollectionPrimitive readFromStream(EnhancedDataInputStream dis) throws Exception {
        return new TagCollectionPrimitive(TagCollection.fromString(dis.readUTF8()));
    }

    @Override
    public void writeToStream(EnhancedDataOutputStream dos) throws Exception {
        // readFromStream reverses this by passing the readUTF8 result to fromString.
        dos.writeUTF8(this.getStringValue());
    }
}
