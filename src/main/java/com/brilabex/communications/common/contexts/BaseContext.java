package com.brilabex.communications.common.contexts;

import com.brilabex.common.RESTAPIConstants;
import com.brilabex.common.exceptions.InvalidRequestException;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.FastByteArrayInputStream;
import com.brilabex.common.utils.FastByteArrayOutputStream;
import com.brilabex.communications.common.CommunicationsConstants;
import com.brilabex.communications.common.connections.IConnection;

/**
 * The ids shared by every message and its binary form. Each message starts with the same
 * 15-byte header: version, code (getType), request id, endpoint id, session id and a
 * multipart flag (always 0 here); the subclass writes the rest.
 */
public abstract class BaseContext {
    private int _requestId = 0;
    private int _endpointId = CommunicationsConstants.UNINITIALIZED_ENDPOINT_ID;
    private int _sessionId = CommunicationsConstants.UNINITIALIZED_SESSION_ID;

    public int getRequestId() {
        return _requestId;
    }

    public void setRequestId(int value) {
        _requestId = value;
    }

    public int getEndpointId() {
        return _endpointId;
    }

    public void setEndpointId(int value) {
        _endpointId = value;
    }

    public int getSessionId() {
        return _sessionId;
    }

    public void setSessionId(int value) {
        _sessionId = value;
    }

    /** The header's code byte: a request method code or a response status code. */
    public abstract byte getType();

    /** Reads the whole message, header included. */
    public abstract void initializeFromBinary(byte[] message) throws Exception;

    /** Writes the whole message, header included. */
    public abstract void writeBinary(EnhancedDataOutputStream dos) throws Exception;

    protected void writeHeader(EnhancedDataOutputStream dos) throws Exception {
        dos.writeByte(CommunicationsConstants.CURRENT_PROTOCOL_VERSION);
        dos.writeByte(getType());
        dos.writeInt(getRequestId());
        dos.writeInt(getEndpointId());
        dos.writeInt(getSessionId());
        dos.writeByte(0);
    }

    /** Reads the header into the ids and returns the stream at the body and the code byte. */
    protected EnhancedDataInputStream readHeader(byte[] message, byte[] code) throws Exception {
        EnhancedDataInputStream dis = new EnhancedDataInputStream(new FastByteArrayInputStream(message));
        byte version = dis.readByte();
        if (version != CommunicationsConstants.CURRENT_PROTOCOL_VERSION) {
            throw new InvalidRequestException("Invalid Protocol Version [" + version + "]", RESTAPIConstants.StatusCode.STATUS_INVALID_PROTOCOL_VERSION);
        }
        code[0] = dis.readByte();
        setRequestId(dis.readInt());
        setEndpointId(dis.readInt());
        setSessionId(dis.readInt());
        if (dis.readByte() != 0) {
            throw new Exception("Context Cannot Accept Multipart Messages");
        }
        return dis;
    }

    private FastByteArrayOutputStream toStream() throws Exception {
        FastByteArrayOutputStream bos = new FastByteArrayOutputStream(1024);
        EnhancedDataOutputStream dos = new EnhancedDataOutputStream(bos);
        writeBinary(dos);
        dos.flush();
        return bos;
    }

    public byte[] getRawBytes() throws Exception {
        return toStream().toByteArray();
    }

    public int getBufferSize() throws Exception {
        return toStream().getSize();
    }

    public void write(IConnection connection) throws Exception {
        connection.sendBinaryMessage(toStream());
    }
}
