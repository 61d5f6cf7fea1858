/*
 * Holds a list of thing names and an optional gateway name and type, and converts them to and from
 * bytes after the shared header. initializeFromBinary reads the names into a fresh list and stores
 * a copy through setNames. Both directions must keep the same order: names, then gateway name,
 * then gateway type.
 */
package com.brilabex.communications.common.contexts;

import com.brilabex.common.RESTAPIConstants;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds (BINDREQUEST) or unbinds (UNBINDREQUEST) thing names to the sending connection.
 * Body: u16 name count, each name as UTF8, then UTF8 gateway name and UTF8 gateway type
 * (empty when not a gateway).
 */
public class BindRequestContext extends RequestContext {
    private List<String> _names = new ArrayList<String>();
    /**
     * The gateway fields start empty and their setters turn null into "", so writeBinary never
     * passes null to writeUTF8.
     */
    private String _gatewayName = "";
    private String _gatewayType = "";

    public BindRequestContext() {
        setMethod(RESTAPIConstants.Method.BINDREQUEST);
    }

    public List<String> getNames() {
        return _names;
    }

    /** Copies the names, so the list stays open to additions. */
    public void setNames(List<String> value) {
        // A null list throws NullPointerException here.
        _names = new ArrayList<String>(value);
    }

    public String getGatewayName() {
        return _gatewayName;
    }

    public void setGatewayName(String value) {
        _gatewayName = value != null ? value : "";
    }

    public String getGatewayType() {
        return _gatewayType;
    }

    public void setGatewayType(String value) {
        _gatewayType = value != null ? value : "";
    }

    @Override
    public void initializeFromBinary(byte[] message) throws Exception {
        byte[] code = new byte[1];
        EnhancedDataInputStream dis = readHeader(message, code);
        try {
            setMethod(RESTAPIConstants.Method.fromCode(code[0]));
            // Masking reads the count as unsigned, from 0 to 65535: a short of 0xFFFF gives 65535,
            // not -1.
            int count = dis.readShort() & 0xFFFF;
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < count; i++) {
                names.add(dis.readUTF8());
            }
            setNames(names);
            setGatewayName(dis.readUTF8());
            setGatewayType(dis.readUTF8());
        } finally {
            // The stream is closed in finally so it is released even when a name fails to read.
            dis.close();
        }
    }

    @Override
    public void writeBinary(EnhancedDataOutputStream dos) throws Exception {
        writeHeader(dos);
        dos.writeShort(getNames().size());
        for (String name : getNames()) {
            dos.writeUTF8(name);
        }
        dos.writeUTF8(getGatewayName());
        dos.writeUTF8(getGatewayType());
        dos.flush();
    }
}
