/*
 * Holds one property's pending values in arrival order, capped at a maximum size; when the list is
 * full, adding a value drops the oldest entry. The queue, set, replace, clear and export methods
 * lock on the list itself.
 */
package com.brilabex.types.properties.collections;

import com.brilabex.types.InfoTable;
import com.brilabex.types.properties.PropertyValue;

import java.util.ArrayList;

public final class PropertyValueList extends ArrayList<PropertyValue> {
	
	private static final int DEFAULT_MAXIMUM_QUEUE_SIZE = 100;
	
	private int _maximumQueueSize = DEFAULT_MAXIMUM_QUEUE_SIZE;
	
	public int getMaximumQueueSize() {
		return _maximumQueueSize;
	}
	
	public void setMaximumQueueSize(int value) {
		_maximumQueueSize = value;
	}
	
	/**
	 * Callers hold the list lock. With the default cap of 100 and 100 entries, index 0 is removed
	 * and the new value is appended, so the size stays at 100.
	 */
	protected void addToQueue(PropertyValue value) {
		if (this.size() >= _maximumQueueSize) {
			this.remove(0);
		}
		this.add(value);
	}
	
	public void replaceInQueue(PropertyValueList values) {
		synchronized (this) {
			// Example: with a cap of 100, 97 entries and 5 incoming values, capacity is 3. The
			// loop inserts values 4, 3 and 2 at the front, so they end up in original order ahead
			// of the existing entries, and values 0 and 1 are dropped.
			int capacity = _maximumQueueSize - this.size();
			int valueCount = values.size();
			int valuesToAdd = valueCount;
			if (valueCount > capacity) {
				valuesToAdd = capacity;
			}
			int index = valueCount;
			for (int i = 0; i < valuesToAdd; i++) {
				index--;
				this.add(0, values.get(index));
			}
		}		
	}
	
	public void queuePropertyValue(PropertyValue value) {
		synchronized (this) {
			addToQueue(value);
		}
	}
	
	public void setPropertyValue(PropertyValue value) {
		synchronized (this) {
			if (this.size() > 0) {
				PropertyValue existingValue = this.get(0);
				// Only a strictly newer time replaces the stored value; an equal or older time
				// leaves the list unchanged.
				if (existingValue.getVTQ().getTime().isBefore((value.getVTQ().getTime()))) {
					this.clear();
					addToQueue(value);
				}
			}
			else {
				addToQueue(value);
			}
		}
	}
	
	public void clearPropertyValues() {
		synchronized (this) {
			this.clear();
		}
	}
	
	public int getPropertyValueCount() {
		return this.size();
	}
		
	public void toInfoTableWithEmpty(InfoTable it) {
		synchronized (this) {
			for (PropertyValue value : this) {
				it.addRow(value.toValueCollection());
			}
			// Rows are exported and the list is emptied under one lock, so no value can be added
			// between the two steps and lost.
			this.clear();
		}
	}
	
	public void toInfoTable(InfoTable it) {
		synchronized (this) {
			for (PropertyValue value : this) {
				it.addRow(value.toValueCollection());
			}
		}
	}
}
