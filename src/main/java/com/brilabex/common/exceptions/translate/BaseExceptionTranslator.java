package com.brilabex.common.exceptions.translate;

import com.brilabex.common.RESTAPIConstants;
import com.brilabex.common.exceptions.DataAccessException;
import com.brilabex.common.exceptions.ErrorCode;
import com.brilabex.common.exceptions.InvalidRequestException;
import com.brilabex.common.exceptions.BrilabexRuntimeException;
import com.brilabex.common.utils.StringUtilities;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The abstract class which implements {@link ExceptionTranslator} and provides
 * a basic set of functionality for translating Java runtime and Brilabex
 * exceptions to Brilabex runtime and data access exceptions.
 */
public abstract class BaseExceptionTranslator implements ExceptionTranslator {

	protected static final String EXCEPTION_NAME = "Exception";

	/**
	 * The {@link Logger}
	 */
	private static final Logger LOG = LoggerFactory.getLogger(BaseExceptionTranslator.class);

	/**
	 * The {@link Map} of error codes and REST status codes
	 */
	private static Map<ErrorCode, RESTAPIConstants.StatusCode> ERRORCODE_TO_RESTSTATUS = new HashMap<ErrorCode, RESTAPIConstants.StatusCode>();

	/**
	 * The {@link Map} of names of {@link Exception} and error codes
	 */
	private static Map<String, ErrorCode> EXCEPTION_TO_ERRORCODE = new HashMap<String, ErrorCode>();

	/**
	 * The singleton instance for this class
	 */
	protected static ExceptionTranslator INSTANCE = null;

	/**
	 * The constructor
	 */
	protected BaseExceptionTranslator() {
		// Map error codes and REST status codes
		mapErrorCodesToHttpStatusCodes();
		// Map standard (non data-access) exceptions and error codes
		populateExceptionsToErrorCodesMap();
	}

	/**
	 * Maps the {@link ErrorCode} to {@link RESTAPIConstants.StatusCode}
	 */
	private static void mapErrorCodesToHttpStatusCodes() {

		// These maps are static and shared by every translator instance, but they are filled from
		// the constructor. Each construction repeats these puts, and the identical entries
		// overwrite themselves. An error code missing from this table gives a null status in
		// toServiceException.
		ERRORCODE_TO_RESTSTATUS.put(ErrorCode.ERROR_DATAACCESS_INTEGRITY_VIOLATION, RESTAPIConstants.StatusCode.STATUS_INTERNAL_ERROR);
		ERRORCODE_TO_RESTSTATUS.put(ErrorCode.ERROR_DATAACCESS_SYNTAX, RESTAPIConstants.StatusCode.STATUS_INTERNAL_ERROR);
		ERRORCODE_TO_RESTSTATUS.put(ErrorCode.ERROR_DATAACCESS_TRANSACTION, RESTAPIConstants.StatusCode.STATUS_INTERNAL_ERROR);
		ERRORCODE_TO_RESTSTATUS.put(ErrorCode.ERROR_DATAACCESS_COMMUNICATION, RESTAPIConstants.StatusCode.STATUS_COMM_ERROR);
		ERRORCODE_TO_RESTSTATUS.put(ErrorCode.ERROR_DATAACCESS_INVALID_KEY, RESTAPIConstants.StatusCode.STATUS_INTERNAL_ERROR);
		ERRORCODE_TO_RESTSTATUS.put(ErrorCode.ERROR_DATAACCESS_INVALID_RESULTSET, RESTAPIConstants.StatusCode.STATUS_INTERNAL_ERROR);
		ERRORCODE_TO_RESTSTATUS.put(ErrorCode.ERROR_DATAACCESS_INVALID_SESSION, RESTAPIConstants.StatusCode.STATUS_INTERNAL_ERROR);
		ERRORCODE_TO_RESTSTATUS.put(ErrorCode.ERROR_DATAACCESS_LOCK_ACQUIRE, RESTAPIConstants.StatusCode.STATUS_INTERNAL_ERROR);
		ERRORCODE_TO_RESTSTATUS.put(ErrorCode.ERROR_DATAACCESS_NOT_IMPLEMENTED, RESTAPIConstants.StatusCode.STATUS_NOT_IMPLEMENTED);
		ERRORCODE_TO_RESTSTATUS.put(ErrorCode.ERROR_DATAACCESS_PERMISSION_DENIED, RESTAPIConstants.StatusCode.STATUS_UNAUTHORIZED);
		ERRORCODE_TO_RESTSTATUS.put(ErrorCode.ERROR_DATAACCESS_RESOURCE_FAILURE, RESTAPIConstants.StatusCode.STATUS_INTERNAL_ERROR);
		ERRORCODE_TO_RESTSTATUS.put(ErrorCode.ERROR_DATAACCESS_SERVER_FAILURE, RESTAPIConstants.StatusCode.STATUS_INTERNAL_ERROR);
		ERRORCODE_TO_RESTSTATUS.put(ErrorCode.ERROR_DATAACCESS_TIMEOUT, RESTAPIConstants.StatusCode.STATUS_COMM_TIMEOUT);
		ERRORCODE_TO_RESTSTATUS.put(ErrorCode.ERROR_DATAACCESS_REMOTE_SOLR_SERVER, RESTAPIConstants.StatusCode.STATUS_INTERNAL_ERROR);
		ERRORCODE_TO_RESTSTATUS.put(ErrorCode.ERROR_DATAACCESS_SOLR_SERVER_CONFIG, RESTAPIConstants.StatusCode.STATUS_COMM_ERROR);
		ERRORCODE_TO_RESTSTATUS.put(ErrorCode.ERROR_DATAACCESS_UNKOWN, RESTAPIConstants.StatusCode.STATUS_INTERNAL_ERROR);

	}

	/**
	 * Populates non data access exceptions and their associated error codes to {@link #EXCEPTION_TO_ERRORCODE}
	 */
	protected abstract void populateExceptionsToErrorCodesMap();

	/**
	 * Add exception-errorcode to `EXCEPTION_TO_ERRORCODE` map
	 * 
	 * @param className
	 *            The exception class name
	 * @param errorCode
	 *            The associated error code to the class
	 */
	protected void addToExceptionsToErrorCodesMap(String className, ErrorCode errorCode) {
		// Keys are fully qualified class names as returned by Class.getName(). A later put for the
		// same name replaces the earlier code for every translator, because the map is static.
		EXCEPTION_TO_ERRORCODE.put(className, errorCode);
	}

	/**
	 * @see {@link ExceptionTranslator#isTranslationAvailable(Exception)}
	 */
	@Override
	public boolean isTranslationAvailable(Exception exception) {
		// The lookup matches the exact runtime class only, so a subclass of a mapped exception is
		// not treated as translatable.
		return ((exception != null) && EXCEPTION_TO_ERRORCODE.containsKey(exception.getClass().getName()));
	}

	/**
	 * @see {@link ExceptionTranslator#isTranslationAvailable(String)}
	 */
	@Override
	public boolean isTranslationAvailable(String exceptionName) {
		return ((exceptionName != null) && EXCEPTION_TO_ERRORCODE.containsKey(exceptionName));
	}

	/**
	 * @see {@link ExceptionTranslator#rethrowTranslated(boolean, Exception)}
	 */
	@Override
	public void rethrowTranslated(boolean isRuntime, Exception originalException) throws DataAccessException, BrilabexRuntimeException {
		rethrowTranslated(isRuntime, null, null, null, originalException);
	}

	/**
	 * @see {@link ExceptionTranslator#rethrowTranslated(boolean, String, Exception)}
	 */
	@Override
	public void rethrowTranslated(boolean isRuntime, String message, Exception originalException) throws DataAccessException, BrilabexRuntimeException {
		rethrowTranslated(isRuntime, message, null, null, originalException);
	}

	/**
	 * @see {@link ExceptionTranslator#rethrowTranslated(boolean, String, String, RESTAPIConstants.StatusCode, Exception)}
	 */
	@Override
	public void rethrowTranslated(boolean isRuntime, String message, String webStatusMessage, RESTAPIConstants.StatusCode statsCode, Exception originalException)
			throws DataAccessException, BrilabexRuntimeException {

		// Only a caller's message is carried into the thrown exception's message, after the
		// original exception's own text.
		String translatedMessage = null;
		if (originalException != null && !StringUtilities.isNullOrEmpty(message)) {
			translatedMessage = getErrorMessage(originalException, message); // Translate original exception message
		}

		// Brilabex exceptions are rethrown unchanged whatever isRuntime says, so the message, web
		// message and status arguments are not applied to them. A null originalException fails
		// both instanceof checks and goes on to translation.
		if ((originalException instanceof DataAccessException)) {
			throw (DataAccessException) originalException; // Already a data access exception
		}

		if ((originalException instanceof BrilabexRuntimeException)) {
			throw (BrilabexRuntimeException) originalException; // Already a runtime exception
		}

		ErrorCode errorCode = getErrorCode(originalException);
		// The thrown exception's message is built from the error code and the translated message.
		String errorMessage = getErrorMessage(errorCode);
		if (translatedMessage != null) {
			errorMessage = errorMessage + " : " + translatedMessage;
		}

		if (isRuntime) {
			// Throw as Brilabex runtime exception
			BrilabexRuntimeException exception = new BrilabexRuntimeException(getErrorCode(originalException), errorMessage, webStatusMessage, statsCode, originalException);
			// Translated exceptions are logged here before being thrown, so a caller that logs
			// them again writes the same entry twice.
			LOG.error(exception.getMessage(), exception);
			throw exception;
		}

		// Throw as Brilabex data-access exception
		DataAccessException exception = new DataAccessException(getErrorCode(originalException), errorMessage, webStatusMessage, statsCode, originalException);
		LOG.error(exception.getMessage(), exception);
		throw exception;

	}

	/**
	 * @see {@link ExceptionTranslator#toServiceException(DataAccessException)}
	 */
	@Override
	public InvalidRequestException toServiceException(DataAccessException twxException) {

		if (twxException == null) {
			return null;
		}

		String message = getErrorMessage(twxException);

		// When no web message was set, the translated message is used for the REST layer as well.
		String webStatusMessage = twxException.getWebStatusMessage() == null ? message : twxException.getWebStatusMessage();

		// An explicit status on the exception wins. Otherwise the status is looked up by error
		// code, and a code missing from the table yields null.
		RESTAPIConstants.StatusCode statusCode = twxException.getStatusCode() == null ? ERRORCODE_TO_RESTSTATUS.get(twxException.getErrorCode()) : twxException.getStatusCode();

		return new InvalidRequestException(message, webStatusMessage, statusCode, twxException);

	}

	/**
	 * @see {@link ExceptionTranslator#toServiceException(BrilabexRuntimeException)}
	 */
	@Override
	public InvalidRequestException toServiceException(BrilabexRuntimeException twxException) {

		if (twxException == null) {
			return null;
		}

		String message = getErrorMessage(twxException);

		String webStatusMessage = twxException.getWebStatusMessage() == null ? message : twxException.getWebStatusMessage();

		// This uses the same fallback rules as the DataAccessException overload.
		RESTAPIConstants.StatusCode statusCode = twxException.getStatusCode() == null ? ERRORCODE_TO_RESTSTATUS.get(twxException.getErrorCode()) : twxException.getStatusCode();

		return new InvalidRequestException(message, webStatusMessage, statusCode, twxException);

	}

	/**
	 * @param exceptionName
	 *            The name of the exception to get associated {@link ErrorCode}
	 */
	protected ErrorCode getErrorCode(String exceptionName) {
		// Null names and unmapped names both resolve to ERROR_DATAACCESS_UNKOWN.
		ErrorCode errorCode = ErrorCode.ERROR_DATAACCESS_UNKOWN;
		try {
			if (isTranslationAvailable(exceptionName)) {
				errorCode = EXCEPTION_TO_ERRORCODE.get(exceptionName);
			}
		} catch (Exception ex) {
		}
		return errorCode;
	}

	/**
	 * @see {@link ExceptionTranslator#getErrorMessage(Exception, String)}
	 */
	@Override
	public String getErrorMessage(Exception originalException, String defaultMessage) {

		String message;

		// An empty default counts as absent. With getMessage() returning "boom" and the default
		// "while saving", the result is "boom : while saving". A null exception message appears as
		// "null : while saving".
		if (!StringUtilities.isNullOrEmpty(defaultMessage)) {
			if (originalException != null) {
				message = originalException.getMessage() + " : " + defaultMessage;
			} else {
				message = defaultMessage;
			}
		} else if (originalException != null) {
			message = originalException.getMessage();
		} else {
			message = "Message was null";
		}

		return message;

	}

	/**
	 * @param exception
	 *            The {@link DataAccessException} to get error message
	 */
	protected String getErrorMessage(DataAccessException exception) {
		// A null exception yields the literal text "null" instead of throwing.
		return exception == null ? "null" : getErrorMessage(exception.getErrorCode());
	}

	/**
	 * @param exception
	 *            The {@link BrilabexRuntimeException} to get error message
	 */
	protected String getErrorMessage(BrilabexRuntimeException exception) {
		return exception == null ? "null" : getErrorMessage(exception.getErrorCode());
	}

	/**
	 * @param errorCode
	 *            The {@link ErrorCode} to get error message
	 */
	protected String getErrorMessage(ErrorCode errorCode) {

		String message;

		if (errorCode == null) {
			message = "null";
		} else {

			// This text is the result if formatting throws. It is also passed as argument 1 after
			// the code's errorCode() value at argument 0, so a pattern can embed it.
			message = "Unrecoverable data access error. Please contact the administrator";
			Object[] errorMessageArgs = { errorCode.errorCode(), message };
			try {
				message = errorCode.messageFormat().format(errorMessageArgs);
			} catch (Exception ex) {
				// ignore; will use message set prior to try block
			}

		}

		return message;

	}

}
