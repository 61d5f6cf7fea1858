/*
 * Holds one event's name, time and values and turns them into a single row of a fixed three-field
 * shape. The shape is built once in the static block and shared by all instances. getPayload
 * builds a fresh row on each call and nests the event's values as an InfoTable. A null time is
 * replaced by the time of construction.
 */
package com.brilabex.types.events;

import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.DatetimePrimitive;
import com.brilabex.types.primitives.InfoTablePrimitive;
import com.brilabex.types.primitives.StringPrimitive;

import org.joda.time.DateTime;

/**
 * One fired event waiting to be sent: its name, time and values.
 */
public class EventOccurrence {
	/**
	 * getDataShape returns this same object every time, so a change made through it is seen by
	 * every caller.
	 */
	private static final DataShapeDefinition dataShape = new DataShapeDefinition();

	static {
		// The values travel as a one-row table so events of every shape share one table.
		dataShape.getFields().addFieldDefinition(new FieldDefinition("eventName", BaseTypes.STRING));
		dataShape.getFields().addFieldDefinition(new FieldDefinition("eventTime", BaseTypes.DATETIME));
		dataShape.getFields().addFieldDefinition(new FieldDefinition("eventData", BaseTypes.INFOTABLE));
	}

	private final String _eventName;
	private final DateTime _time;
	private final ValueCollection _values;

	public EventOccurrence(String eventName, DateTime time, ValueCollection values) {
		_eventName = eventName;
		// A null time means the moment the constructor runs, not the moment the payload is built.
		_time = time != null ? time : new DateTime();
		_values = values;
	}

	public static DataShapeDefinition getDataShape() {
		return dataShape;
	}

	public String getEventName() {
		return _eventName;
	}

	public DateTime getTime() {
		return _time;
	}

	public ValueCollection getValues() {
		return _values;
	}

	/** A row of getDataShape(). */
	public ValueCollection getPayload() {
		ValueCollection row = new ValueCollection();
		// These keys must match the field names in the static shape; renaming one side alone
		// leaves a column unmatched.
		row.put("eventName", new StringPrimitive(_eventName));
		row.put("eventTime", new DatetimePrimitive(_time));
		// Null values still give eventData an empty InfoTable, so each row carries all three
		// fields.
		row.put("eventData", new InfoTablePrimitive(_values != null ? _values.toInfoTable() : new InfoTable()));
		return row;
	}
}
