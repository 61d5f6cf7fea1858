package com.brilabex.communications.common.coordination;

import com.brilabex.communications.common.contexts.APIRequestContext;
import com.brilabex.communications.common.messaging.APIRequestMessage;
import com.brilabex.communications.common.messaging.BrilabexMessageFactory;
import com.brilabex.communications.common.protocol.PacketCollection;

/**
 * Collects the packets of one multipart request received from the remote endpoint.
 */
public class RequestSynchronizationContext {
    private final PacketCollection _packets = new PacketCollection();
    private final long _syncRequestId;

    public RequestSynchronizationContext(APIRequestMessage message) {
        APIRequestContext context = message.getRequestContext();
        _syncRequestId = context.getCompoundId();
        _packets.setRequestId(context.getRequestId());
        _packets.setEndpointId(context.getEndpointId());
        _packets.setAPIRequest(true);
        _packets.setEntityType(context.getEntityType());
        _packets.setEntityName(context.getEntityName());
    }

    /** The key of this context in the endpoint's inbound table. */
    public long getSyncRequestId() {
        return _syncRequestId;
    }

    public long getLastPacketTime() {
        return _packets.getLastPacketTime();
    }

    /** Adds one packet; returns the whole request once the last one is in, else null. */
    public synchronized APIRequestMessage addMessage(APIRequestMessage message) throws Exception {
        _packets.addMessage(message);
        return _packets.isCompleted() ? (APIRequestMessage) BrilabexMessageFactory.fromBinary(_packets.getCombinedPackets()) : null;
    }
}
