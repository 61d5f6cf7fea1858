package com.brilabex.types;

/**
 * An object identified by a name, with a description.
 */
public interface INamedObject {
	String getName();
	void setName(String value);
	String getDescription();
	void setDescription(String value);
}
