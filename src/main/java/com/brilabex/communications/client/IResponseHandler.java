package com.brilabex.communications.client;

import com.brilabex.communications.common.messaging.ResponseMessage;

/**
 * Receives responses that no pending request is waiting for.
 */
public interface IResponseHandler {
    void handleResponse(ResponseMessage message) throws Exception;
}
