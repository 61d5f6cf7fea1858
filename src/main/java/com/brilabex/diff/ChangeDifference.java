package com.brilabex.diff;

import com.brilabex.types.NamedObject;

/**
 * A changed value: the name of what changed, the class name of its value, and both values.
 */
public class ChangeDifference extends NamedObject {
	private Object _mine;
	private Object _other;

	public ChangeDifference(String name, String valueClassName, Object mine, Object other) {
		super(name, valueClassName);
		_mine = mine;
		_other = other;
	}

	public Object getMine() {
		return _mine;
	}

	public Object getOther() {
		return _other;
	}
}
