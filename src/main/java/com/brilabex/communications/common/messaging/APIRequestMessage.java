/*
 * Represents an API request as a message whose routing fields live in an APIRequestContext. The
 * message data may also hold raw bytes, which the base class prefers over the context when sending
 * or sizing.
 */
package com.brilabex.communications.common.messaging;

import com.brilabex.common.RESTAPIConstants;
import com.brilabex.communications.common.ObjectToString;
import com.brilabex.communications.common.contexts.APIRequestContext;
import com.brilabex.communications.common.contexts.RequestContext;
import com.brilabex.relationships.RelationshipTypes;

/**
 * Supplies RequestMessage with its context, so the inherited endpoint and session patching also
 * updates this request's context.
 */
public final class APIRequestMessage extends RequestMessage {
  /**
   * Created with the object, so both getters return a non-null context even when the no-arg
   * constructor is used.
   */
  private APIRequestContext _requestContext = new APIRequestContext();

  /**
   * Leaves the message data null, so content and size come from the context.
   */
  public APIRequestMessage() {
  }

  /**
   * Takes the HTTP-style method as a wire byte code and converts it with Method.fromCode before
   * storing it.
   */
  public APIRequestMessage(byte[] content, byte method, int id, int endpointId, int sessionId, RelationshipTypes.BrilabexEntityTypes entityType, String entityName) {
    this._messageData = content;
    this._requestContext.setRequestId(id);
    this._requestContext.setEndpointId(endpointId);
    this._requestContext.setSessionId(sessionId);
    this._requestContext.setMethod(RESTAPIConstants.Method.fromCode(method));
    this._requestContext.setEntityType(entityType);
    this._requestContext.setEntityName(entityName);
  }

  /**
   * Package-private variant that takes the Method enum directly and skips the byte-code
   * conversion.
   */
  APIRequestMessage(byte[] content, RESTAPIConstants.Method method, int id, int endpointId, int sessionId, RelationshipTypes.BrilabexEntityTypes entityType, String entityName) {
    this._messageData = content;
    this._requestContext.setRequestId(id);
    this._requestContext.setEndpointId(endpointId);
    this._requestContext.setSessionId(sessionId);
    this._requestContext.setMethod(method);
    this._requestContext.setEntityType(entityType);
    this._requestContext.setEntityName(entityName);
  }

  public APIRequestContext getRequestContext() {
    return this._requestContext;
  }

  /**
   * Returns the same object as getRequestContext, typed as RequestContext to satisfy the abstract
   * getter in RequestMessage.
   */
  public RequestContext getContext() {
    return this._requestContext;
  }

  public String toString() {
    ObjectToString buf = new ObjectToString(this);

    buf.append("requestId", this.getRequestContext().getRequestId());
    buf.append("endpointId", this.getRequestContext().getEndpointId());
    buf.append("sessionId", this.getRequestContext().getSessionId());
    buf.append("method", this.getRequestContext().getMethod());
    buf.append("entityName", this.getRequestContext().getEntityName());
    // Calls name() on the characteristic, so that value must be set before toString is used.
    buf.append("characteristic", this.getRequestContext().getCharacteristic().name());
    buf.append("target", this.getRequestContext().getTarget());

    // Packet fields are printed only when the packet count is above zero.
    if (this.isMultipart()) {
      buf.append("multipart", this.isMultipart());
      buf.append("packet #", this.getPacketIndex());
      buf.append("total packets", this.getPacketCount());
    }

    return buf.toString();
  }
}
