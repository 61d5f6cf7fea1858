package com.brilabex.diff;

import com.brilabex.types.INamedObject;

/**
 * An added or removed item, named, with the item itself as payload.
 */
public class NamedDifferenceObject implements INamedObject {
	private String _name;
	private String _description;
	private Object _payload;

	public NamedDifferenceObject(String name, String description, Object payload) {
		_name = name;
		_description = description;
		_payload = payload;
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public void setName(String value) {
		_name = value;
	}

	@Override
	public String getDescription() {
		return _description;
	}

	@Override
	public void setDescription(String value) {
		_description = value;
	}

	public Object getPayload() {
		return _payload;
	}
}
