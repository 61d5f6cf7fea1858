/*
 * Adds the session id to the base message, patching it both in the context and in the raw bytes at
 * indices 10 through 13, right after the endpoint id.
 */
package com.brilabex.communications.common.messaging;

import com.brilabex.common.utils.StreamUtilities;
import com.brilabex.communications.common.contexts.RequestContext;

public abstract class RequestMessage extends BrilabexMessage {
  private static final int SESSION_OFFSET = 10;
  private static final int SESSION_SIZE = 4;

  public abstract RequestContext getContext();

  /**
   * Like assignEndpointId, but for the session; a non-null raw array must be at least 14 bytes
   * long.
   */
  public void assignSessionId(int value) {
    this.getContext().setSessionId(value);

    byte[] existingMessage = this.getMessageData();

    if (existingMessage != null) {
      byte[] endpointBytes = StreamUtilities.integerToBytes(value);

      for (int i = 0; i < SESSION_SIZE; ++i) {
        existingMessage[i + SESSION_OFFSET] = endpointBytes[i];
      }
    }
  }
}
