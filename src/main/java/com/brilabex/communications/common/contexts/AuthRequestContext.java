/*
 * Carries the security claims of an authentication request between object and bytes. writeBinary
 * writes the shared header, then the claims. initializeFromBinary reads the header through
 * readHeader, then builds a new claim set that replaces the old one.
 */
package com.brilabex.communications.common.contexts;

import com.brilabex.common.RESTAPIConstants;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.communications.common.SecurityClaims;

import java.util.Map;

/**
 * Authenticates a connection. Body: u8 claim count, then each claim as UTF8 key and UTF8
 * value (the form of a request's headers). The server answers with the session id in the
 * response header.
 */
public class AuthRequestContext extends RequestContext {
    private SecurityClaims _claims = new SecurityClaims();

    public AuthRequestContext() {
        setMethod(RESTAPIConstants.Method.AUTHREQUEST);
    }

    public SecurityClaims getClaims() {
        return _claims;
    }

    public void setClaims(SecurityClaims value) {
        _claims = value;
    }

    @Override
    public void initializeFromBinary(byte[] message) throws Exception {
        byte[] code = new byte[1];
        EnhancedDataInputStream dis = readHeader(message, code);
        try {
            // The method comes from the header's code byte rather than the constructor, so a
            // parsed context reports whatever method the sender wrote.
            setMethod(RESTAPIConstants.Method.fromCode(code[0]));
            SecurityClaims claims = new SecurityClaims();
            // Masking reads the count as unsigned, from 0 to 255: a byte of 0xC8 gives 200, not
            // -56.
            int count = dis.readByte() & 0xFF;
            for (int i = 0; i < count; i++) {
                claims.addClaim(dis.readUTF8(), dis.readUTF8());
            }
            setClaims(claims);
        } finally {
            dis.close();
        }
    }

    @Override
    public void writeBinary(EnhancedDataOutputStream dos) throws Exception {
        writeHeader(dos);
        dos.writeByte(getClaims().count());
        for (Map.Entry<String, String> claim : getClaims().getClaims().entrySet()) {
            dos.writeUTF8(claim.getKey());
            // A null value goes out as an empty string, so it reads back as "" rather than null.
            dos.writeUTF8(claim.getValue() != null ? claim.getValue() : "");
        }
        dos.flush();
    }
}
