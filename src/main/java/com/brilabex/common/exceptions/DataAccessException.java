/*
 * A checked exception that callers must declare or catch. It carries an ErrorCode and, optionally,
 * a client-facing message and a StatusCode, matching BrilabexRuntimeException field for field. The
 * constructors only store their arguments, so getStatusCode returns null unless a StatusCode was
 * given.
 */
package com.brilabex.common.exceptions;

import com.brilabex.common.RESTAPIConstants.StatusCode;

/**
 * Brilabex data access exception.
 */
public class DataAccessException extends Exception {
	private static final long serialVersionUID = 1L;

	private ErrorCode ERROR_CODE = null;
	private String _webStatusMessage = null;
	private StatusCode _status;

	public DataAccessException(ErrorCode errorCode) {
		ERROR_CODE = errorCode;
	}

	public DataAccessException(ErrorCode errorCode, String message) {
		super(message);
		ERROR_CODE = errorCode;
	}

	public DataAccessException(ErrorCode errorCode, String message, String webStatusMessage, StatusCode status) {
		super(message);
		ERROR_CODE = errorCode;
		_webStatusMessage = webStatusMessage;
		_status = status;
	}

	public DataAccessException(ErrorCode errorCode, String message, String webStatusMessage, StatusCode status, Throwable cause) {
		super(message, cause);
		ERROR_CODE = errorCode;
		_webStatusMessage = webStatusMessage;
		_status = status;
	}
	
	public DataAccessException(ErrorCode errorCode, String message, Throwable cause){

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
		// Prefers the explicit web message and otherwise falls back to getMessage, which is null
		// after the ErrorCode-only constructor.
		return _webStatusMessage != null ? _webStatusMessage : getMessage();
	}
}
