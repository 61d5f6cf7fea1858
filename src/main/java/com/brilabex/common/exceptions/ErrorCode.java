/*
 * Lists the application's error codes, giving each constant a 16-bit number and a MessageFormat
 * template through its own override of messageFormat. Codes in the 1000s cover data store
 * failures, and those in the 2000s cover general and model access failures. Callers turn a number
 * back into a constant with fromErrorCode, and turn a constant into text by formatting its
 * template. In every template the {0} argument appears first, inside square brackets.
 */
package com.brilabex.common.exceptions;

import java.text.MessageFormat;

/**
 * Error code definitions.
 */
public enum ErrorCode {

	/**
	 * Data access error codes.
	 */
	ERROR_DATAACCESS_SYNTAX((short) 1001) {
		// Each constant overrides messageFormat in its own body and returns one shared static
		// template, so repeated calls give the same instance rather than a new one.
		@Override
		public MessageFormat messageFormat() {
			return DATAACCESS_SYNTAX_ERROR_MF;
		}
	},
	ERROR_DATAACCESS_INTEGRITY_VIOLATION((short) 1002) {
		@Override
		public MessageFormat messageFormat() {
			return DATAACCESS_INTEGRITY_VIOLATION_ERROR_MF;
		}
	},
	ERROR_DATAACCESS_TRANSACTION((short) 1003) {
		@Override
		public MessageFormat messageFormat() {
			return DATAACCESS_TRANSACTION_ERROR_MF;
		}
	},
	ERROR_DATAACCESS_INVALID_KEY((short) 1004) {
		@Override
		public MessageFormat messageFormat() {
			return DATAACCESS_INVALID_KEY_ERROR_MF;
		}
	},
	ERROR_DATAACCESS_INVALID_RESULTSET((short) 1005) {
		@Override
		public MessageFormat messageFormat() {
			return DATAACCESS_INVALID_RESULTSET_ERROR_MF;
		}
	},
	ERROR_DATAACCESS_PERMISSION_DENIED((short) 1006) {
		@Override
		public MessageFormat messageFormat() {
			return DATAACCESS_PERMISSION_DENIED_ERROR_MF;
		}
	},
	ERROR_DATAACCESS_RESOURCE_FAILURE((short) 1007) {
		@Override
		public MessageFormat messageFormat() {
			return DATAACCESS_RESOURCE_FAILURE_ERRROR_MF;
		}
	},
	ERROR_DATAACCESS_LOCK_ACQUIRE((short) 1008) {
		@Override
		public MessageFormat messageFormat() {
			return DATAACCESS_LOCK_ACQUIRE_ERROR_MF;
		}
	},
	ERROR_DATAACCESS_SERVER_FAILURE((short) 1009) {
		@Override
		public MessageFormat messageFormat() {
			return DATAACCESS_SERVER_ERROR_MF;
		}
	},
	ERROR_DATAACCESS_NOT_IMPLEMENTED((short) 1010) {
		@Override
		public MessageFormat messageFormat() {
			return DATAACCESS_NOT_IMPLEMENTED_ERROR_MF;
		}
	},
	ERROR_DATAACCESS_COMMUNICATION((short) 1011) {
		@Override
		public MessageFormat messageFormat() {
			return DATAACCESS_COMM_ERROR_MF;
		}
	},
	ERROR_DATAACCESS_TIMEOUT((short) 1012) {
		@Override
		public MessageFormat messageFormat() {
			return DATAACCESS_TIMEOUT_ERROR_MF;
		}
	},
	ERROR_DATAACCESS_INVALID_SESSION((short) 1013) {
		@Override
		public MessageFormat messageFormat() {
			return DATAACCESS_INVALID_SESSION_ERROR_MF;
		}
	},
	ERROR_DATAACCESS_REMOTE_SOLR_SERVER((short) 1014) {
		@Override
		public MessageFormat messageFormat() {
			return DATAACCESS_SEARCH_ERROR_MF;
		}
	},
	ERROR_DATAACCESS_SOLR_SERVER_CONFIG((short) 1015) {
		@Override
		public MessageFormat messageFormat() {
			return DATAACCESS_SEARCH_CONFIG_ERROR_MF;
		}
	},
	/**
	 * The numbering jumps from 1015 to 1018, so fromErrorCode returns null for 1016 and 1017.
	 */
	ERROR_DATAACCESS_UNKOWN((short) 1018) {
		@Override
		public MessageFormat messageFormat() {
			return DATAACCESS_UNKNOWN_ERROR_MF;
		}
	},

	/**
	 * General access error codes.
	 */
	ERROR_ACCESS_SYNTAX((short) 2000) {
		@Override
		public MessageFormat messageFormat() {
			return ACCESS_SYNTAX_ERROR_MF;
		}
	},
	ERROR_MODELACCESS_VOCABULARY_NOT_FOUND((short) 2001) {
		@Override
		public MessageFormat messageFormat() {
			return MODELACCESS_VOCABULARY_NOT_FOUND;
		}
	},
	ERROR_ACCESS_NO_CONNECTION((short) 2002) {
		@Override
		public MessageFormat messageFormat() {
			return ACCESS_NO_CONNECTION;
		}
	},
	ERROR_ACCESS_TRANSACTION_FAILED((short) 2003) {
		@Override
		public MessageFormat messageFormat() {
			return ACCESS_TRANSACTION_FAILED;
		}
	},
	ERROR_ACCESS_UNRECOVERABLE((short) 2004) {
		@Override
		public MessageFormat messageFormat() {
			return ACCESS_UNRECOVERABLE;
		}
	},
	ERROR_ACCESS_INVALID_AUTHORIZATION((short) 2005) {
		@Override
		public MessageFormat messageFormat() {
			return ACCESS_INVALID_AUTHORIZATION;
		}
	},
	ERROR_ACCESS_UNKNOWN_ERROR((short) 2006) {
		@Override
		public MessageFormat messageFormat() {
			return ACCESS_UNKNOWN_ERROR;
		}
	},
	/**
	 * Declared last although numbered 2007; values() follows declaration order, so fromErrorCode
	 * reaches it on the final iteration.
	 */
	ERROR_MODELACCESS_TERM_NOT_FOUND((short) 2007) {
		@Override
		public MessageFormat messageFormat() {
			return MODELACCESS_TERM_NOT_FOUND;
		}
	};

	/**
	 * Java initialises the enum constants before these static fields, so the overrides can read
	 * them only once class initialisation is complete; calling messageFormat from the enum
	 * constructor would return null.
	 */
	private static final MessageFormat DATAACCESS_SYNTAX_ERROR_MF = new MessageFormat("[{0}] Data store syntax error: [{1}]");
	/**
	 * The data store templates take two arguments, for example the arguments X and bad key
	 * formatted here give [X] Data store integrity violation error: [bad key]; if {0} receives a
	 * number such as 1001, MessageFormat applies the default locale's grouping, giving 1,001 in an
	 * English locale.
	 */
	private static final MessageFormat DATAACCESS_INTEGRITY_VIOLATION_ERROR_MF = new MessageFormat("[{0}] Data store integrity violation error: [{1}]");
	private static final MessageFormat DATAACCESS_TRANSACTION_ERROR_MF = new MessageFormat("[{0}] Data store transaction error: [{1}]");
	private static final MessageFormat DATAACCESS_INVALID_KEY_ERROR_MF = new MessageFormat("[{0}] Data store invalid key error: [{1}]");
	private static final MessageFormat DATAACCESS_INVALID_RESULTSET_ERROR_MF = new MessageFormat("[{0}] Data store invalid resultset error: [{1}]");
	private static final MessageFormat DATAACCESS_PERMISSION_DENIED_ERROR_MF = new MessageFormat("[{0}] Data store permission denied error: [{1}]");
	private static final MessageFormat DATAACCESS_RESOURCE_FAILURE_ERRROR_MF = new MessageFormat("[{0}] Data store resource failure error: [{1}]");
	private static final MessageFormat DATAACCESS_LOCK_ACQUIRE_ERROR_MF = new MessageFormat("[{0}] Data store lock aquire error: [{1}]");
	private static final MessageFormat DATAACCESS_SERVER_ERROR_MF = new MessageFormat("[{0}] Data store server error: [{1}]");
	private static final MessageFormat DATAACCESS_NOT_IMPLEMENTED_ERROR_MF = new MessageFormat("[{0}] Data store feature not implemented error: [{1}]");
	private static final MessageFormat DATAACCESS_COMM_ERROR_MF = new MessageFormat("[{0}] Data store communication error: [{1}]");
	private static final MessageFormat DATAACCESS_TIMEOUT_ERROR_MF = new MessageFormat("[{0}] Data store timeout error: [{1}]");
	private static final MessageFormat DATAACCESS_INVALID_SESSION_ERROR_MF = new MessageFormat("[{0}] Data store invalid session error: [{1}]");
	private static final MessageFormat DATAACCESS_SEARCH_ERROR_MF = new MessageFormat("[{0}] Data store search server error: [{1}]");
	private static final MessageFormat DATAACCESS_SEARCH_CONFIG_ERROR_MF = new MessageFormat("[{0}] Data store search configuration error: [{1}]");
	private static final MessageFormat DATAACCESS_UNKNOWN_ERROR_MF = new MessageFormat("[{0}] Data store unknown error: [{1}]");

	/**
	 * Has no fixed wording besides the brackets, so the second argument supplies the whole
	 * description.
	 */
	private static final MessageFormat ACCESS_SYNTAX_ERROR_MF = new MessageFormat("[{0}] {1}");
	/**
	 * Defines only {0}, and MessageFormat ignores further arguments, so the result is the
	 * bracketed first argument followed by the fixed text, ending with the dash and a space and
	 * nothing after it.
	 */
	private static final MessageFormat MODELACCESS_VOCABULARY_NOT_FOUND = new MessageFormat("[{0}] Vocabulary not found - ");
	private static final MessageFormat MODELACCESS_TERM_NOT_FOUND = new MessageFormat("[{0}] Term not found - ");
	/**
	 * These remaining templates likewise use only {0} and end in fixed text, so any second
	 * argument is dropped.
	 */
	private static final MessageFormat ACCESS_NO_CONNECTION = new MessageFormat("[{0}] No connection. Contact the administrator.");
	private static final MessageFormat ACCESS_TRANSACTION_FAILED = new MessageFormat("[{0}] Transaction failed.");
	private static final MessageFormat ACCESS_UNRECOVERABLE = new MessageFormat("[{0}] Unrecoverable error occurred. Contact the administrator.");
	private static final MessageFormat ACCESS_INVALID_AUTHORIZATION = new MessageFormat("[{0}] Invalid authorization. Contact the administrator.");
	private static final MessageFormat ACCESS_UNKNOWN_ERROR = new MessageFormat("[{0}] Unknown error occurred. Contact the administrator if this re-occurs.");

	/**
	 * The binary error code; never assigned here, so it stays zero.
	 */
	private byte _binaryCode;

	/**
	 * The error code is a 16 bit code that is associated with a error number
	 * assigned to specific errors.
	 */
	private short _errorCode;

	/**
	 * Runs once per constant during class initialisation and stores only the 16-bit code passed in
	 * the constant's declaration.
	 */
	private ErrorCode(short code) {
		_errorCode = code;
	}

	/**
	 * Return the numeric error code.
	 * 
	 * @return the error code
	 */
	public short errorCode() {
		return _errorCode;
	}

	/**
	 * Return the binary error code value.
	 * 
	 * @return the error code
	 */
	public byte binaryCode() {
		return _binaryCode;
	}

	/**
	 * Return the error code instance for the specified error code.
	 * 
	 * @param code the error code
	 * @return the matching error code, or null if none matches
	 */
	public static ErrorCode fromErrorCode(short code) {
		// Scans values() linearly in declaration order and stops at the first match; no two
		// constants share a number, so the order never changes the result. For example, 1018
		// matches ERROR_DATAACCESS_UNKOWN on the sixteenth comparison, while 0 or 3000 ends the
		// loop with c still null.
		ErrorCode c = null;
		for (ErrorCode value : values()) {
			if (value.errorCode() == code) {
				c = value;
				break;
			}
		}
		return c;
	}

	/**
	 * Return the message format associated with this error.
	 * 
	 * @return the message format
	 */
	public abstract MessageFormat messageFormat();
}
