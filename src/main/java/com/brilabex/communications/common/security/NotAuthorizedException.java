/*
 * Carries a ready-made error response along with an authorization failure, built from the failed
 * request and a status code, so the thrower's caller can send it directly.
 */
package com.brilabex.communications.common.security;

import com.brilabex.common.RESTAPIConstants;
import com.brilabex.communications.common.messaging.RequestMessage;
import com.brilabex.communications.common.messaging.ResponseMessage;

public final class NotAuthorizedException extends Exception {
   private ResponseMessage _response = null;

   public NotAuthorizedException(RequestMessage authRequest, RESTAPIConstants.StatusCode code, String message) {
      super(message);
      this.initializeErrorResponse(authRequest, code);
   }

   public NotAuthorizedException(RequestMessage authRequest, RESTAPIConstants.StatusCode code, String message, Throwable cause) {
      super(message, cause);
      this.initializeErrorResponse(authRequest, code);
   }

   public ResponseMessage getErrorResponse() {
      return this._response;
   }

   /**
    * Both constructors assign a new ResponseMessage, so this returns true for every instance.
    */
   public boolean hasErrorResponse() {
      return this._response != null;
   }

   /**
    * Copies request, endpoint and session ids from the request context, or uses −1 for each when
    * the request is null, and sends the exception's own message text as the response message.
    */
   private void initializeErrorResponse(RequestMessage authRequest, RESTAPIConstants.StatusCode code) {
      int msgId = -1;
      int endpointId = -1;
      int brilabexSessionId = -1;
      if(authRequest != null) {
         msgId = authRequest.getContext().getRequestId();
         endpointId = authRequest.getContext().getEndpointId();
         brilabexSessionId = authRequest.getContext().getSessionId();
      }

      this._response = new ResponseMessage(msgId, endpointId, brilabexSessionId, code, this.getMessage(), null);
   }
}
