/*
 * Holds the request a caller is waiting on, and its response once that has arrived. addMessage
 * takes either a whole response or multipart packets. It gathers packets until the set is
 * complete, then stores the combined response and calls signal() from TimedLock.
 */
package com.brilabex.communications.common.coordination;

import com.brilabex.communications.common.messaging.RequestMessage;
import com.brilabex.communications.common.messaging.ResponseMessage;
import com.brilabex.communications.common.protocol.PacketCollection;
import com.brilabex.communications.common.utils.TimedLock;

/**
 * Where a sent request waits for its response. The response, or each packet of a multipart
 * response, is added here; the waiter is signalled once it is complete.
 */
public class ResponseSynchronizationContext extends TimedLock {
    private final RequestMessage _request;
    private PacketCollection _packets = null;
    /**
     * Volatile so that a waiter calling getResponse after the signal sees the value set inside the
     * synchronized addMessage.
     */
    private volatile ResponseMessage _response = null;

    public ResponseSynchronizationContext(RequestMessage request) {
        _request = request;
    }

    public long getSyncRequestId() {
        return _request.getContext().getRequestId();
    }

    public ResponseMessage getResponse() {
        return _response;
    }

    public synchronized void addMessage(ResponseMessage message) throws Exception {
        if (!message.isMultipart()) {
            _response = message;
        } else {
            // The packet set is created on the first multipart packet and takes its request and
            // endpoint ids from that packet.
            if (_packets == null) {
                _packets = new PacketCollection();
                _packets.setRequestId(message.getContext().getRequestId());
                _packets.setEndpointId(message.getContext().getEndpointId());
            }
            _packets.addMessage(message);
            if (!_packets.isCompleted()) {
                // Until the last packet is in, this returns without signalling, so the waiter
                // keeps waiting.
                return;
            }
            _response = new ResponseMessage(_packets.getCombinedPackets(), _packets.getRequestId(), _packets.getEndpointId(), _packets.getSessionId());
        }
        signal();
    }
}
