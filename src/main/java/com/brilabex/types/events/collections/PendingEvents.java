/*
 * Holds event occurrences oldest first, up to a changeable limit; each new event added past the
 * limit pushes out the oldest one. The public operations addEvent, replaceEvents, clearEvents,
 * getEventCount, drainPendingEvents and toInfoTable lock on the list itself, so they exclude one
 * another. The inherited ArrayList methods take no lock.
 */
package com.brilabex.types.events.collections;

import com.brilabex.types.InfoTable;
import com.brilabex.types.events.EventOccurrence;

import java.util.ArrayList;

public final class PendingEvents extends ArrayList<EventOccurrence> {

	///////////////////////////////////////////////////////////////////////////
	// CONSTANTS
	///////////////////////////////////////////////////////////////////////////

	private static final int DEFAULT_MAXIMUM_QUEUE_SIZE = 500;

	///////////////////////////////////////////////////////////////////////////
	// DATA MEMBERS
	///////////////////////////////////////////////////////////////////////////

	  private int _maximumQueueSize = DEFAULT_MAXIMUM_QUEUE_SIZE;

	///////////////////////////////////////////////////////////////////////////
	// PROPERTY IMPLEMENTATIONS
	///////////////////////////////////////////////////////////////////////////

	public int getMaximumQueueSize() {
		return _maximumQueueSize;
	}
	/**
	 * The limit defaults to 500 and can change at any time. A new limit is checked only by later
	 * additions; events already held are not trimmed.
	 */
	public void setMaximumQueueSize(int value) {
		_maximumQueueSize = value;
	}

	///////////////////////////////////////////////////////////////////////////
	// PUBLIC/PRIVATE METHODS
	///////////////////////////////////////////////////////////////////////////

	private void addToQueue(EventOccurrence value) {
		// Drops one entry per call, so with a limit of 3 and events [a,b,c], adding d leaves
		// [b,c,d].
		if (size()>=_maximumQueueSize) {
			remove(0);
		}
		add(value);
	}
	
	public void replaceEvents(PendingEvents values) {
		synchronized(this) {
			// Capacity is zero or negative when the list is full, and then nothing is added.
			// Otherwise the last valuesToAdd entries of values go in front of the existing events,
			// in their original order. For example, limit 5, existing [x,y,z] and values [a,b,c,d]
			// give capacity 2 and the result [c,d,x,y,z].
			int capacity = _maximumQueueSize - size();
			int valueCount = values.size();
			int valuesToAdd = valueCount;
			if (valueCount>capacity) {
				valuesToAdd = capacity;
			}
			int index = valueCount;
			for (int i=0; i<valuesToAdd; i++) {
				index--;
				add(0,values.get(index));
			}
		}
	}
	
    public void addEvent(EventOccurrence value) {
    	synchronized(this) {
    		addToQueue(value);
    	}
	}
    public void clearEvents() {
    	synchronized(this) {
    		clear();
    	}
	}
    
    public int getEventCount() {
    	synchronized (this) {
    		return this.size();
    	}
    }

    public PendingEvents drainPendingEvents() {
    	PendingEvents existingEvents = new PendingEvents();
    	synchronized(this) {
    		// The copy and the clear run under one lock, so no event can be added between them and
    		// lost.
    		existingEvents.addAll(this);
    		clear();
    		return existingEvents;
    	}
    }
    
	public InfoTable toInfoTable()
	{
		InfoTable it = new InfoTable();
		it.setDataShape(EventOccurrence.getDataShape());
		
		synchronized(this) {
			for (EventOccurrence event : this)
			{
				it.addRow(event.getPayload());
			}
		}
		
		return it;
	}

}
