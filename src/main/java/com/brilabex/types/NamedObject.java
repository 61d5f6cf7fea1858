package com.brilabex.types;

import com.brilabex.diff.DifferenceCollection;
import com.brilabex.diff.IDiffableObject;
import com.brilabex.entities.annotations.ModelProperty;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.StringPrimitive;

import java.io.Serializable;

/**
 * NamedObject is an abstract class that should be extended by object that are defined by a
 * name within the system.
 * 
 */
abstract public class NamedObject implements INamedObject, Serializable, IDiffableObject {
	/**
	 * Stored under "name", the same key that toValueCollection writes.
	 */
	@ModelProperty(dbtype = BaseTypes.STRING, key="name")
	private String _name;
	
	/**
	 * Stored under "description", the same key that toValueCollection writes.
	 */
	@ModelProperty(dbtype = BaseTypes.STRING, key="description")
	private String _description;
	
	/**
	 * Initializes the object with an empty name and description.
	 */
	public NamedObject() {
		// Empty strings rather than null, so the getters on a default-constructed object return
		// non-null values.
		_name = "";
		_description = "";
	}
	
	/**
	 * Construct the object with the name and description provided.
	 * 
	 * @param name The name that should be used to identify the object.
	 * @param description A description of this object. 
	 */
	public NamedObject(String name, String description) {
		// Both values are stored as given, and null is kept.
		_name = name;
		_description = description;
	}
	
	/**
	 * Accessor that returns the name of the object.
	 * 
	 * @return The name of the object.
	 */
	@Override
	public String getName() {
		return _name;
	}
	
	/**
	 * Accessor that sets the name of the object.
	 * 
	 * @param value The new name for the object.
	 */
	@Override
	public void setName(String value) {
		_name = value;
	}
	
	/**
	 * Accessor that returns the description of the object.
	 * 
	 * @return The description of the object.
	 */
	@Override
	public String getDescription() {
		return _description;
	}
	
	/**
	 * Sets the description of the object.
	 * 
	 * @param value The new description for the object.
	 */
	@Override
	public void setDescription(String value) {
		_description = value;
	}
	
	/**
	 * Outputs the information of the object as a valuecollection.
	 * 
	 * @return A ValueCollection which a set of named value pairs holding the information (name, description) of the object.
	 */
	public ValueCollection toValueCollection() {
		// Carries only the name and the description.
		ValueCollection values = new ValueCollection();
		values.put("name", new StringPrimitive(this.getName()));
		values.put("description", new StringPrimitive(this.getDescription()));
				
		return values;
	}
	
	@Override
	public DifferenceCollection getDifferences(IDiffableObject other) {
		// Anything that is not a NamedObject, null included, yields an empty collection. Both
		// checks record their difference against this object.
		DifferenceCollection difference = new DifferenceCollection();
		
		if(other instanceof NamedObject) {
			NamedObject otherNamed = (NamedObject)other;
			difference.checkStringDifference(this.getName(), otherNamed.getName(), "name", this);
			difference.checkStringDifference(this.getDescription(), otherNamed.getDescription(), "description", this);
		}
		
		return difference;
	}
}
