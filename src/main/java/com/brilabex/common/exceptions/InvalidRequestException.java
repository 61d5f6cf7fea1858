/*
 * A final subclass of GenericHTTPException whose four constructors each pass their arguments
 * unchanged to the matching parent constructor. Status and web message therefore behave exactly as
 * in the parent, and it adds no state of its own.
 */
package com.brilabex.common.exceptions;

import com.brilabex.common.RESTAPIConstants.StatusCode;

public final class InvalidRequestException extends GenericHTTPException {

	public InvalidRequestException(String message, String webStatusMessage, StatusCode status) {
		super(message, webStatusMessage, status);
	}

	public InvalidRequestException(String message, StatusCode status) {
		super(message, status);
	}

	public InvalidRequestException(String message, String webStatusMessage, StatusCode status, Throwable cause) {
		super(message, webStatusMessage, status, cause);
	}

	public InvalidRequestException(String message, StatusCode status, Throwable cause) {
		super(message, status, cause);
	}

}
