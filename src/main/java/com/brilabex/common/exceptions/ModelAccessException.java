/*
 * A checked exception that pairs a message and an optional cause with an ErrorCode. Unlike the
 * other exceptions here, it holds no StatusCode or client-facing message.
 */
package com.brilabex.common.exceptions;

public class ModelAccessException extends Exception {
	private static final long serialVersionUID = 1L;
	
	private ErrorCode ERROR_CODE = null;

	public ModelAccessException(ErrorCode errorCode, String message) {
	    super(message);
	    ERROR_CODE = errorCode;
	}
	
	public ModelAccessException(ErrorCode errorCode, String message, Throwable cause) {

	    super(message, cause);
	    ERROR_CODE = errorCode;
	}
	
	public ErrorCode getErrorCode() {
		return ERROR_CODE;
    }
}
