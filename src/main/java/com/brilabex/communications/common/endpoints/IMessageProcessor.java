package com.brilabex.communications.common.endpoints;

import com.brilabex.communications.common.messaging.BrilabexMessage;

/**
 * Handles a complete message that an endpoint received and no pending request waits for; an
 * answer, if any, goes back through the endpoint.
 */
public interface IMessageProcessor {
    void processMessage(CommunicationEndpoint endpoint, BrilabexMessage message) throws Exception;
}
