/*
 * Describes one event with plain fields: a category, the payload's data shape name, invocable,
 * property-event and local-only flags, and aspects. Each setter stores its value without checks.
 */
package com.brilabex.metadata;

import com.brilabex.types.IAspectContainer;
import com.brilabex.types.NamedObject;
import com.brilabex.types.collections.AspectCollection;

/**
 * The definition of a thing event; its payload has the shape named by getDataShapeName.
 */
@SuppressWarnings("serial")
public class EventDefinition extends NamedObject implements ICategorizedObject, IAspectContainer {
	/**
	 * Strings start empty and flags start false, so a definition made by either constructor begins
	 * uncategorized, with no data shape and with every flag off.
	 */
	private String _category = "";
	private String _dataShapeName = "";
	private boolean _invocable = false;
	private boolean _propertyEvent = false;
	private boolean _localOnly = false;
	/**
	 * Starts empty; setAspects replaces it with the passed collection itself, not a copy.
	 */
	private AspectCollection _aspects = new AspectCollection();

	public EventDefinition() {
		super();
	}

	public EventDefinition(String name, String description) {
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

	public String getDataShapeName() {
		return _dataShapeName;
	}

	public void setDataShapeName(String value) {
		_dataShapeName = value;
	}

	public boolean isInvocable() {
		return _invocable;
	}

	public void setInvocable(boolean value) {
		_invocable = value;
	}

	public boolean isPropertyEvent() {
		return _propertyEvent;
	}

	public void setPropertyEvent(boolean value) {
		_propertyEvent = value;
	}

	public boolean isLocalOnly() {
		return _localOnly;
	}

	public void setLocalOnly(boolean value) {
		_localOnly = value;
	}

	@Override
	public AspectCollection getAspects() {
		return _aspects;
	}

	@Override
	public void setAspects(AspectCollection value) {
		_aspects = value;
	}
}
