/*
 * Base for messages that carry either prebuilt raw bytes or a context that can render itself. When
 * the raw bytes are set, content, writing and size all use them; otherwise each call delegates to
 * the subclass's context.
 */
package com.brilabex.communications.common.messaging;

import com.brilabex.common.utils.StreamUtilities;
import com.brilabex.communications.common.connections.IConnection;
import com.brilabex.communications.common.contexts.BaseContext;

/**
 * Packet and header setters are package-private, so only classes in this package can mark a
 * message as multipart.
 */
public abstract class BrilabexMessage {
  /**
   * Bytes 6 through 9 of the raw message hold the endpoint id.
   */
  private static final int ENDPOINT_OFFSET = 6;
  private static final int ENDPOINT_SIZE = 4;
  protected byte[] _messageData = null;
  protected short _packetIndex = 0;
  protected short _packetCount = 0;
  protected short _blockSize = 0;
  private short _headerSize = 0;

  protected BrilabexMessage() {
  }

  public abstract BaseContext getContext();

  public byte[] getContent() throws Exception {
    // Raw bytes win. For example, a message built from received bytes returns them unchanged, and
    // one built from fields asks the context to serialize.
    return this.getMessageData() != null ? this.getMessageData() : this.getContext().getRawBytes();
  }

  public void writeContent(IConnection connection) throws Exception {
    if (this.getMessageData() != null) {
      // Sends the stored bytes as they are, without re-encoding from the context.
      connection.sendBinaryMessage(this.getMessageData());
    } else {
      this.getContext().write(connection);
    }

  }

  public byte[] getMessageData() {
    return this._messageData;
  }

  public short getHeaderSize() {
    return this._headerSize;
  }

  void setHeaderSize(short value) {
    this._headerSize = value;
  }

  public boolean isMultipart() {
    // A message counts as multipart only when its packet count is positive; the default of 0 means
    // single.
    return this._packetCount > 0;
  }

  public short getPacketCount() {
    return this._packetCount;
  }

  void setPacketCount(short value) {
    this._packetCount = value;
  }

  public short getPacketIndex() {
    return this._packetIndex;
  }

  void setPacketIndex(short value) {
    this._packetIndex = value;
  }

  public short getBlockSize() {
    return this._blockSize;
  }

  void setBlockSize(short value) {
    this._blockSize = value;
  }

  /**
   * Keeps the context and the raw bytes in step. For example, with raw data present, the four
   * bytes from integerToBytes are copied into indices 6, 7, 8 and 9 in place.
   */
  public void assignEndpointId(int value) {
    this.getContext().setEndpointId(value);

    byte[] existingMessage = this.getMessageData();

    // With no raw bytes, only the context is updated, since it will serialize the new id itself.
    if (existingMessage != null) {
      byte[] endpointBytes = StreamUtilities.integerToBytes(value);

      for (int i = 0; i < ENDPOINT_SIZE; ++i) {
        existingMessage[i + ENDPOINT_OFFSET] = endpointBytes[i];
      }
    }
  }

  public int getMessageSize() throws Exception {
    // Raw length when the bytes are present, else the context's own buffer size.
    return this.getMessageData() != null ? this.getMessageData().length : this.getContext().getBufferSize();
  }
}
