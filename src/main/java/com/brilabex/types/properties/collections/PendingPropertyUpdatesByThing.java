/*
 * Groups pending property updates by thing name, holding one PendingPropertyUpdatesByProperty per
 * thing. Queue and set calls create a thing's map on first use under this map's lock and then
 * delegate to it. drainPendingUpdates swaps in a fresh empty map and returns the previous one.
 */
package com.brilabex.types.properties.collections;

import com.brilabex.common.utils.CollectionUtilities;
import com.brilabex.types.properties.Property;
import com.brilabex.types.properties.PropertyValue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PendingPropertyUpdatesByThing extends ConcurrentHashMap<String, PendingPropertyUpdatesByProperty> {
	
	public PendingPropertyUpdatesByProperty getPendingUpdates(String thingName){
		// Returns null for a thing that has never had updates queued or set.
		return this.get(thingName);
	}
	
	public boolean hasPendingPropertyUpdates(String thingName) {
		return CollectionUtilities.isNonEmpty((Map) get(thingName));
	}
	
	/**
	 * The returned map is null if the thing had no entry before the call; afterwards the thing
	 * always has an empty map.
	 */
	public PendingPropertyUpdatesByProperty drainPendingUpdates(String thingName) {
		synchronized (this) {
			PendingPropertyUpdatesByProperty updates = new PendingPropertyUpdatesByProperty();
			PendingPropertyUpdatesByProperty existingUpdates = get(thingName);
			// The swap happens under the same lock as the queue and set calls, so updates arriving
			// after the drain land in the new map.
			this.put(thingName, updates);
			return existingUpdates;
		}
	}
	
	/**
	 * Creates the thing's map on first use, under the map lock.
	 */
	public void queuePropertyUpdate(String thingName, PropertyValue propertyValue) {
		synchronized (this) {
			PendingPropertyUpdatesByProperty list = get(thingName);
			if (list == null) {
				list = new PendingPropertyUpdatesByProperty();
				this.put(thingName, list);
			}
			list.queuePropertyUpdate(propertyValue);
		}
	}
	
	public void queuePropertyUpdate(String thingName, Property property) {
		queuePropertyUpdate(thingName, new PropertyValue(property));
	}
	
	public void setPropertyUpdate(String thingName, PropertyValue property) {
		synchronized (this) {
			PendingPropertyUpdatesByProperty list = get(thingName);
			if (list == null) {
				list = new PendingPropertyUpdatesByProperty();
				this.put(thingName, list);
			}
			list.setPropertyUpdate(property);
		}
	}
	
	public void setPropertyUpdate(String thingName, Property property) {
		setPropertyUpdate(thingName, new PropertyValue(property));
	}
}
