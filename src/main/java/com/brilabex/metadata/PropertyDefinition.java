package com.brilabex.metadata;

import com.brilabex.types.BaseTypes;

/**
 * The definition of a thing property: a field with a category and a local-only flag.
 */
@SuppressWarnings("serial")
public class PropertyDefinition extends FieldDefinition implements ICategorizedObject {
	private String _category = "";
	private boolean _localOnly = false;

	public PropertyDefinition(String name, String description, BaseTypes baseType) {
		super(name, description, baseType);
	}

	@Override
	public String getCategory() {
		return _category;
	}

	@Override
	public void setCategory(String category) {
		_category = category;
	}

	public boolean isLocalOnly() {
		return _localOnly;
	}

	public void setLocalOnly(boolean value) {
		_localOnly = value;
	}
}
