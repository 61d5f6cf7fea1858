package com.brilabex.common.utils;

import java.util.UUID;

/**
 * Generates unique IDs based on UUIDs
 */
public final class UniqueID {

	private int counter = 0;
	private static int global = 0;

	/**
	 * Generates a GUID and associates any prefix that has been specified.
	 * 
	 * @param prefix
	 *            Prefix of the UUID
	 * @return UUID with a prefix
	 */
	static public final String generateGUID(String prefix) {
		// String.format prints a null prefix as the text "null".
		return String.format("%s%s", prefix, generateGUID());
	}

	/**
	 * Generates a GUID that is unique to the system
	 * 
	 * @return UUID
	 */
	static public final String generateGUID() {

		return UUID.randomUUID().toString();
	}

	/**
	 * Returns the next value of the shared global counter
	 */
	public static int globalCounter() {
		// Locks on the class object, shared by any other code synchronizing on UniqueID.class.
		synchronized (UniqueID.class) {
			// Resetting before the increment means Integer.MAX_VALUE is never returned and the
			// counter never overflows to negative. Values run 0 up to MAX_VALUE - 1, then restart
			// at 0.
			if (global == Integer.MAX_VALUE) {
				global = 0;
			}
			int val = global;
			global++;
			return val;
		}
	}

	/**
	 * Returns the next value of this instance's counter
	 */
	public int counter() {
		synchronized (this) {
			// Same wraparound as globalCounter. Each instance counts and locks independently.
			if (counter == Integer.MAX_VALUE) {
				counter = 0;
			}
			int val = counter;
			counter++;
			return val;
		}
	}

}
