/*
 * Parses one raw binary packet into a typed message by reading a fixed header: the protocol
 * version, the message code, the request, endpoint and session ids, a multipart flag with optional
 * packet fields, and, for API requests only, an entity type and name. The message code decides
 * whether the result is a response or one of four request kinds. The stream position after the
 * header is stored on the message.
 */
package com.brilabex.communications.common.messaging;

import com.brilabex.common.RESTAPIConstants;
import com.brilabex.common.exceptions.InvalidRequestException;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.FastByteArrayInputStream;
import com.brilabex.relationships.RelationshipTypes;

public final class BrilabexMessageFactory {
	
	public static BrilabexMessage fromBinary(byte [] rawmessage) throws Exception {
		BrilabexMessage message = null;
		FastByteArrayInputStream bis = new FastByteArrayInputStream(rawmessage);
		EnhancedDataInputStream dis = new EnhancedDataInputStream(bis);
		try {
			// Single-packet messages keep index, count and block size at zero, because these
			// fields are present only when the multipart flag is nonzero.
			short packetIndex = 0;
			short packetCount = 0;
			short blockSize = 0;
			RESTAPIConstants.Method method;
			
			byte version = dis.readByte();
			// Only version 1 is accepted, and any other version fails before more bytes are read.
			if (version != 1) {
				throw new InvalidRequestException("Invalid Protocol Version [" + version + "]", RESTAPIConstants.StatusCode.STATUS_INVALID_PROTOCOL_VERSION);
			}
			byte code = dis.readByte();
			
			int requestId = dis.readInt();
			int endpointId = dis.readInt();
			int sessionId = dis.readInt();
			byte isMultipartByte = dis.readByte();
			if(isMultipartByte != 0) {
				packetIndex = dis.readShort();
				packetCount = dis.readShort();
				blockSize = dis.readShort();
			}
			
			if(RESTAPIConstants.isRequest(code)) {
				method = RESTAPIConstants.Method.fromCode(code);
				// Only API requests carry the extra entity type and name, so these bytes add to
				// the header size for this kind alone.
				if(method.isAPIRequest()) {
					byte entityTypeCode = dis.readByte();
					RelationshipTypes.BrilabexEntityTypes entityType;
					// A failed code lookup is rethrown as a not-acceptable request error that
					// reports the bad code.
					try {
						entityType = RelationshipTypes.BrilabexEntityTypes.fromCode(entityTypeCode);
					} catch (Exception ex) {
						throw new InvalidRequestException("Invalid Entity Type Code Received : [" + entityTypeCode + "]", RESTAPIConstants.StatusCode.STATUS_NOT_ACCEPTABLE);
					}
					String entityName = dis.readUTF8();
					message = new APIRequestMessage(rawmessage, method, requestId, endpointId, sessionId, entityType, entityName);
				}
				else if(method.isAuthRequest()) {
					message = new AuthRequestMessage(rawmessage, method, requestId, endpointId, sessionId);
				}
				else if(method.isClearAuthRequest()) {
					message = new ClearAuthRequestMessage(rawmessage, method, requestId, endpointId, sessionId);
				}
				else if(method.isBindRequest()) {
					message = new BindRequestMessage(rawmessage, method, requestId, endpointId, sessionId);
				}
			}
			else {
				// Any code that the constants class does not classify as a request is parsed as a
				// response.
				message = new ResponseMessage(rawmessage, requestId, endpointId, sessionId);
			}

			if(message != null) {
				// The position counts every header byte consumed, including the optional multipart
				// and entity fields.
				message.setHeaderSize((short)bis.position());
				message.setPacketCount(packetCount);
				message.setPacketIndex(packetIndex);
				message.setBlockSize(blockSize);
			}
			else {
				// This is reached when a request method matches none of the four request kinds.
				throw new Exception("Unknown Message Type in BrilabexMessageFactory");
			}
			return message;
		} finally {
			dis.close();
		}		
	}
}
