/*
 * Represents a response whose ids, status code, message and result live in a ResponseContext. A
 * response built from received bytes fills that context on demand through populateFromMessage.
 */
package com.brilabex.communications.common.messaging;

import com.brilabex.common.RESTAPIConstants;
import com.brilabex.communications.common.ObjectToString;
import com.brilabex.communications.common.contexts.BaseContext;
import com.brilabex.communications.common.contexts.ResponseContext;
import com.brilabex.types.InfoTable;

public final class ResponseMessage extends BrilabexMessage {
  /**
   * Replaced entirely when the constructor that takes a context is used.
   */
  private ResponseContext _responseContext = new ResponseContext();

  public ResponseMessage() {
  }

  public ResponseMessage(int requestId, int endpointId, int sessionId, RESTAPIConstants.StatusCode code, String message, InfoTable result) {
    this._responseContext.setRequestId(requestId);
    this._responseContext.setEndpointId(endpointId);
    this._responseContext.setSessionId(sessionId);
    this._responseContext.setResultCode(code);
    this._responseContext.setResultMessage(message);
    this._responseContext.setResult(result);
  }

  public ResponseMessage(ResponseContext context) {
    // Adopts the caller's context object, so later changes to it show up in this message.
    this._responseContext = context;
  }

  /**
   * Stores received bytes plus routing ids, leaving code and result empty until
   * populateFromMessage parses them.
   */
  public ResponseMessage(byte[] content, int requestId, int endpointId, int sessionId) {
    this._messageData = content;
    this._responseContext.setRequestId(requestId);
    this._responseContext.setEndpointId(endpointId);
    this._responseContext.setSessionId(sessionId);
  }

  public ResponseMessage(int requestId, int endpointId, int sessionId, RESTAPIConstants.StatusCode code) {
    // A status-only response: empty message text and a null result.
    this(requestId, endpointId, sessionId, code, "", null);
  }

  public ResponseContext getResponseContext() {
    return this._responseContext;
  }

  public void populateFromMessage() throws Exception {
    // getContent returns the raw bytes when they are set, so this parses what was received into
    // the context; without raw bytes it re-reads the context's own serialization.
    this.getResponseContext().initializeFromBinary(this.getContent());
  }

  public BaseContext getContext() {
    return this._responseContext;
  }

  public String toString() {
    ObjectToString buf = new ObjectToString(this);

    buf.append("requestId", this.getResponseContext().getRequestId());
    buf.append("endpointId", this.getResponseContext().getEndpointId());
    buf.append("sessionId", this.getResponseContext().getSessionId());
    buf.append("code", this.getResponseContext().getResultCode());
    // Unlike the request form, packet fields are always printed, even for single-part responses.
    buf.append("multipart", this.isMultipart());
    buf.append("packet #", this.getPacketIndex());
    buf.append("total packets", this.getPacketCount());

    return buf.toString();
  }
}
