package com.brilabex.communications.common.messaging;

import com.brilabex.common.RESTAPIConstants;
import com.brilabex.communications.common.contexts.AuthRequestContext;
import com.brilabex.communications.common.contexts.RequestContext;

/**
 * Authenticates the connection it is sent on with the client's security claims.
 */
public final class AuthRequestMessage extends RequestMessage {
    private AuthRequestContext _requestContext = new AuthRequestContext();

    public AuthRequestMessage() {
    }

    /**
     * A received message: the ids come from the header; the body is read by
     * getRequestContext().initializeFromBinary(getContent()).
     */
    AuthRequestMessage(byte[] content, RESTAPIConstants.Method method, int id, int endpointId, int sessionId) {
        this._messageData = content;
        this._requestContext.setMethod(method);
        this._requestContext.setRequestId(id);
        this._requestContext.setEndpointId(endpointId);
        this._requestContext.setSessionId(sessionId);
    }

    public AuthRequestContext getRequestContext() {
        return this._requestContext;
    }

    @Override
    public RequestContext getContext() {
        return this._requestContext;
    }
}
