/*
 * Holds a password as plain text in memory, while every outward path writes the encrypted form:
 * JSON, generator output, XML CDATA and the binary stream. Every inward static converter decrypts
 * what it reads. Encryption and decryption are looked up by reflection on a class that may be
 * absent, and without that class both directions pass the text through unchanged. Comparisons and
 * getStringValue use the plain value.
 */
package com.brilabex.types.primitives;

import com.fasterxml.jackson.core.JsonGenerator;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.StringUtilities;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.types.BaseTypes;

import java.lang.reflect.Method;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class PasswordPrimitive implements IPrimitiveType<PasswordPrimitive,String>, Cloneable {

    private String _value = "";

    public PasswordPrimitive() {
    }

    public PasswordPrimitive(String value) {
        setValue(value);
    }

    @Override
    public BaseTypes getBaseType() {
        return BaseTypes.PASSWORD;
    }

    @Override
    public String getValue() {
        return _value;
    }
    
    @Override
    public String getStringValue() {
        return _value;
    }

    @Override
    public void setValue(String value) {
        // Copies the argument into a new String, so a null argument throws NullPointerException.
        _value = new String(value);
    }

    @Override
    public Object getSerializedValue() throws Exception {
          return this.getEncryptedValue();
    }

    /**
     * Returns null instead of throwing when the class cannot be loaded, since any Throwable is
     * swallowed; callers treat null as meaning no encryption is available.
     */
    protected static Class getSecureDataInstance() {
        Class c = null;
        try {
            c = Class.forName("com.brilabex.security.encryption.SecureData");
        } catch (Throwable e){}
        
        return c;
    }
    
    /**
     * With the class present, an empty value returns "" without calling the encryptor, and a
     * non-empty value is passed to the static encryptBase64Shared method. Failures are rethrown
     * keeping only the message.
     */
    public String getEncryptedValue() throws Exception {
        String encryptedValue = "";
        Class klass = getSecureDataInstance();
        if (klass != null){
            try {
                if (!StringUtilities.isNullOrEmpty(_value)) {
                    Method m = klass.getDeclaredMethod("encryptBase64Shared", new Class[]{String.class});
                    encryptedValue = (String)m.invoke(null, new Object[]{_value});
                }
            } catch (Exception e) {
                throw new Exception(e.getMessage());
            }    
        } else {
           encryptedValue = _value;
        }
        return encryptedValue;
    }
    
    public static String getDecryptedValue(String encryptedValue) throws Exception {
        String decryptedValue = "";
        Class klass = getSecureDataInstance();
        if (klass != null){
            try {
                // Empty input skips the decryptor and yields "", matching how getEncryptedValue
                // writes an empty password.
                if (!StringUtilities.isNullOrEmpty(encryptedValue)) {
                    Method m = klass.getDeclaredMethod("decryptBase64Shared", new Class[]{String.class});
                    decryptedValue = (String)m.invoke(null, new Object[]{encryptedValue});
                }
            } catch (Exception e) {
                String msg = "Decrypt ERROR: " + e.getMessage();
                // Keeps the original exception as the cause and prefixes its message.
                throw new Exception(msg, e);
            }
        } else {
            decryptedValue = encryptedValue;
        }
        return decryptedValue;
    }

    @Override
    public Object getJSONSerializedValue() throws Exception {
          return this.getEncryptedValue();
    }

    @Override
    public void writeToGenerator(JsonGenerator generator) throws Exception{
        generator.writeString(this.getEncryptedValue());
    }
    
    @Override 
    public int compareTo(Object value) {
        return this.getValue().compareTo((String)value);
    }
    
    @Override
    public int compare(PasswordPrimitive v1, PasswordPrimitive v2) {
        return v1.getValue().compareTo(v2.getValue());
    }
        
    @Override
    public Node convertToXML(Element parent) throws DOMException, Exception {
        return parent.getOwnerDocument().createCDATASection(this.getEncryptedValue());
    }
    
    public static PasswordPrimitive convertFromObject(Object data) throws Exception {
    	// A String, and the toString form of any other non-Document object, is treated as already
    	// encrypted and is decrypted. A Document goes through convertFromXML, which decrypts too.
    	return (data instanceof String) ? new PasswordPrimitive(getDecryptedValue((String)data)) : 
    			 (data instanceof Document) ? convertFromXML(((Document) data).getDocumentElement()) : 
    				 new PasswordPrimitive(getDecryptedValue(data.toString()));
    }
    
    @Override
    public PasswordPrimitive clone() {
        PasswordPrimitive object = new PasswordPrimitive();
        object.setValue(new String(this._value));
        return object;
    }

    public static PasswordPrimitive convertFromXML(Element content) throws Exception {
        return new PasswordPrimitive(getDecryptedValue(XMLUtilities.getNodeValue(content)));
    }

    public static PasswordPrimitive readFromStream(EnhancedDataInputStream dis) throws Exception {
        return new PasswordPrimitive(getDecryptedValue(dis.readUTF8()));
    }

    @Override
    public void writeToStream(EnhancedDataOutputStream dos) throws Exception {
        // Writes the ciphertext with writeUTF8; readFromStream decrypts it after calling readUTF8.
        dos.writeUTF8(this.getEncryptedValue());
    }
}
