package com.brilabex.communications.common.messaging;

import com.brilabex.common.RESTAPIConstants;
import com.brilabex.communications.common.contexts.BindRequestContext;
import com.brilabex.communications.common.contexts.RequestContext;

/**
 * Binds or unbinds thing names to the connection it is sent on.
 */
public final class BindRequestMessage extends RequestMessage {
    private BindRequestContext _requestContext = new BindRequestContext();

    public BindRequestMessage() {
    }

    /**
     * A received message: the ids come from the header; the body is read by
     * getRequestContext().initializeFromBinary(getContent()).
     */
    BindRequestMessage(byte[] content, RESTAPIConstants.Method method, int id, int endpointId, int sessionId) {
        this._messageData = content;
        this._requestContext.setMethod(method);
        this._requestContext.setRequestId(id);
        this._requestContext.setEndpointId(endpointId);
        this._requestContext.setSessionId(sessionId);
    }

    public BindRequestContext getRequestContext() {
        return this._requestContext;
    }

    @Override
    public RequestContext getContext() {
        return this._requestContext;
    }
}
