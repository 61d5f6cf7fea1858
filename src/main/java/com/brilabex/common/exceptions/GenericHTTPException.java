/*
 * A checked exception for request handling that pairs a message with a StatusCode, which every
 * constructor requires, and an optional separate message meant for the client. Unlike the
 * ErrorCode-based exceptions, it carries no ErrorCode.
 */
package com.brilabex.common.exceptions;

import com.brilabex.common.RESTAPIConstants.StatusCode;

/**
 * HTTP API request exceptions.
 */
public class GenericHTTPException extends Exception {

	private String _webStatusMessage = null;
	private StatusCode _status;

	public GenericHTTPException(String message, StatusCode status) {
		super(message);
		_status = status;
	}

	public GenericHTTPException(String message, StatusCode status, Throwable cause) {
		super(message, cause);
		_status = status;
	}

	public GenericHTTPException(String message, String webStatusMessage, StatusCode status) {
		super(message);
		_webStatusMessage = webStatusMessage;
		_status = status;
	}

	public GenericHTTPException(String message, String webStatusMessage, StatusCode status, Throwable cause) {
		super(message, cause);
		_webStatusMessage = webStatusMessage;
		_status = status;
	}

	public StatusCode getStatusCode() {
		return _status;
	}

	public String getWebStatusMessage() {
		// Constructors that take no webStatusMessage leave it null, so this returns the ordinary
		// message instead.
		return _webStatusMessage != null ? _webStatusMessage : getMessage();
	}
}
