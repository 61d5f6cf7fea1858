/*
 * Handles every message the endpoint's connections deliver. A response is given to the
 * synchronization context of the request waiting for it. A server request has its parts collected
 * until it is whole. Whatever is not consumed here, whether a request or a response nobody waits
 * for, is passed to the message processor.
 */
package com.brilabex.communications.client.endpoints;

import com.brilabex.communications.client.ClientConfigurator;
import com.brilabex.communications.common.coordination.RequestSynchronizationContext;
import com.brilabex.communications.common.coordination.ResponseSynchronizationContext;
import com.brilabex.communications.common.messaging.APIRequestMessage;
import com.brilabex.communications.common.messaging.BrilabexMessage;
import com.brilabex.communications.common.messaging.ResponseMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Routes what the connections receive: a response to the request waiting for it, a server
 * request (joined first if multipart) to the message processor.
 */
public class DispatchingClientEndpoint extends ClientCommunicationEndpoint {
    private static final Logger _logger = LoggerFactory.getLogger(DispatchingClientEndpoint.class);

    public DispatchingClientEndpoint(int id, ClientConfigurator config) {
        super(id, config);
    }

    @Override
    public void messageReceived(BrilabexMessage message) throws Exception {
        // Stale pending requests are cleared on every incoming message, before this message is
        // matched against them.
        cleanupDeadRequests();
        if (message instanceof ResponseMessage) {
            // The request id is widened to long before boxing, so the lookup key is a Long.
            ResponseSynchronizationContext sync = getPendingOutboundRequests().get((long) message.getContext().getRequestId());
            // A response with no waiting request falls through to the message processor as an
            // unsolicited response.
            if (sync != null) {
                sync.addMessage((ResponseMessage) message);
                return;
            }
        } else if (message instanceof APIRequestMessage) {
            APIRequestMessage request = (APIRequestMessage) message;
            if (request.isMultipart()) {
                RequestSynchronizationContext sync = checkPendingInboundRequest(request);
                // addMessage returns null until the last part arrives. It then returns the joined
                // request, and only that is processed.
                request = sync.addMessage(request);
                if (request == null) {
                    return;
                }
                // The joined request's context is removed so a later request cannot be matched
                // against it.
                getPendingInboundRequests().remove(sync.getSyncRequestId());
            }
            message = request;
        } else {
            // Any other message type is dropped here and never reaches the processor.
            _logger.warn("[Endpoint id: {}] ignoring unsupported message {}", getId(), message);
            return;
        }
        // Without a message processor, requests and unsolicited responses are logged and dropped.
        if (getMessageProcessor() != null) {
            getMessageProcessor().processMessage(this, message);
        } else {
            _logger.warn("[Endpoint id: {}] no message processor for {}", getId(), message);
        }
    }
}
