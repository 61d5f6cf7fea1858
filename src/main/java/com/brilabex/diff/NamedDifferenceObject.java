package com.brilabex.diff;

import com.brilabex.types.NamedObject;

/**
 * An added or removed item, named, with the item itself as payload.
 */
public class NamedDifferenceObject extends NamedObject {
	private Object _payload;

	public NamedDifferenceObject(String name, String description, Object payload) {
		super(name, description);
		_payload = payload;
	}

	public Object getPayload() {
		return _payload;
	}
}
