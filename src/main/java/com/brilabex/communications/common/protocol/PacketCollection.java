/*
 * Splits a large message's content into numbered packets for sending, and reassembles received
 * packets back into one message. The constructor measures the header with calculateHeaderSize and
 * cuts the bytes after it into chunks that fit an 8192-byte frame. sendMessages then writes each
 * chunk behind a fresh multipart header. On the receiving side, addMessage checks each part
 * against the expected request and endpoint ids and stores its payload in the slot for its packet
 * index. Once isCompleted is true, getCombinedPackets writes one single-part header followed by
 * every payload in index order.
 */
package com.brilabex.communications.common.protocol;

import com.brilabex.common.RESTAPIConstants;
import com.brilabex.common.exceptions.InvalidRequestException;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.FastByteArrayInputStream;
import com.brilabex.common.utils.FastByteArrayOutputStream;
import com.brilabex.communications.common.connections.IConnection;
import com.brilabex.communications.common.messaging.APIRequestMessage;
import com.brilabex.communications.common.messaging.BrilabexMessage;
import com.brilabex.relationships.RelationshipTypes;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PacketCollection {
    private static Logger _logger = LoggerFactory.getLogger(PacketCollection.class);
    private String _entityName;
    private RelationshipTypes.BrilabexEntityTypes _entityType;
    /**
     * Set to the wall-clock time on each accepted addMessage call and read through
     * getLastPacketTime; it stays 0 if no part has arrived.
     */
    private long _lastPacketReceiveTime = 0L;
    private byte _type = 0;
    private int _requestId = 0;
    private int _endpointId = -1;
    private int _sessionId = -1;
    private boolean _isAPIRequest = false;
    /**
     * Set by calculateHeaderSize only when the source message is single-part, so the constructor
     * reserves room for the three packet shorts that sendMessages adds.
     */
    private boolean _adjust4MultiPart = false;
    /**
     * Header bytes before the payload. The constructor measures it from the source message, while
     * addMessage copies it from the first part received and strips that many bytes from every
     * later part.
     */
    private short _headerSize = 0;
    private short _blockSize = 0;
    /**
     * Counts distinct filled slots only; identical duplicate parts do not increase it, so
     * isCompleted compares it with _packetCount.
     */
    private short _receivedPacketCount = 0;
    private short _packetCount = 0;
    /**
     * Matches the three shorts (index, count, block size) that a multipart header carries; 3 × 2
     * bytes.
     */
    private static final short MULTIPART_HEADER_OFFSET = 6;
    /**
     * Slot i holds packet index i + 1, because packet indexes on the wire are 1-based.
     */
    private Packet[] _packets;
    private static final short blockSize = 8192;

    public PacketCollection() {
    }

    /**
     * Precomputes every outgoing packet from the message content, so sendMessages only has to add
     * headers. Request, endpoint, session and type come from the message context, and entity type
     * and name are copied only for APIRequestMessage instances.
     */
    public PacketCollection(BrilabexMessage message) throws Exception {
        if(message instanceof APIRequestMessage) {
            this._isAPIRequest = true;
        } else {
            this._isAPIRequest = false;
        }

        byte[] data = message.getContent();
        // calculateHeaderSize also sets _adjust4MultiPart, which the next lines depend on, so this
        // call must come before the block-size check.
        this._headerSize = this.calculateHeaderSize(data);
        int dataSize = data.length - this._headerSize;
        int effectiveBlockSize = (short)(8192 - this._headerSize);
        if(this.adjust4MultiPart()) {
            effectiveBlockSize -= 6;
        }

        // Ceiling division. For example, 20000 bytes with a 15-byte single-part header gives
        // dataSize 19985 and effectiveBlockSize 8192 − 15 − 6 = 8171. Integer division gives 2,
        // the remainder is 3643, so there are 3 packets of 8171, 8171 and 3643 bytes.
        short packetCount = (short)(dataSize / effectiveBlockSize);
        int remainingBytes = dataSize - packetCount * effectiveBlockSize;
        if(remainingBytes > 0) {
            ++packetCount;
        }

        int sourcePosition = this._headerSize;
        int remainingSize = dataSize;
        this.setRequestId(message.getContext().getRequestId());
        this.setEndpointId(message.getContext().getEndpointId());
        this.setSessionId(message.getContext().getSessionId());
        this.setType(message.getContext().getType());
        if(this.isAPIRequest()) {
            this.setEntityType(((APIRequestMessage)message).getRequestContext().getEntityType());
            this.setEntityName(((APIRequestMessage)message).getRequestContext().getEntityName());
        }

        this.setPacketCount(packetCount);
        this._packets = new Packet[this._packetCount];
        // Records the full frame size, not the payload size; sendMessages writes this value into
        // every part header.
        this.setBlockSize((short)8192);

        for(short packetIndex = 1; packetIndex <= packetCount; ++packetIndex) {
            Packet packet = new Packet();
            int bytesCopied = effectiveBlockSize;
            // Only the last chunk can be shorter than effectiveBlockSize; each earlier one takes a
            // full block.
            if(remainingSize < effectiveBlockSize) {
                bytesCopied = remainingSize;
            }

            byte[] packetData = new byte[bytesCopied];
            System.arraycopy(data, sourcePosition, packetData, 0, bytesCopied);
            packet.setData(packetData);
            sourcePosition += bytesCopied;
            remainingSize -= bytesCopied;
            this._packets[packetIndex - 1] = packet;
        }

        if(_logger.isTraceEnabled()) {
            Object[] logParams = new Object[]{message.getMessageSize(), packetCount, this._headerSize, Integer.valueOf(dataSize), Integer.valueOf(effectiveBlockSize)};
            _logger.trace("Created new multi-part message [original length: {}, total packets: {}, header size: {}, data size: {}, effective block size: {}]", logParams);
        }

    }

    private Packet[] getPackets() {
        return this._packets;
    }

    /**
     * Sends the parts in array order, one binary message per packet. Each part gets its own
     * buffer, sized from the header size plus that packet's payload.
     */
    public void sendMessages(IConnection connection) throws Exception {
        short packetIndex = 0;
        if(_logger.isTraceEnabled()) {
            Object[] logParams = new Object[]{this.getRequestId(), this.getEndpointId(), this.getPacketCount()};
            _logger.trace("Preparing to send multi-part message [request id: {}, endpoint id: {}, packets: {}]", logParams);
        }

        Packet[] packets = this.getPackets();
        int length = packets.length;

        for(int i = 0; i < length; ++i) {
            Packet packet = packets[i];
            FastByteArrayOutputStream bos = new FastByteArrayOutputStream(this.getHeaderSize() + packet.getData().length);
            EnhancedDataOutputStream dos = new EnhancedDataOutputStream(bos);
            // Protocol version byte; calculateHeaderSize rejects any value other than 1.
            dos.writeByte(1);
            dos.writeByte(this.getType());
            dos.writeInt(this.getRequestId());
            dos.writeInt(this.getEndpointId());
            dos.writeInt(this.getSessionId());
            // A flag of 1 tells the receiver that index, count and block-size shorts follow;
            // getCombinedPackets writes 0 instead.
            byte multipartFlag = 1;
            dos.writeByte(multipartFlag);
            // Incremented before writing, so the first part goes out as index 1, matching the
            // 1-based range that addMessage accepts.
            ++packetIndex;
            dos.writeShort(packetIndex);
            dos.writeShort(this.getPacketCount());
            dos.writeShort(this.getBlockSize());
            // Entity type code and UTF-8 name come last in the header, in the same order that
            // calculateHeaderSize skips them.
            if(this.isAPIRequest()) {
                dos.writeByte(this.getEntityType().code());
                dos.writeUTF8(this.getEntityName());
            }

            dos.write(packet.getData(), 0, packet.getData().length);
            dos.flush();
            connection.sendBinaryMessage(bos);
            dos.close();
            if(_logger.isTraceEnabled()) {
                Object[] logParams = new Object[]{packetIndex, this.getRequestId(), this.getEndpointId(), packet.getData().length};
                _logger.trace("Message part [packet: {}, request id: {}, endpoint id: {}, length: {}]", logParams);
            }
        }

    }

    /**
     * Adds one received part. The request and endpoint ids are checked before anything is
     * captured, so they must already be set through setRequestId and setEndpointId. The first
     * accepted part fixes the packet count, block size, header size and slot array.
     */
    public void addMessage(BrilabexMessage message) throws Exception {
        if(message.getContext().getRequestId() != this._requestId) {
            String errorMsg =
            String.format("Multipart Request ID Does Not Match [expected: %d, actual: %d]", new Object[]{Integer.valueOf(this._requestId), Integer.valueOf(message.getContext().getRequestId())});
            throw new Exception(errorMsg);
        } else if(message.getContext().getEndpointId() != this._endpointId) {
            String errorMsg =
            String.format("Multipart Endpoint ID Does Not Match [expected: %d, actual: %d]", new Object[]{Integer.valueOf(this._endpointId), Integer.valueOf(message.getContext().getEndpointId())});
            throw new Exception(errorMsg);
        } else if(!message.isMultipart()) {
            throw new Exception("Not A Multipart Message");
        } else {
            if(_logger.isTraceEnabled()) {
                _logger.trace("adding message part [{}]", message);
            }

            this._lastPacketReceiveTime = System.currentTimeMillis();
            // Only the first part defines the layout; later parts are checked against the count it
            // set rather than resetting it.
            if(this._receivedPacketCount == 0) {
                if(message.getPacketCount() < 1) {
                    throw new Exception("Invalid Packet Count [" + message.getPacketCount() + "] Received For Request ID [" + this._requestId + "]");
                }

                this._type = message.getContext().getType();
                this._packetCount = message.getPacketCount();
                this._blockSize = message.getBlockSize();
                this._headerSize = message.getHeaderSize();
                this._requestId = message.getContext().getRequestId();
                this._endpointId = message.getContext().getEndpointId();
                this._sessionId = message.getContext().getSessionId();
                this._packets = new Packet[this._packetCount];
            }

            short packetIndex = message.getPacketIndex();
            // Any index outside 1.._packetCount is rejected before any slot is touched. For
            // example, index 4 with a count of 3 throws.
            if(packetIndex < 1 || packetIndex > this._packetCount) {
                throw new Exception("Invalid Packet [" + packetIndex + "] Received For Request ID [" + this._requestId + "] - Expected [" + this._packetCount + "]");
            } else {
                Packet newPacket = new Packet();
                byte[] messageData = message.getContent();
                // Removes the header, measured from the first part, and keeps only the payload
                // bytes.
                byte[] data = new byte[messageData.length - this.getHeaderSize()];
                System.arraycopy(messageData, this.getHeaderSize(), data, 0, data.length);
                newPacket.setData(data);
                // An empty slot is filled and counted. A repeat with identical bytes is logged and
                // ignored, while a repeat with different bytes throws.
                if(this._packets[packetIndex - 1] == null) {
                    this._packets[packetIndex - 1] = newPacket;
                    ++this._receivedPacketCount;
                } else {
                    Packet existingPacket = this._packets[packetIndex - 1];
                    if(!Arrays.equals(existingPacket.getData(), newPacket.getData())) {
                        Object[] logParams = new Object[]{message, packetIndex, existingPacket.getData(), newPacket.getData()};
                        _logger.error("CORRUPT message packet [message: {}, packet index: {}].  [EXISTING DATA] {} [NEW DATA] {}: ", logParams);
                        throw new Exception("Duplicate Packet [" + packetIndex + "] Received For Request ID [" + this._requestId + "]");
                    }

                    _logger.warn("DUPLICATE message packet [message: {}, packet index: {}] has been ignored!", message, Short.valueOf(packetIndex));
                }
            }
        }
    }

    private boolean isAPIRequest() {
        return this._isAPIRequest;
    }

    public void setAPIRequest(boolean value) {
        this._isAPIRequest = value;
    }

    private boolean adjust4MultiPart() {
        return this._adjust4MultiPart;
    }

    private void setAdjust4MultiPart(boolean value) {
        this._adjust4MultiPart = value;
    }

    public RelationshipTypes.BrilabexEntityTypes getEntityType() {
        return this._entityType;
    }

    public void setEntityType(RelationshipTypes.BrilabexEntityTypes value) {
        this._entityType = value;
    }

    public String getEntityName() {
        return this._entityName;
    }

    public void setEntityName(String value) {
        this._entityName = value;
    }

    public int getEndpointId() {
        return this._endpointId;
    }

    public void setEndpointId(int value) {
        this._endpointId = value;
    }

    public int getSessionId() {
        return this._sessionId;
    }

    private void setSessionId(int value) {
        this._sessionId = value;
    }

    public int getRequestId() {
        return this._requestId;
    }

    public void setRequestId(int id) {
        this._requestId = id;
    }

    public long getLastPacketTime() {
        return this._lastPacketReceiveTime;
    }

    public void setType(byte value) {
        this._type = value;
    }

    public byte getType() {
        return this._type;
    }

    private short getPacketCount() {
        return this._packetCount;
    }

    public void setPacketCount(short value) {
        this._packetCount = value;
    }

    private short getBlockSize() {
        return this._blockSize;
    }

    public void setBlockSize(short value) {
        this._blockSize = value;
    }

    private short getHeaderSize() {
        return this._headerSize;
    }

    public void setHeaderSize(short value) {
        this._headerSize = value;
    }

    /**
     * A fresh instance has a count of 0, so it reports false until a first part sets the count.
     */
    public boolean isCompleted() {
        return this._packetCount > 0 && this._receivedPacketCount == this._packetCount;
    }

    /**
     * Rebuilds one single-part message: a header with multipart flag 0 and no packet shorts, then
     * all payloads in index order. Every slot must be filled, which isCompleted reports. The
     * starting total uses the stored header size only as the initial buffer capacity.
     */
    public byte[] getCombinedPackets() {
        int totalSize = this.getHeaderSize();
        Packet[] packets = this._packets;
        int length = packets.length;

        for(int i = 0; i < length; ++i) {
            Packet packet = packets[i];
            totalSize += packet.getData().length;
        }

        FastByteArrayOutputStream bos = new FastByteArrayOutputStream(totalSize);
        EnhancedDataOutputStream dos = null;

        try {
            dos = new EnhancedDataOutputStream(bos);
            dos.writeByte(1);
            dos.writeByte(this.getType());
            dos.writeInt(this.getRequestId());
            dos.writeInt(this.getEndpointId());
            dos.writeInt(this.getSessionId());
            // 0 marks the combined result as single-part, so a reader does not expect index, count
            // or block-size shorts.
            dos.writeByte(0);
            if(this.isAPIRequest()) {
                dos.writeByte(this.getEntityType().code());
                dos.writeUTF8(this.getEntityName());
            }

            packets = this._packets;
            length = packets.length;

            for(int i = 0; i < length; ++i) {
                Packet packet = packets[i];
                byte[] data = packet.getData();
                dos.write(data, 0, data.length);
            }

            dos.flush();
        } catch (Exception e) {
            // write failures abort reassembly
            throw new IllegalStateException("Unable To Combine Packets For Request ID [" + this._requestId + "]", e);
        } finally {
            try {
                if(dos != null) {
                    dos.close();
                }
            } catch (Exception closeError) {
                // close failures are ignored
            }

        }

        // Reached only if writing succeeded, since any write failure is rethrown as
        // IllegalStateException above.
        return bos.toByteArray();
    }

    /**
     * Reads through the header field by field and returns the stream position where the payload
     * starts. Multipart headers add 6 bytes for three shorts, and API requests add an entity type
     * byte and a UTF-8 name.
     */
    private short calculateHeaderSize(byte[] data) throws Exception {
        FastByteArrayInputStream bis = new FastByteArrayInputStream(data);
        EnhancedDataInputStream dis = new EnhancedDataInputStream(bis);

        short headerSize;
        try {
            byte version = dis.readByte();
            // Any version other than 1 throws InvalidRequestException with the
            // invalid-protocol-version status, so no size is computed.
            if(version != 1) {
                dis.close();
                throw new InvalidRequestException("Invalid Protocol Version [" + version + "]", RESTAPIConstants.StatusCode.STATUS_INVALID_PROTOCOL_VERSION);
            }

            byte code = dis.readByte();
            dis.readInt();
            dis.readInt();
            dis.readInt();
            byte isMultipart = dis.readByte();
            // A nonzero flag means the index, count and block-size shorts are present and must be
            // skipped. Otherwise the message is single-part, and the constructor must reserve 6
            // bytes per packet for them.
            if(isMultipart != 0) {
                dis.readShort();
                dis.readShort();
                dis.readShort();
            } else {
                this.setAdjust4MultiPart(true);
            }

            // Entity fields exist only for request codes whose method is an API request; responses
            // and other methods end after the flag or shorts.
            if(RESTAPIConstants.isRequest(code)) {
                RESTAPIConstants.Method method = RESTAPIConstants.Method.fromCode(code);
                if(method.isAPIRequest()) {
                    dis.readByte();
                    dis.readUTF8();
                }
            }

            // The bytes consumed so far equal the header length; for example, a single-part,
            // non-API header is 1 + 1 + 4 + 4 + 4 + 1 = 15 bytes.
            int position = bis.position();
            headerSize = (short)position;
        } finally {
            dis.close();
        }

        return headerSize;
    }
}
