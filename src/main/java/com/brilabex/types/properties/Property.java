/*
 * A VTQ that can also carry the definition of the property it belongs to. Only the
 * definition-taking constructor sets that definition, seeding the value with the default for its
 * base type. With the other constructors the definition stays null until setPropertyDefinition is
 * called, and isFolded and PropertyValue(Property) dereference it.
 */
package com.brilabex.types.properties;

import com.brilabex.metadata.PropertyDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.constants.QualityStatus;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.structs.VTQ;

import org.joda.time.DateTime;

public class Property extends VTQ {

	private PropertyDefinition _propertyDefinition;

	public Property() {
	}
	
	public Property(PropertyDefinition propertyDefinition) {
		super(propertyDefinition.getBaseType());
		_propertyDefinition = propertyDefinition;
	}	
	
	public Property(BaseTypes baseType) {
		super(baseType);
	}
	
	public Property(IPrimitiveType value, DateTime time, QualityStatus quality) {
		super(value, time, quality);
	}
	
	public Property(IPrimitiveType value) {
		super(value, new DateTime(), QualityStatus.GOOD);
	}
	
		
	public PropertyDefinition getPropertyDefinition() {
		return _propertyDefinition;
	}
	
	public void setPropertyDefinition(PropertyDefinition propertyDefinition) {
		_propertyDefinition = propertyDefinition;
	}

	public boolean isFolded(){
		 // Asks the definition's aspects for isFolded, passing true as the fallback.
		 return getPropertyDefinition().getAspects().getBooleanAspect("isFolded",  Boolean.valueOf(true));
	}
	
	/**
	 * A null time becomes now and a null quality becomes GOOD through the inherited setters.
	 */
	public void initializeState(IPrimitiveType value, DateTime time, QualityStatus quality) {
		this.setValue(value);
		this.setTime(time);
		this.setQuality(quality);
	}
}
