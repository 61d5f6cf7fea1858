package com.brilabex.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.joda.time.DateTime;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** 
 * Static utilities for working with XML
 */
public final class XMLUtilities
{
    /** When true (the default), created parsers disable external entities and DOCTYPE declarations. Allows us to turn it off. **/
    public static boolean ENABLE_XXE = true;
    
    
    /**
     * Private constructor
     */
    private XMLUtilities()
    {}
    
    /** Creates and returns a new javax.xml.transform.TransformerFactory instance **/
    public static TransformerFactory createTransformerFactory(   ) {
        // A new factory is built on every call, so no factory instance is shared between threads.
        TransformerFactory dFactory = TransformerFactory.newInstance();

        return dFactory;
    }
    
    /** Creates and returns a new javax.xml.parsers.DocumentBuilderFactory instance **/
    public static DocumentBuilderFactory createDocumentBuilderFactory(   ) throws ParserConfigurationException {
        // A fresh factory is built per call with the current flag value, so no configured factory
        // is shared.
        DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
        
        // Namespace awareness matters because the child lookups compare getLocalName(). That is
        // null for elements from a parser without namespace support, or for elements made with
        // createElement.
        dFactory.setNamespaceAware(true);
        
        // The flag is read each time a factory is built. Changing it affects only parsers created
        // afterwards.
        if(ENABLE_XXE) {
            String FEATURE = null;
            
            FEATURE = "http://xml.org/sax/features/external-general-entities";
            dFactory.setFeature(FEATURE, false);
        
            FEATURE = "http://xml.org/sax/features/external-parameter-entities";
            dFactory.setFeature(FEATURE, false);
        
            // While this is true, any input containing a DOCTYPE declaration fails to parse, even
            // one with only internal declarations. If the parser does not support one of these
            // features, setFeature throws ParserConfigurationException, and every parse and create
            // method passes it on.
            FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";
            dFactory.setFeature(FEATURE, true);
        }

        return dFactory;
    }
    
    /** Returns an org.w3c.dom.Document from the passed InputStream */
    public static Document createDocumentFromStream(InputStream is) throws Exception
    {
        // No entity resolver is set here. DocumentBuilder.parse throws IllegalArgumentException
        // for a null stream, whereas getDocument(InputStream) returns null.
        return (createDocumentBuilderFactory().newDocumentBuilder()).parse(is);
    }
    
    /**
     * Creates and returns a new org.w3c.dom.Document, or null if there is an error
     * 
     * @return a new org.w3c.dom.Document, or null if there is an error
     */
    public static Document createDocument( )
    {
        Document doc = null;
        
        try
        {
            DocumentBuilderFactory dFactory = createDocumentBuilderFactory();
            DocumentBuilder dBuilder = dFactory.newDocumentBuilder();
            doc = dBuilder.newDocument();
        }
        catch (Exception e)
        {   }
        
        return doc;
    }
    
    /**
     * Parses the passed content into a new org.w3c.dom.Document, or returns null if the content is null or empty
     * 
     * @param sContent a String containing content XML
     * @return a new org.w3c.dom.Document, or null if the content is null or empty
     */
    public static Document createDocument(String sContent) throws ParserConfigurationException, SAXException, IOException
    {
        Document doc = null;
        
        // Null or empty content returns null without parsing, so callers must handle null as well
        // as parse exceptions.
        if (!StringUtilities.isNullOrEmpty(sContent))
        {
            DocumentBuilderFactory dFactory = createDocumentBuilderFactory();
            DocumentBuilder dBuilder = dFactory.newDocumentBuilder();
            // These parsers get a GenericEntityResolver. createDocumentFromStream and
            // createDocument() do not set one.
            dBuilder.setEntityResolver(new GenericEntityResolver());
            StringReader sReader = new StringReader(sContent);
            doc = dBuilder.parse(new InputSource(sReader));
            sReader.close();
        }
        
        return doc;
    }
    
    /**
     * Returns an org.w3c.dom.Document containing the parsed InputStream from the passed file
     * 
     * @param file the XML file to parse
     * @return an org.w3c.dom.Document containing the parsed InputStream from the passed file
     */
    public static Document getDocument(File file) throws Exception
    {
        // A missing or unreadable file throws FileNotFoundException before any parsing starts.
        FileInputStream fs = new FileInputStream(file);
        try
        {
            return getDocument(fs);
        }
        finally
        {
            fs.close();
        }
    }

    /**
     * Returns an org.w3c.dom.Document containing the parsed passed InputStream, or null if the stream is null
     * 
     * @param in the XML stream to parse
     * @return an org.w3c.dom.Document containing the parsed passed InputStream
     */
    public static Document getDocument(InputStream in) throws Exception
    {
        Document doc = null;
        
        // A null stream gives null instead of an exception. The stream is not closed here, so the
        // caller still owns it.
        if (in != null)
        {
            DocumentBuilderFactory dFactory = createDocumentBuilderFactory();
            DocumentBuilder dBuilder = dFactory.newDocumentBuilder();
            dBuilder.setEntityResolver(new GenericEntityResolver());
            doc = dBuilder.parse(in);
        }
        
        return doc;
    }
    
    /**
     * Returns an org.w3c.dom.Document containing the parsed passed reader, or null if the reader is null
     * 
     * @param in the XML reader to parse
     * @return an org.w3c.dom.Document containing the parsed passed Reader
     */
    public static Document getDocument(Reader in) throws Exception
    {
        Document doc = null;
        
        // A null reader gives null. The reader is left open for the caller.
        if (in != null)
        {
            DocumentBuilderFactory dFactory = createDocumentBuilderFactory();
            DocumentBuilder dBuilder = dFactory.newDocumentBuilder();
            dBuilder.setEntityResolver(new GenericEntityResolver());
            doc = dBuilder.parse(new InputSource(in));
        }
        
        return doc;
    }
    

    /**
     * Outputs the passed org.w3c.dom.Document to the passed OutputStream
     * 
     * @param doc an org.w3c.dom.Document
     * @param output an OutputStream
     */
    public static void outputXMLDoc(Document doc, OutputStream output) throws Exception
    {
        // A transformer built without a stylesheet is an identity copy of the DOM, and it writes
        // an XML declaration by default.
        Transformer outerXmlTransformer =  createTransformerFactory().newTransformer();
        DOMSource nodeSource = new DOMSource(doc);
        StreamResult streamResult =  new StreamResult(output);
        outerXmlTransformer.transform(nodeSource,streamResult);
        // Output is flushed but not closed, leaving the stream to the caller.
        output.flush();

    }    

    public static void outputXMLDocFormatted(Document doc, OutputStream output, Integer indent) throws Exception
    {
        Transformer outerXmlTransformer =  createTransformerFactory().newTransformer();
        // A null indent defaults to 4 spaces per nesting level; for example, 2 puts a third-level
        // element 6 spaces in.
        Integer indentValue = (indent == null) ? 4 : indent;
        
        outerXmlTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // This property key is namespace-qualified, so a transformer that does not know it ignores
        // it instead of throwing. Its own indent width then applies.
        outerXmlTransformer.setOutputProperty( "{http://xml.apache.org/xslt}indent-amount", Integer.toString( indentValue ));
       
        DOMSource nodeSource = new DOMSource(doc);
        StreamResult streamResult =  new StreamResult(output);
        outerXmlTransformer.transform(nodeSource,streamResult);
        output.flush();
    } 
    
    /**
     * Outputs the passed org.w3c.dom.Document to the passed Writer
     * 
     * @param doc an org.w3c.dom.Document
     * @param output a Writer
     */
    public static void outputXMLDoc(Document doc, Writer output) throws Exception
    {
        Transformer outerXmlTransformer =  createTransformerFactory().newTransformer();
        DOMSource nodeSource = new DOMSource(doc);
        StreamResult streamResult =  new StreamResult(output);
        outerXmlTransformer.transform(nodeSource,streamResult);
        output.flush();

    }

    public static void outputXMLDoc(Document doc, Writer output, Integer indent) throws Exception
    {
        Transformer outerXmlTransformer =  createTransformerFactory().newTransformer();
        Integer indentValue = (indent == null) ? 4 : indent;
        
        outerXmlTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
        outerXmlTransformer.setOutputProperty( "{http://xml.apache.org/xslt}indent-amount", Integer.toString( indentValue ));
        
        DOMSource nodeSource = new DOMSource(doc);
        StreamResult streamResult =  new StreamResult(output);
        outerXmlTransformer.transform(nodeSource,streamResult);
        output.flush();
    }     

    /**
     * Outputs the passed org.w3c.dom.Document to the file specified by the passed file path
     * 
     * @param outdoc an org.w3c.dom.Document to output
     * @param filepath a String containing the path of the destination file
     */
    public static void outputXMLDoc(Document outdoc, String filepath) throws Exception
    {
        // FileOutputStream truncates an existing file. The bytes are UTF-8, which matches the
        // default encoding named in the XML declaration.
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filepath),
                "UTF-8"));
        try
        {
            outputXMLDoc(outdoc, writer);
            writer.flush();
        }
        finally
        {
            writer.close();
        }
    }

    /**
     * Outputs the passed org.w3c.dom.Document to the file specified by the passed file path
     * 
     * @param outdoc an org.w3c.dom.Document to output
     * @param filepath a String containing the path of the destination file
     */
    public static void outputXMLDocFormatted(Document outdoc, String filepath, Integer indent) throws Exception
    {
        // The file is truncated and written as UTF-8. The declaration written by default names
        // UTF-8 as well.
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filepath),
                "UTF-8"));
        try
        {
            outputXMLDoc(outdoc, writer, indent);
            writer.flush();
        }
        finally
        {
            writer.close();
        }
    }    
    
    /**
     * Returns a string containing the passed org.w3c.dom.Document
     * 
     * @param doc an org.w3c.dom.Document
     * @return a string containing the passed org.w3c.dom.Document
     */
    public static String outputXMLDoc(Document doc)
    {
        
        String sResult;
        try
        {
            StringWriter SW = new StringWriter();
        
            Transformer outerXmlTransformer =  createTransformerFactory().newTransformer();
            DOMSource nodeSource = new DOMSource(doc);
            StreamResult streamResult =  new StreamResult(SW);
            outerXmlTransformer.transform(nodeSource,streamResult);
            SW.flush();
            sResult = SW.toString();
            SW.close();
        }
        catch (Exception e)
        {
            sResult = "";
        }
        return sResult;
    }   

    /**
     * Returns a string containing the passed org.w3c.dom.Document
     * 
     * @param doc an org.w3c.dom.Document
     * @return a string containing the passed org.w3c.dom.Document
     */
    public static String outputXMLDocFormatted(Document doc, Integer indent)
    {
        
        String sResult;
        try
        {
            StringWriter SW = new StringWriter();
        
            Transformer outerXmlTransformer =  createTransformerFactory().newTransformer();
            Integer indentValue = (indent == null) ? 4 : indent;
            
            outerXmlTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
            outerXmlTransformer.setOutputProperty( "{http://xml.apache.org/xslt}indent-amount", Integer.toString( indentValue ));
            
            DOMSource nodeSource = new DOMSource(doc);
            StreamResult streamResult =  new StreamResult(SW);
            outerXmlTransformer.transform(nodeSource,streamResult);
            SW.flush();
            sResult = SW.toString();
            SW.close();
        }
        catch (Exception e)
        {
            sResult = "";
        }
        return sResult;
    }    
    
    /**
     * Returns a string containing the passed org.w3c.dom.Node, without an XML declaration
     * 
     * @param sourceNode an org.w3c.dom.Node
     * @return a string containing the passed org.w3c.dom.Node, or "" if there is an error
     */
    public static String outerXML( Node sourceNode )
    {
        
        String result = "";

        try {

            Transformer outerXmlTransformer =  createTransformerFactory().newTransformer();
            // The declaration is omitted so that the fragment can be embedded inside other XML
            // text.
            outerXmlTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            DOMSource nodeSource = new DOMSource(sourceNode);
            StringWriter resultStringWriter = new StringWriter();
            StreamResult streamResult =  new StreamResult(resultStringWriter);
            outerXmlTransformer.transform(nodeSource,streamResult);
            result = resultStringWriter.toString();

        } catch (Exception e) {}
        
        return result;
    }   

    
    /**
     * Returns a String containing the concatenation of all direct text child nodes of the passed node
     * 
     * @param node an org.w3c.dom.Node
     * @return a String containing the concatenation of all direct text child nodes of the passed node
     */
    public static String getTextContent(Node node)
    {
        Node childnode;
        StringBuilder sMessage = new StringBuilder();
        
        childnode = node.getFirstChild();
        while (childnode != null)
        {
            // CDATA sections are skipped here, unlike getNodeValue: <a>x<![CDATA[y]]>z</a> gives
            // "xz" here and "xyz" there.
            if (childnode.getNodeType() == Node.TEXT_NODE)
                sMessage.append(childnode.getNodeValue());
            childnode = childnode.getNextSibling();
        }

        return sMessage.toString();
    }
    
    /**
     * Searches for the element with the passed tag name, and returns its node value, or returns an empty String 
     * if the element is not found
     * 
     * @param node the org.w3c.dom.Node containing the passed child element
     * @param element a String containing the tag name of an element of the passed node
     * @return String containing the value of the element whose tag name was passed
     */
    public static String getElementValueByTagName(Element node, String element)
    {
        Element eValue = getElementByTagName(node, element);
    
        // The search reaches any depth, not just direct children. An element that is present but
        // has no text gives "", the same as a missing one.
        return ((eValue != null) ? getNodeValue(eValue) : "");
    }    

    /**
     * Searches for the element with the passed tag name, and returns its node value, or returns 0 
     * if the element is not found
     * 
     * @param node the org.w3c.dom.Node containing the passed child element
     * @param element a String containing the tag name of an element of the passed node
     * @return Double containing the value of the element whose tag name was passed
     */
    public static Double getDoubleElementValueByTagName(Element node, String element)
    {
        Element eValue = getElementByTagName(node, element);

        // Only a missing element gives 0. An empty element yields "", and that, like any
        // non-numeric text, throws NumberFormatException. Double.parseDouble accepts surrounding
        // whitespace such as " 5 ".
        return ((eValue != null) ? Double.parseDouble(getNodeValue(eValue)) : new Double(0));
    }    

    /**
     * Searches for the element with the passed tag name, and returns its node value, or returns 0 
     * if the element is not found
     * 
     * @param node the org.w3c.dom.Node containing the passed child element
     * @param element a String containing the tag name of an element of the passed node
     * @return Long containing the value of the element whose tag name was passed
     */
    public static Long getLongElementValueByTagName(Element node, String element)
    {
        Element eValue = getElementByTagName(node, element);

        // Long.parseLong does not trim, so " 5" throws, and so does "5.0"; only a missing element
        // gives 0.
        return ((eValue != null) ? Long.parseLong(getNodeValue(eValue)) : new Long(0));
    }    
  
    
    /**
     * Searches for the element with the passed tag name, and returns its node value, or returns FALSE 
     * if the element is not found
     * 
     * @param node the org.w3c.dom.Node containing the passed child element
     * @param element a String containing the tag name of an element of the passed node
     * @return Boolean containing the value of the element whose tag name was passed
     */    
    public static Boolean getBooleanElementValueByTagName(Element node, String element)
    {
        Element eValue = getElementByTagName(node, element);

        // Text conversion is left to StringUtilities.parseBoolean; only a missing element gives
        // FALSE here.
        return ((eValue != null) ? Boolean.valueOf(StringUtilities.parseBoolean(getNodeValue(eValue))) : Boolean.FALSE);
    }    

    
    /**
     * Searches for the element with the passed tag name, and returns its node value, or returns a base 
     * DateTime if the element is not found or cannot be parsed
     * 
     * @param node the org.w3c.dom.Node containing the passed child element
     * @param element a String containing the tag name of an element of the passed node
     * @return DateTime containing the value of the element whose tag name was passed
     */
    public static DateTime getDateTimeElementValueByTagName(Element node, String element)
    {
        Element eValue = getElementByTagName(node, element);
        DateTime time;

        // Unlike the numeric getters, parse failures are caught here. A malformed value and a
        // missing element both give DateTime(0), the epoch instant, and the caller cannot tell
        // them apart.
        if (eValue != null)
        {
            try
            {
                time = DateUtilities.parseDateTime(getNodeValue(eValue));
            }
            catch (Exception e)
            {
                time = new DateTime(0);
            } 
        }
        else
            time = new DateTime(0);
        
        return time;
    }    

    
    /**
     * Searches for a DIRECT child element with the passed tag name (not including namespace), and returns this child element, 
     * or NULL if the element is not found
     * 
     * @param node the org.w3c.dom.Node to search
     * @param element a String containing the tag name of an element of the passed node, not including the namespace
     * @return org.w3c.dom.Element with the passed tagname, or NULL if an element of this name is not found
     */
    public static Element getChildElementByTagName(Element node, String element)
    {
        Node childnode;
        try
        {
            childnode = node.getFirstChild();
            while (childnode != null)
            {
                // Only the local name is compared, so <a:x> and <b:x> both match "x" and the first
                // in document order is returned. A child element with a null local name throws
                // inside the try. The lookup then returns null even if a later sibling would
                // match, and a null node also gives null.
                if ((childnode.getNodeType() == Node.ELEMENT_NODE) && (childnode.getLocalName().equals(element)))
                    return (Element)childnode;
                childnode = childnode.getNextSibling();
            }
        }
        catch(Exception e)
        {}

        return null;
    }
    
    
    
    /**
     * Searches and retrieves the direct children of type element within a node
     * 
     * @param node the org.w3c.dom.Node to search
     * @return a ArrayList of org.w3c.dom.Element objects
     */
    public static ArrayList<Element> getChildElements(Element node)
    {
        Node childnode;
        ArrayList<Element> alElements = new ArrayList<Element>();
        // A null node throws NullPointerException. The list is a new snapshot, so changing it does
        // not alter the DOM.
        childnode = node.getFirstChild();
        while (childnode != null)
        {
            if (childnode.getNodeType() == Node.ELEMENT_NODE)
            {
                alElements.add((Element)childnode);
            }
            childnode = childnode.getNextSibling();
        }

        return alElements;
    }
    
    
    /**
     * Searches and retrieves all element nodes that are direct children of the passed node, with a given element name
     * 
     * @param node the org.w3c.dom.Node to search
     * @return a ArrayList of org.w3c.dom.Element objects
     */
    public static ArrayList<Element> getChildElementsByTagName(Element node, String element)
    {
        Node childnode;
        ArrayList<Element> alElements = new ArrayList<Element>();
        childnode = node.getFirstChild();
        while (childnode != null)
        {
            // There is no try here, unlike getChildElementByTagName. A child element with a null
            // local name makes this throw NullPointerException.
            if ((childnode.getNodeType() == Node.ELEMENT_NODE) && (childnode.getLocalName().equals(element)))
            {
                alElements.add((Element)childnode);
            }
            childnode = childnode.getNextSibling();
        }

        return alElements;
    }
    
    /**
     * Searches for a direct child element with the passed tag name (not including namespace) and returns its node value, or
     * returns null if the child element is not found
     * 
     * @param node the org.w3c.dom.Node containing the passed child element
     * @param element a String containing the tag name of a child element of the passed node, not including the namespace
     * @return String containing the value of the child element whose tag name was passed
     */    
    public static String getChildElementValueByTagNameWithNull(Element node, String element)
    {
        Element eValue = getChildElementByTagName(node, element);
        // This keeps absence (null) apart from an empty element (""). The non-null variant below
        // returns "" for both.
        return ((eValue != null) ? getNodeValue(eValue) : null);
    }
    
   /**
     * Searches for a direct child element with the passed tag name (not including namespace) and returns its node value, or
     * returns an empty string if the child element is not found
     * 
     * @param node the org.w3c.dom.Node containing the passed child element
     * @param element a String containing the tag name of a child element of the passed node, not including the namespace
     * @return String containing the value of the child element whose tag name was passed
     */    
    public static String getChildElementValueByTagName(Element node, String element)
    {
        Element eValue = getChildElementByTagName(node, element);
        // A missing child and a present child without text both give "". Use the WithNull variant
        // to tell them apart.
        return ((eValue != null) ? getNodeValue(eValue) : "");
    }

    /**
     * Searches for a direct child element with the passed tag name (not including namespace) and returns its node value, or
     * returns 0 if the child element is not found
     * 
     * @param node the org.w3c.dom.Node containing the passed child element
     * @param element a String containing the tag name of a child element of the passed node, not including the namespace
     * @return Double containing the value of the child element whose tag name was passed
     */    
    public static Double getChildDoubleElementValueByTagName(Element node, String element)
    {
        Element eValue = getChildElementByTagName(node, element);
        return ((eValue != null) ? Double.parseDouble(getNodeValue(eValue)) : new Double(0));
    }

    /**
     * Searches for a direct child element with the passed tag name (not including namespace) and returns its node value, or
     * returns 0 if the child element is not found
     * 
     * @param node the org.w3c.dom.Node containing the passed child element
     * @param element a String containing the tag name of a child element of the passed node, not including the namespace
     * @return Long containing the value of the child element whose tag name was passed
     */    
    public static Long getChildIntegerElementValueByTagName(Element node, String element)
    {
        // The value is parsed as a long, so numbers beyond int range are accepted. The same
        // whitespace and empty-text rules as the Long variant above apply.
        Element eValue = getChildElementByTagName(node, element);
        return ((eValue != null) ? Long.parseLong(getNodeValue(eValue)) : new Long(0));
    }
    
   
    /**
     * Searches for a direct child element with the passed tag name (not including namespace) and returns its node value, or
     * returns FALSE if the child element is not found
     * 
     * @param node the org.w3c.dom.Node containing the passed child element
     * @param element a String containing the tag name of a child element of the passed node, not including the namespace
     * @return Boolean containing the value of the child element whose tag name was passed
     */    
    public static Boolean getChildBooleanElementValueByTagName(Element node, String element)
    {
        Element eValue = getChildElementByTagName(node, element);
        // Only a missing child gives FALSE; present text goes to StringUtilities.parseBoolean.
        return ((eValue != null) ? Boolean.valueOf(StringUtilities.parseBoolean(getNodeValue(eValue))) : Boolean.FALSE);
    }

    
    /**
     * Searches for a direct child element with the passed tag name (not including namespace) and returns its node value, or
     * returns a base DateTime if the child element is not found or cannot be parsed
     * 
     * @param node the org.w3c.dom.Node containing the passed child element
     * @param element a String containing the tag name of a child element of the passed node, not including the namespace
     * @return DateTime containing the value of the child element whose tag name was passed
     */    
    public static DateTime getChildDateTimeElementValueByTagName(Element node, String element)
    {
        Element eValue = getChildElementByTagName(node, element);
        DateTime time;

        // A malformed value and a missing child both give DateTime(0), the epoch instant.
        if (eValue != null)
        {
            try
            {
                time = DateUtilities.parseDateTime(getNodeValue(eValue));
            }
            catch (Exception e)
            {
                time = new DateTime(0);
            } 
        }
        else
            time = new DateTime(0);
        
        return time;
    }
    
    /**
     * Searches for any element (direct child or not) with the passed tag name and returns the first one found, or
     * returns null if the element is not found
     * 
     * @param node the org.w3c.dom.Node containing the passed element
     * @param element a String containing the tag name of a descendant element of the passed node
     * @return org.w3c.dom.Element with the given tag name, or NULL if the element is not found
     */     
    public static Element getElementByTagName(Element node, String element)
    {
        // getElementsByTagName matches the qualified name including any prefix, not the local
        // name. So <p:x> is found by "p:x" here, but by "x" in the child lookups. The search
        // covers all descendants at any depth, excluding the element itself. The first match in
        // document order wins, and "*" matches any element.
        NodeList nlNodes = node.getElementsByTagName(element);
        return ((nlNodes.getLength() > 0) ? (Element)nlNodes.item(0) : null);
    }
    

    /**
     * Returns the text value of a text, attribute or CDATA node; for elements, returns the concatenation of
     * all direct text and CDATA children. Returns "" for other node types or elements without such children.
     * 
     * @param node the org.w3c.dom.Node to read
     * @return text value of the node, or "" if none is found
     */    
    public static String getNodeValue(Node node)
    {
        String nodeValue;
        Node childnode;

        // For elements, only direct text and CDATA children are joined. Nested element text is
        // skipped, e.g. <a>1<b>2</b>3</a> gives "13". Starting from null lets an element with no
        // such children return "".
        if (node.getNodeType() == Node.ELEMENT_NODE)
        {
            nodeValue = null;
            childnode = node.getFirstChild();
            while (childnode != null)
            {
                if ((childnode.getNodeType() == Node.TEXT_NODE) || (childnode.getNodeType() == Node.CDATA_SECTION_NODE))
                {
                    if (nodeValue == null)
                        nodeValue = childnode.getNodeValue();
                    else
                        nodeValue = nodeValue + childnode.getNodeValue();
                }
                childnode = childnode.getNextSibling();
            }
            if (nodeValue == null)
                nodeValue = "";
        }
        else if (node.getNodeType() == Node.TEXT_NODE)
            nodeValue = ((Text)node).getNodeValue();
        else if (node.getNodeType() == Node.ATTRIBUTE_NODE)
            nodeValue = ((Attr)node).getNodeValue();
        else if (node.getNodeType() == Node.CDATA_SECTION_NODE)
            nodeValue = ((CDATASection)node).getNodeValue();
        else
            nodeValue = "";
    
        
        return nodeValue;
    }    

    /**
     * Sets the value of a Node of any type (including elements, attributes, and cdata sections)
     * 
     * @param nodeTarget the org.w3c.dom.Node whose value is set
     * @param value a String containing the new value
     */    
    public static void setNodeValue(Node nodeTarget, String value)
    {
        Text nodeText;
        Node childnode;
        int nTextNodes;
        ArrayList<Node> alTextNodes;
        int i;
    
        //--- If the target is an  element, then first remove its existing text nodes from it, and then add a new
        //    text node
        if (nodeTarget.getNodeType() == Node.ELEMENT_NODE)
        {
            // Text and CDATA children are collected first and removed afterwards. Removing a node
            // while walking the sibling chain would clear its next-sibling link and end the loop
            // after the first removal.
            alTextNodes = new ArrayList<Node>();
            childnode = nodeTarget.getFirstChild();
            while (childnode != null)
            {
                if ((childnode.getNodeType() == Node.TEXT_NODE) || (childnode.getNodeType() == Node.CDATA_SECTION_NODE))
                    alTextNodes.add(childnode);
                childnode = childnode.getNextSibling();
            }

            nTextNodes = alTextNodes.size();
            for (i = 0; i < nTextNodes; i++)
                nodeTarget.removeChild((Node)alTextNodes.get(i));
    
            // All text and CDATA children are replaced by one plain Text node, so CDATA sections
            // are lost. Child elements are kept and the new text goes after them, e.g.
            // <a>x<b/>y</a> set to "z" becomes <a><b/>z</a>.
            nodeText = nodeTarget.getOwnerDocument().createTextNode(value);
            nodeTarget.appendChild(nodeText);    
        }
        // These checks are separate ifs, but a node has exactly one type, so at most one branch
        // runs. Comments, processing instructions and other node types are left unchanged without
        // any error.
        if (nodeTarget.getNodeType() ==  Node.TEXT_NODE)
            ((Text)nodeTarget).setNodeValue(value);
        if (nodeTarget.getNodeType() ==  Node.ATTRIBUTE_NODE)
            ((Attr)nodeTarget).setNodeValue(value);
        if (nodeTarget.getNodeType() ==  Node.CDATA_SECTION_NODE)
            ((CDATASection)nodeTarget).setNodeValue(value);
    }

}
