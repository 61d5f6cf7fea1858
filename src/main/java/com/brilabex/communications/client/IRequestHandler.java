package com.brilabex.communications.client;

import com.brilabex.communications.common.messaging.APIRequestMessage;
import com.brilabex.communications.common.messaging.ResponseMessage;

/**
 * Answers an API request from the server by filling in the response; an exception becomes the
 * response's error status.
 */
public interface IRequestHandler {
    void handleRequest(APIRequestMessage request, ResponseMessage response) throws Exception;
}
