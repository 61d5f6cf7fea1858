/*
 * Wraps an error raised by a service method called through ReflectionProcessor.processService,
 * which builds one for a NoClassDefFoundError, IllegalAccessError, VerifyError, NoSuchMethodError
 * or NullPointerException cause and logs it. The message is not passed in. It is built from the
 * cause's type on the first getMessage call, then cached. It reads as comma-separated parts: a
 * per-instance error code, the cause text, a reason and suggested resolutions. The constructor's
 * string is kept apart and is returned only by getWebStatusMessage.
 */
package com.brilabex.common.processors;

import java.util.ArrayList;
import java.util.UUID;

public class ReflectionProcessorExtensionException extends Exception {

	private static final long serialVersionUID = -7863049825033050800L;

	/**
	 * These three stay null until processCause fills them from the cause's type.
	 */
	private String _ReasonCause;
	private String _ReasonMessage;
	private String[] _Resolutions;

	private String _message;
	/**
	 * A random UUID is drawn for each instance, so two exceptions with the same cause still carry
	 * different codes in their messages.
	 */
	private String _errorCode = UUID.randomUUID().toString();

	private String _webStatusMessage;
	private Throwable _cause;

	/**
	 * The constructor
	 * 
	 * @param messageForWeb
	 * @param cause
	 */
	public ReflectionProcessorExtensionException(String messageForWeb, Throwable cause) {
		// super() gets the cause but no message. getMessage is overridden and the cause is also
		// held in _cause, so Throwable.getCause() returns it.
		super(cause);
		this._webStatusMessage = messageForWeb;
		this._cause = cause;
	}

	/**
	 * Gets the error message
	 */
	@Override
	public String getMessage() {
		// The text is built once and reused. processCause reads only fields set at construction,
		// so later calls could not produce a different result.
		if (_message == null) {
			_message = processCause();
		}
		return _message;
	}

	/**
	 * Gets the error code
	 * 
	 * @return The error code
	 */
	public String getErrorCode() {
		return _errorCode;
	}

	/**
	 * Processes the cause
	 */
	private String processCause() {

		// A cause of any other type matches no branch and leaves all reason fields null, so the
		// message is just "ErrorCode(...)".
		if (_cause instanceof NoClassDefFoundError) {
			_ReasonCause = _cause.getMessage();
			_ReasonMessage = "A Java class definition was not found at runtime.";
			_Resolutions = new String[] { "Add the Jar file that contains the missing class in your Extension packaging zip.",
					"Add the Jar file that contains the missing class in your Extension manifest file as a Jar Resource." };
		} else if (_cause instanceof NoSuchMethodError) {
			_ReasonCause = _cause.getMessage();
			_ReasonMessage = "A Java method definition was not found at runtime.";
			_Resolutions = new String[] { "Verify that you are compiling against and running against the same Jar and/or class definition versions.",
					"Verify that you have including the correct version of the Jar file in your Extension manifest file as a Jar Resource." };
		} else if (_cause instanceof IllegalAccessError) {
			_ReasonCause = _cause.getMessage();
			_ReasonMessage = "The API's scope modifier for a method did not allow access.";
			_Resolutions = new String[] { "Contact Brilabex support." };
		} else if (_cause instanceof VerifyError) {
			// Only the reason is set here, so no Cause part appears for a VerifyError.
			_ReasonMessage = _cause.getMessage();
			_Resolutions = new String[] { "Contact Brilabex support." };
		} else if (_cause instanceof NullPointerException) {
			// String.valueOf turns a null message into "null", so the Cause part always appears
			// for a NullPointerException. The other branches drop that part when the message is
			// null.
			_ReasonCause = String.valueOf(_cause.getMessage());
			_ReasonMessage = "Access was attempted on a null reference variable.";
			_Resolutions = new String[] { "Remove the reference to the null variable within your extension code." };
		}

		return generateTextMessage(_errorCode, _ReasonMessage, _ReasonCause, _Resolutions);
	}

	/*
	 * Gets the web status message
	 */
	public String getWebStatusMessage() {
		return this._webStatusMessage;
	}

	/**
	 * Generates the message
	 * 
	 * @param errorCode
	 *            The error code
	 * @param reasonMessage
	 *            The reason message
	 * @param reasonCause
	 *            The reason cause
	 * @param resolutions
	 *            The possible resolutions
	 * @return The error message
	 */
	private String generateTextMessage(String errorCode, String reasonMessage, String reasonCause, String[] resolutions) {

		// Parts are collected in a fixed order: error code, cause, reason, resolutions. Each null
		// part is skipped, and the rest are joined with ", ". For example, a NullPointerException
		// with no message gives "ErrorCode(<uuid>), Cause(null), Reason(Access was attempted on a
		// null reference variable.), Possible Resolutions(Remove the reference ...)".
		ArrayList<String> al = new ArrayList<String>();

		if (errorCode != null) {
			al.add("ErrorCode(" + errorCode + ")");
		}
		if (reasonCause != null) {
			al.add("Cause(" + reasonCause + ")");
		}
		if (reasonMessage != null) {
			al.add("Reason(" + reasonMessage + ")");
		}
		if (resolutions != null) {
			StringBuilder temp = new StringBuilder();
			temp.append("Possible Resolutions(");
			// A single resolution is written bare. Two or more are numbered from 1, giving
			// "[1]=first, [2]=second".
			if (resolutions.length == 1) {
				temp.append(resolutions[0]);
			} else {
				for (int i = 0; i < resolutions.length; i++) {
					temp.append("[" + (i + 1) + "]=" + resolutions[i]);
					if (i < resolutions.length - 1) {
						temp.append(", ");
					}
				}
			}

			temp.append(")");
			al.add(temp.toString());
		}

		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < al.size(); i++) {
			sb.append(al.get(i));

			if (i < al.size() - 1) {
				sb.append(", ");
			}

		}

		return sb.toString();
	}

	/**
	 * Gets the stack trace elements
	 * 
	 * @return The stack trace elements
	 */
	@SuppressWarnings("unused")
	private String getRelevantStackTraceElementsAsString() {
		StringBuilder sb = new StringBuilder();
		StackTraceElement[] stea = _cause.getStackTrace();

		for (int i = 0; i < stea.length; i++) {

			StackTraceElement ste = stea[i];
			String stackClassName = ste.getClassName();
			String stackMethodName = ste.getMethodName();

			if (stackClassName.equalsIgnoreCase("sun.reflect.NativeMethodAccessorImpl") && stackMethodName.equalsIgnoreCase("invoke0")) {
				i = stea.length;
			} else if (stackClassName.equalsIgnoreCase("com.brilabex.common.processors.ReflectionProcessor") && stackMethodName.equalsIgnoreCase("processService")) {
				i = stea.length;
			} else {
				sb.append(ste.getClassName() + "." + ste.getMethodName() + ":" + ste.getLineNumber());
				if (i < stea.length - 1) {
					sb.append(",");
				}

			}
		}
		return sb.toString();
	}

}
