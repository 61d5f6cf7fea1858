/*
 * Pairs a property name with a VTQ and turns the pair into a row of name, value, time and quality
 * fields. When built from a Property it stores a clone, so later changes to the live property
 * leave the queued entry unchanged.
 */
package com.brilabex.types.properties;

import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.DatetimePrimitive;
import com.brilabex.types.primitives.StringPrimitive;
import com.brilabex.types.primitives.VariantPrimitive;
import com.brilabex.types.primitives.structs.VTQ;

public final class PropertyValue {
	private String _name;
	private VTQ _vtq;	

	public PropertyValue(String name, VTQ vtq) {
		_name = name;
		_vtq = vtq;		
	}
	
	public PropertyValue(Property property){
		_name = property.getPropertyDefinition().getName();
		_vtq = property.clone();
	}
		
	public VTQ getVTQ() {
		return _vtq;
	}
	
	public String getName() {
		return _name;
	}
		
	public ValueCollection toValueCollection() {
		ValueCollection values = new ValueCollection();
	    values.put("name", new StringPrimitive(_name));
	    // Wrapped as a variant so rows from properties of different base types fit one value
	    // column.
	    values.put("value", new VariantPrimitive(getVTQ().getValue()));
	    values.put("time", new DatetimePrimitive(getVTQ().getTime()));
	    values.put("quality", new StringPrimitive(getVTQ().getQuality().name()));
	    return values;
	}
}
