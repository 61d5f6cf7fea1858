/*
 * Keeps one PendingEvents list per thing name, created on the first addEvent for that name.
 * addEvent and drainPendingEvents both lock the whole map, so an event goes either into the list
 * being drained or into its fresh replacement.
 */
package com.brilabex.types.events.collections;

import com.brilabex.common.utils.CollectionUtilities;
import com.brilabex.types.events.EventOccurrence;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public final class PendingEventsByThing extends ConcurrentHashMap<String, PendingEvents> {

	public PendingEvents getPendingEvents(String thingName) {
		return this.get(thingName);
	}
    
	public boolean hasPendingEvents(String thingName) {
		return CollectionUtilities.isNonEmpty((Collection) this.get(thingName));
	}
	
	public PendingEvents drainPendingEvents(String thingName) {
		synchronized(this) {
			PendingEvents events = new PendingEvents();
			PendingEvents existingEvents = this.get(thingName);
			// Returns the previous list, or null if the name had none, and leaves an empty list in
			// its place.
			this.put(thingName, events);
			return existingEvents;
		}
	}

	public void addEvent(String thingName, EventOccurrence event) {
		synchronized(this) {
			PendingEvents list = this.get(thingName);
			if (list==null) {
				list = new PendingEvents();
				this.put(thingName, list);
			}
			list.addEvent(event);
		}
	}
    
}
