/*
 * Common contract for the primitive wrappers, where T is the wrapper class itself and JT is the
 * Java value it holds, as in IPrimitiveType<BlobPrimitive, byte[]>.
 */
package com.brilabex.types.primitives;

import com.fasterxml.jackson.core.JsonGenerator;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.types.BaseTypes;

import java.io.Serializable;
import java.util.Comparator;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public interface IPrimitiveType<T, JT> extends Comparable, Comparator<T>, Serializable {

	 BaseTypes getBaseType();
	
	 JT getValue();
	
	 void setValue(JT value);
	
	 String getStringValue();
	
	 Node convertToXML(Element parent) throws DOMException, Exception;

	 Object getSerializedValue() throws Exception;
	
	 void writeToGenerator(JsonGenerator generator) throws Exception;

	 Object getJSONSerializedValue() throws Exception;
	
	 /**
	  * The implementations shown return their own type holding a copied value.
	  */
	 IPrimitiveType<T, JT> clone();
	
	 void writeToStream(EnhancedDataOutputStream dos) throws Exception;
}
