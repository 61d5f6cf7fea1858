package com.brilabex.common.exceptions.translate;

import com.brilabex.common.RESTAPIConstants;
import com.brilabex.common.exceptions.DataAccessException;
import com.brilabex.common.exceptions.ErrorCode;
import com.brilabex.common.exceptions.InvalidRequestException;
import com.brilabex.common.exceptions.BrilabexRuntimeException;

/**
 * This interface defines the method signatures for translating Java runtime and Brilabex exceptions to a Brilabex
 * runtime and data access exceptions.
 */
public interface ExceptionTranslator {

	/**
	 * Determines if an exception translation is available.
	 * 
	 * @param exception
	 *            The exception to check
	 * @return TRUE if the exception can be translated; otherwise FALSE
	 */
	boolean isTranslationAvailable(Exception exception);

	/**
	 * Determines if an exception translation is available for the given fully-qualified class name.
	 * 
	 * @param exceptionName
	 *            The exception class name
	 * @return TRUE if the class has a corresponding exception translation; otherwise FALSE
	 */
	boolean isTranslationAvailable(String exceptionName);

	/**
	 * Throws a runtime or data access exception as a Brilabex runtime or data access exception and logs the exception.
	 * 
	 * @param isRuntime
	 * @param originalException
	 *            The exception to translate or rethrow if already a Brilabex data access exception
	 * @throws DataAccessException
	 *             If <code>isRuntime</code> is FALSE
	 * @throws BrilabexRuntimeException
	 *             If <code>isRuntime</code> is TRUE
	 */
	void rethrowTranslated(boolean isRuntime, Exception originalException) throws DataAccessException;

	/**
	 * Throws a runtime or data access exception as a Brilabex runtime or data access exception and logs the exception.
	 * 
	 * @param isRuntime
	 * @param message
	 *            The error message
	 * @param originalException
	 *            The exception to translate or rethrow if already a Brilabex data access exception
	 * 
	 * @throws DataAccessException
	 *             If <code>isRuntime</code> is FALSE
	 * @throws BrilabexRuntimeException
	 *             If <code>isRuntime</code> is TRUE
	 */
	void rethrowTranslated(boolean isRuntime, String message, Exception originalException) throws DataAccessException;

	/**
	 * Throws a runtime or data access exception as a Brilabex runtime or data access exception and logs the exception.
	 * 
	 * @param isRuntime
	 * @param message
	 *            The error message
	 * @param messageForWeb
	 *            The message to output to the rest layer
	 * @param statusCode
	 *            The REST status code
	 * @param originalException
	 *            The exception to translate or rethrow if already a Brilabex data access exception
	 * @throws DataAccessException
	 *             If <code>isRuntime</code> is FALSE
	 * @throws BrilabexRuntimeException
	 *             If <code>isRuntime</code> is TRUE
	 */
	void rethrowTranslated(boolean isRuntime, String message, String messageForWeb, RESTAPIConstants.StatusCode statusCode, Exception originalException) throws DataAccessException;

	/**
	 * Gets the translated error code for the provided exception.
	 * 
	 * @param originalException
	 *            The exception from which the error code will be returned
	 * @return The associated error code to the exception
	 */
	ErrorCode getErrorCode(Exception originalException);

	/**
	 * Gets the error message for the original exception, combined with <code>defaultMessage</code> if one is given.
	 * 
	 * @param originalException
	 *            The exception from which the error message will be returned
	 * @param defaultMessage
	 *            The default message
	 * @return The error message for the <code>originalException</code>
	 */
	String getErrorMessage(Exception originalException, String defaultMessage);

	/**
	 * Converts a data access exception to a service exception. The returned Brilabex service exception can be thrown
	 * from within service code.
	 * 
	 * @param twxException
	 *            The Brilabex data access exception
	 * @return The Brilabex service exception with the appropriate message and REST status
	 */
	InvalidRequestException toServiceException(DataAccessException twxException);

	/**
	 * Converts a Brilabex runtime exception to a service exception. The returned Brilabex service exception can be
	 * thrown from within service code.
	 * 
	 * @param twxException
	 *            The Brilabex runtime exception
	 * @return The Brilabex service exception with the appropriate message and REST status; returns
	 * <code>null</code> if <code>twxException</code> is null.
	 */
	InvalidRequestException toServiceException(BrilabexRuntimeException twxException);
}
