package com.brilabex.types.primitives;

import com.fasterxml.jackson.core.JsonGenerator;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.types.BaseTypes;

import java.io.StringReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XMLPrimitive
 * 
 */
public final class XMLPrimitive implements IPrimitiveType<XMLPrimitive, Document>, Cloneable {
	/**
	 * May be null: the parsing constructors store null instead of throwing when no document can be
	 * built.
	 */
	private Document _xmldoc;

	/**
	 * Default constructor
	 */
	public XMLPrimitive() {
		try {
			_xmldoc = javax.xml.parsers.DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();
		} catch (Exception e) {
			_xmldoc = null;
		}
	}

	/**
	 * Typed constructor
	 * 
	 * @param xmlString
	 *            The initial typed value
	 */
	public XMLPrimitive(String xmlString) {
		try {
			// Malformed or unreadable text leaves the value null rather than throwing.
			_xmldoc = XMLUtilities.getDocument(new StringReader(xmlString));
		} catch (Exception e) {
			_xmldoc = null;
		}
	}

	/**
	 * Typed constructor.
	 * 
	 * @param doc
	 *            The XML Document value
	 */
	public XMLPrimitive(Document doc) {
		_xmldoc = doc;
	}

	@Override
	public BaseTypes getBaseType() {
		return BaseTypes.XML;
	}

	@Override
	public Document getValue() {
		return _xmldoc;
	}

	@Override
	public void setValue(Document doc) {
		_xmldoc = doc;
	}

	@Override
	public Object getSerializedValue() {
		return getStringValue();
	}

	@Override
	public Object getJSONSerializedValue() {
		return XMLUtilities.outerXML(_xmldoc);
	}

	@Override
	public void writeToGenerator(JsonGenerator generator) throws Exception {
		generator.writeString(XMLUtilities.outerXML(_xmldoc));
	}

	@Override
	public int compareTo(Object value) {
		// XML values have no ordering here: every comparison returns -1, even of a value with
		// itself.
		return -1;
	}

	@Override
	public int compare(XMLPrimitive v1, XMLPrimitive v2) {
		return -1;
	}

	/**
	 * Converts a generic Object to a XMLPrimitive
	 * 
	 * @param data
	 *            The object to convert
	 * 
	 * @return The converted value
	 * @throws Exception
	 */
	public static XMLPrimitive convertFromObject(Object data) throws Exception {
		XMLPrimitive primitive;

		if (data instanceof Document) {
			primitive = new XMLPrimitive((Document) data);
		} else if (data instanceof Node) {
			Document doc=com.brilabex.common.utils.XMLUtilities.createDocument();
			
			// A DOM node belongs to one document, so it is deep-copied with importNode before it
			// can be appended to the new one.
			doc.appendChild(doc.importNode((Node)data,true));
			primitive = new XMLPrimitive(doc);
		} else if (data instanceof String) {
			primitive = new XMLPrimitive((String) data);
		} else {
			BaseTypes.generateConversionException(data, BaseTypes.XML);
			primitive = null;
		}

		return primitive;
	}

	@Override
	public XMLPrimitive clone() {
		// Shallow: the clone shares the same Document instance.
		return new XMLPrimitive(_xmldoc);
	}

	/**
	 * Converts an XML Element into an XMLPrimitive value
	 * 
	 * @param content
	 *            The XML Element containing data
	 * 
	 * @return The value converted to an XMLPrimitive
	 */
	public static XMLPrimitive convertFromXML(Element content) {
		/*
		 * Import the content's first child element, as convertToXML wrote it, into a new document
		 * that becomes the value.
		 */
		Document doc = com.brilabex.common.utils.XMLUtilities.createDocument();
		Element eDoc = (Element) doc.importNode(XMLUtilities.getChildElements(content).get(0), true);
		doc.appendChild(eDoc);

		return new XMLPrimitive(doc);
	}

	@Override
	public String getStringValue() {
		return XMLUtilities.outputXMLDoc(_xmldoc);
	}

	@Override
	public Node convertToXML(Element parent) {
		// Returns null for a null document or one with no root element. Otherwise returns a deep
		// copy owned by the parent's document but not yet appended.
		return (_xmldoc!=null && _xmldoc.getDocumentElement()!=null) ? parent.getOwnerDocument().importNode(_xmldoc.getDocumentElement(), true) : null;
	}

	/**
	 * Reads a XMLPrimitive from a data stream.
	 * 
	 * @param dis
	 *            The EnhancedDataInputStream
	 * 
	 * @return The read object
	 * @throws Exception
	 */
	public static XMLPrimitive readFromStream(EnhancedDataInputStream dis) throws Exception {
		return new XMLPrimitive(XMLUtilities.createDocument(dis.readUTF8()));
	}

	@Override
	public void writeToStream(EnhancedDataOutputStream dos) throws Exception {

		// The text written here must be parseable by createDocument in readFromStream.
		dos.writeUTF8(getStringValue());
	}
}
