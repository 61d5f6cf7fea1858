/*
 * An unchecked exception that carries an ErrorCode and, optionally, a client-facing message and a
 * StatusCode. Constructors that take no StatusCode leave it null. The constructors only store
 * their arguments. getWebStatusMessage returns the web message when one was given, otherwise the
 * ordinary exception message.
 */
package com.brilabex.common.exceptions;

import com.brilabex.common.RESTAPIConstants.StatusCode;

public class BrilabexRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private ErrorCode ERROR_CODE = null;
	private String _webStatusMessage = null;
	private StatusCode _status;

	/**
	 * No message is passed to super, so getMessage returns null, and with no web message
	 * getWebStatusMessage returns null as well.
	 */
	public BrilabexRuntimeException(ErrorCode errorCode) {
		ERROR_CODE = errorCode;
	}

	public BrilabexRuntimeException(ErrorCode errorCode, String message) {
		super(message);
		ERROR_CODE = errorCode;
	}

	public BrilabexRuntimeException(ErrorCode errorCode, String message, String webStatusMessage, StatusCode status) {
		super(message);
		ERROR_CODE = errorCode;
		_webStatusMessage = webStatusMessage;
		_status = status;
	}

	public BrilabexRuntimeException(ErrorCode errorCode, String message, String webStatusMessage, StatusCode status, Throwable cause) {
		super(message, cause);
		ERROR_CODE = errorCode;
		_webStatusMessage = webStatusMessage;
		_status = status;
	}
	
	public BrilabexRuntimeException(ErrorCode errorCode, String message, Throwable cause){
	    super(message, cause);
	    ERROR_CODE = errorCode;
	}
	
	public ErrorCode getErrorCode() {
		return ERROR_CODE;
    }
	
	public StatusCode getStatusCode() {
		return _status;
	}

	public String getWebStatusMessage() {
		return _webStatusMessage != null ? _webStatusMessage : getMessage();
	}
}
