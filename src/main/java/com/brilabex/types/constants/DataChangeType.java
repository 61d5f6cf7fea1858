package com.brilabex.types.constants;

/**
 * When a property change is pushed: always, never, when the new value is true (ON) or false
 * (OFF), or when the value changes.
 */
public enum DataChangeType {
	ALWAYS, NEVER, ON, OFF, VALUE
}
