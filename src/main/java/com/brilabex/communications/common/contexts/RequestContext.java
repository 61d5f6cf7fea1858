package com.brilabex.communications.common.contexts;

import com.brilabex.common.RESTAPIConstants;

/**
 * A request: its method is the header's code.
 */
public abstract class RequestContext extends BaseContext {
    private RESTAPIConstants.Method _method = RESTAPIConstants.Method.UNKNOWN;

    public RESTAPIConstants.Method getMethod() {
        return _method;
    }

    public void setMethod(RESTAPIConstants.Method value) {
        _method = value;
    }

    @Override
    public byte getType() {
        return getMethod().code();
    }

    /** Endpoint id and request id together: a request id is unique only per endpoint. */
    public long getCompoundId() {
        return ((long) getEndpointId() << 32) | (getRequestId() & 0xFFFFFFFFL);
    }
}
