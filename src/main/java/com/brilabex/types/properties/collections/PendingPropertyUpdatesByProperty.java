/*
 * Collects pending property updates keyed by property name, with one PropertyValueList per name.
 * Queue calls append to that history, while set calls reduce it to a single latest value.
 * toInfoTable flattens every list into one table, and drainPendingPropertyUpdates moves the whole
 * batch to a new instance and leaves this one empty. replacePropertyUpdates feeds a batch back in
 * with set semantics.
 */
package com.brilabex.types.properties.collections;

import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.properties.Property;
import com.brilabex.types.properties.PropertyValue;

import java.util.concurrent.ConcurrentHashMap;

public final class PendingPropertyUpdatesByProperty extends ConcurrentHashMap<String, PropertyValueList> {
	
	/**
	 * One shared shape whose four fields match the keys PropertyValue.toValueCollection writes.
	 */
	static private DataShapeDefinition dataShape = new DataShapeDefinition();
	
	static {
		dataShape.getFields().addFieldDefinition(new FieldDefinition("name", BaseTypes.STRING));
		dataShape.getFields().addFieldDefinition(new FieldDefinition("value", BaseTypes.VARIANT));
		dataShape.getFields().addFieldDefinition(new FieldDefinition("time", BaseTypes.DATETIME));
		dataShape.getFields().addFieldDefinition(new FieldDefinition("quality", BaseTypes.STRING));		
	}
	
	public void queuePropertyUpdate(PropertyValue propertyValue) {
		// The map lock makes the get-then-put atomic, so two callers adding the same new name do
		// not create two separate lists.
		synchronized (this) {
			PropertyValueList list = get(propertyValue.getName());
			if (list == null) {
				list = new PropertyValueList();
				put(propertyValue.getName(), list);
			}
			list.queuePropertyValue(propertyValue);
		}
	}
	
	public void queuePropertyUpdate(Property property) {
		queuePropertyUpdate(new PropertyValue(property));
	}
	
	public void setPropertyUpdate(PropertyValue propertyValue) {
		synchronized (this) {
			PropertyValueList list = get(propertyValue.getName());
			if (list == null) {
				list = new PropertyValueList();
				put(propertyValue.getName(), list);
			}
			else {
				// Clearing first makes setPropertyValue take its empty-list branch, so here an
				// incoming value replaces the stored one even when its time is older.
				list.clear();
			}
			list.setPropertyValue(propertyValue);
		}
	}
	
	public void setPropertyUpdate(Property property) {
		setPropertyUpdate(new PropertyValue(property));
	}
	
	public InfoTable toInfoTable() {
		InfoTable it = new InfoTable();
		it.setDataShape(dataShape);
		synchronized (this) {
			for (PropertyValueList propertyValues : this.values()) {
				propertyValues.toInfoTable(it);
			}
		}
		
		return it;
	}
	
	public PendingPropertyUpdatesByProperty drainPendingPropertyUpdates() {
		PendingPropertyUpdatesByProperty existingUpdates = new PendingPropertyUpdatesByProperty();
		synchronized (this) {			
			// Only the list references move to the new map; the same list objects are handed over.
			existingUpdates.putAll(this);
			this.clear();
		}
		return existingUpdates;
	}
	
	public void replacePropertyUpdates(PendingPropertyUpdatesByProperty updates) {
		synchronized (this) {
			for (String propertyKey : updates.keySet()) {
				PropertyValueList propertyUpdates = updates.get(propertyKey);
				for (PropertyValue propertyValue : propertyUpdates) {
					// Each call clears the name's list before adding, so only the last value of
					// each incoming list remains.
					setPropertyUpdate(propertyValue);
				}				
			}
		}
	}
}
