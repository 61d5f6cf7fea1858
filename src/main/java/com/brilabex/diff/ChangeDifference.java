package com.brilabex.diff;

import com.brilabex.types.INamedObject;

/**
 * A changed value: the name of what changed, the class name of its value, and both values.
 */
public class ChangeDifference implements INamedObject {
	private String _name;
	private String _description;
	private Object _mine;
	private Object _other;

	public ChangeDifference(String name, String valueClassName, Object mine, Object other) {
		_name = name;
		_description = valueClassName;
		_mine = mine;
		_other = other;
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

	public Object getMine() {
		return _mine;
	}

	public Object getOther() {
		return _other;
	}
}
