package com.brilabex.communications.common;

/**
 * <P>Provides a list of constants that are frequently used throughout the process of initiating communication with the platform.</P>
 */
public final class CommunicationsConstants {
	public static final String JSON_CONTENT_PARAM_KEY = "_content_";
	/** Current protocol version */
	public static final byte CURRENT_PROTOCOL_VERSION = 1;
	/** Minimum protocol version */
	public static final byte MINIMUM_PROTOCOL_VERSION = 1;
	/** Constant for unitialized endpoints. Used to identify if an endpoint ID has been set. */
	public static final int UNINITIALIZED_ENDPOINT_ID = 0;
	/** Constant for uninitialized session IDs. Used to identify if a session ID has been created. */
	public static final int UNINITIALIZED_SESSION_ID = 0;

	// This class should not be instantiated, only accessed
	private CommunicationsConstants() {
	}
}
