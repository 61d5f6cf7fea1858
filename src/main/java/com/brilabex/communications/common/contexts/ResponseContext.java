/*
 * Carries a request's outcome. The status becomes the header's code through getType, and the body
 * holds the message and an optional table. Reading maps the header code back to a status and keeps
 * the result only when it is a table.
 */
package com.brilabex.communications.common.contexts;

import com.brilabex.common.RESTAPIConstants;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.primitives.IPrimitiveType;

/**
 * A response: the header's code is the result status and the request id is the request's.
 * Body: UTF8 result message, then the result as a typed value (INFOTABLE code and table, or
 * the NOTHING code), the same form as a request's parameters.
 */
public class ResponseContext extends BaseContext {
    /**
     * A new response is a success with an empty message and no result, which writeBinary sends as
     * the NOTHING code alone.
     */
    private RESTAPIConstants.StatusCode _resultCode = RESTAPIConstants.StatusCode.STATUS_SUCCESS;
    private String _resultMessage = "";
    private InfoTable _result = null;

    public RESTAPIConstants.StatusCode getResultCode() {
        return _resultCode;
    }

    public void setResultCode(RESTAPIConstants.StatusCode value) {
        _resultCode = value;
    }

    public String getResultMessage() {
        return _resultMessage;
    }

    public void setResultMessage(String value) {
        _resultMessage = value;
    }

    public InfoTable getResult() {
        return _result;
    }

    public void setResult(InfoTable value) {
        _result = value;
    }

    @Override
    public byte getType() {
        return getResultCode().binaryCode();
    }

    @Override
    public void initializeFromBinary(byte[] message) throws Exception {
        byte[] code = new byte[1];
        EnhancedDataInputStream dis = readHeader(message, code);
        try {
            RESTAPIConstants.StatusCode status = RESTAPIConstants.StatusCode.fromBinaryCode(code[0]);
            // When fromBinaryCode yields null for the header code, the response is treated as
            // STATUS_INTERNAL_ERROR.
            setResultCode(status != null ? status : RESTAPIConstants.StatusCode.STATUS_INTERNAL_ERROR);
            setResultMessage(dis.readUTF8());
            IPrimitiveType result = BaseTypes.ReadPrimitiveFromStream(dis);
            // Any value whose base type is not INFOTABLE, or a missing value, leaves the result
            // null.
            setResult(result != null && result.getBaseType() == BaseTypes.INFOTABLE ? (InfoTable) result.getValue() : null);
        } finally {
            dis.close();
        }
    }

    @Override
    public void writeBinary(EnhancedDataOutputStream dos) throws Exception {
        writeHeader(dos);
        // A null message is written as an empty string, so it reads back as "".
        dos.writeUTF8(getResultMessage() != null ? getResultMessage() : "");
        if (getResult() != null) {
            dos.writeByte(BaseTypes.INFOTABLE.code());
            getResult().writeToStream(dos);
        } else {
            // No table bytes follow, so a reader sees only the type code.
            dos.writeByte(BaseTypes.NOTHING.code());
        }
        dos.flush();
    }
}
