/*
 * Describes one service with plain fields: a category, open, private, local-only and allowOverride
 * flags, a parameter collection, a result field and aspects. Setters store values as given, except
 * setParameters, which swaps null for an empty collection.
 */
package com.brilabex.metadata;

import com.brilabex.metadata.collections.FieldDefinitionCollection;
import com.brilabex.types.IAspectContainer;
import com.brilabex.types.NamedObject;
import com.brilabex.types.collections.AspectCollection;

/**
 * The definition of a thing service: its parameters and its result. A null result type means the
 * service returns nothing.
 */
@SuppressWarnings("serial")
public class ServiceDefinition extends NamedObject implements ICategorizedObject, IAspectContainer {
	private String _category = "";
	/**
	 * All four flags start false and the category starts empty.
	 */
	private boolean _open = false;
	private boolean _private = false;
	private boolean _localOnly = false;
	private boolean _allowOverride = false;
	/**
	 * Starts empty, and setParameters never stores null, so getParameters always returns a
	 * collection.
	 */
	private FieldDefinitionCollection _parameters = new FieldDefinitionCollection();
	/**
	 * Null until setResultType is called.
	 */
	private FieldDefinition _resultType = null;
	private AspectCollection _aspects = new AspectCollection();

	public ServiceDefinition() {
		super();
	}

	public ServiceDefinition(String name, String description) {
		super(name, description);
	}

	@Override
	public String getCategory() {
		return _category;
	}

	@Override
	public void setCategory(String category) {
		_category = category;
	}

	public boolean isOpen() {
		return _open;
	}

	public void setOpen(boolean value) {
		_open = value;
	}

	public boolean isPrivate() {
		return _private;
	}

	public void setPrivate(boolean value) {
		_private = value;
	}

	public boolean isLocalOnly() {
		return _localOnly;
	}

	public void setLocalOnly(boolean value) {
		_localOnly = value;
	}

	public boolean isAllowOverride() {
		return _allowOverride;
	}

	public void setAllowOverride(boolean value) {
		_allowOverride = value;
	}

	public FieldDefinitionCollection getParameters() {
		return _parameters;
	}

	/** Null stands for no parameters. */
	public void setParameters(FieldDefinitionCollection value) {
		_parameters = value != null ? value : new FieldDefinitionCollection();
	}

	public FieldDefinition getResultType() {
		return _resultType;
	}

	public void setResultType(FieldDefinition value) {
		_resultType = value;
	}

	@Override
	public AspectCollection getAspects() {
		return _aspects;
	}

	@Override
	public void setAspects(AspectCollection value) {
		// Stored by reference as given, with no null replacement.
		_aspects = value;
	}
}
