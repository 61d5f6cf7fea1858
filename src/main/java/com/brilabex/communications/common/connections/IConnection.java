/*
 * Declares a connection that can be bound to an identifier and endpoint, report whether it is
 * connected, send binary or text messages, ping, and close.
 */
package com.brilabex.communications.common.connections;

import com.brilabex.common.utils.FastByteArrayOutputStream;
import com.brilabex.communications.common.endpoints.CommunicationEndpoint;

public interface IConnection {
  void setId(String id);
  String getId();
  void setCommunicationEndpoint(CommunicationEndpoint endpoint);
  boolean isConnected();
  /**
   * Two overloads accept either a buffered output stream or a plain byte array.
   */
  void sendBinaryMessage(FastByteArrayOutputStream bytes) throws Exception;
  void sendBinaryMessage(byte[] data) throws Exception;
  void sendTextMessage(String message) throws Exception;
  void ping() throws Exception;
  void close() throws Exception;
}
