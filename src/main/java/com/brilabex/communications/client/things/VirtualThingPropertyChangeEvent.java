package com.brilabex.communications.client.things;

import com.brilabex.metadata.PropertyDefinition;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.properties.Property;

import java.util.EventObject;

/**
 * The event source is the virtual thing; the property and value can both be replaced after
 * construction.
 */
public class VirtualThingPropertyChangeEvent extends EventObject {
	protected Property property;
	protected IPrimitiveType primativeValue;
	
	/**
	 * Constructor
	 * @param virtualThing - Virtual Thing
	 * @param property - Property
	 * @param newValue - New Value
	 */ 
	public VirtualThingPropertyChangeEvent(VirtualThing virtualThing, Property property, IPrimitiveType newValue) {
		// EventObject rejects a null source with IllegalArgumentException, so virtualThing must be
		// non-null.
		super(virtualThing);
		
		this.property = property;
		this.primativeValue = newValue;
	}
	
	/**
	 * The property's definition object which includes all the information describing the property to the Server
	 * @return propertyDefinition - The property's definition object
	 */
	public PropertyDefinition getPropertyDefinition() {
		// Fails when no property was given to the constructor or setProperty set it to null.
		if (this.property == null) throw new IllegalArgumentException("This event's property has not been initialized.");
		
		return this.property.getPropertyDefinition();
	}
	
	/**
	 * The new value
	 * @return primativeValue - The new value
	 */
	public IPrimitiveType getPrimitiveValue() {
		return this.primativeValue;
	}
	
	/**
	 * Sets the new value 
	 * @param primativeValue - IPrimitiveType representation of the value to set
	 */
	public void setPrimitiveValue(IPrimitiveType primativeValue) {
		this.primativeValue = primativeValue;
	}
	
	/**
	 * The property this event belongs to
	 * @return property
	 */
	public Property getProperty() {
		return this.property;
	}
	
	/**
	 * Sets the property this event belongs to
	 * @param property - Property
	 */
	public void setProperty(Property property) {
		this.property = property;
	}
}
