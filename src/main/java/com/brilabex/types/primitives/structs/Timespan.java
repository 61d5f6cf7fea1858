package com.brilabex.types.primitives.structs;

import com.brilabex.common.utils.DateUtilities;
import com.brilabex.types.primitives.DatetimePrimitive;

import java.util.HashMap;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * A time interval with an optional start, an optional end and a period.
 */
public final class Timespan {
	/**
	 * Either end may be null, meaning the span is open on that side. The period is kept as text
	 * and is never parsed in this class.
	 */
	public static final String START = "start";
	public static final String END = "end";
	public static final String PERIOD = "period";
	public static final String DEFAULT_PERIOD = "00:00:00:00:01:00";
	private DateTime _start = null;
	private DateTime _end = null;
	/**
	 * New instances start unbounded with DEFAULT_PERIOD; the two-date constructor instead sets an
	 * empty period.
	 */
	private String _period = DEFAULT_PERIOD;

	/**
	 * Default constructor
	 */
	public Timespan() {
	}

	/**
	 * Typed constructor.
	 * 
	 * @param start
	 *            Start of the time.
	 * @param end
	 *            End of the time.
	 */
	public Timespan(DateTime start, DateTime end) {
		this._start = start;
		this._end = end;
		this._period = "";
	}

	/**
	 * Main constructor.
	 * 
	 * @param start
	 *            Start of the time.
	 * @param end
	 *            End of the time.
	 * @param period
	 *            Period for the time.
	 */
	public Timespan(DateTime start, DateTime end, String period) {
		this._start = start;
		this._end = end;
		this._period = period;
	}

	/**
	 * @return The timespan start time.
	 */
	public DateTime getStart() {
		return _start;
	}

	/**
	 * Set the timespan start time.
	 * 
	 * @param value
	 *            The start time.
	 */
	public void setStart(DateTime value) {
		this._start = value;
	}

	/**
	 * @return The timespan end time.
	 */
	public DateTime getEnd() {
		return _end;
	}

	/**
	 * Set the timespan end time.
	 * 
	 * @param value
	 *            The end time.
	 */
	public void setEnd(DateTime value) {
		this._end = value;
	}

	/**
	 * @return The timespan period.
	 */
	public String getPeriod() {
		return _period;
	}

	/**
	 * Set the timespan period.
	 * 
	 * @param value
	 *            The period time.
	 */
	public void setPeriod(String value) {
		this._period = value;
	}

	/**
	 * @return The effective start date.
	 */
	public DateTime getEffectiveStart() {
		return getStart();
	}

	/**
	 * @return The effective end date.
	 */
	public DateTime getEffectiveEnd() {
		return getEnd();
	}

	/**
	 * @return The effective start date time with <code>null</code> value for
	 *         not set.
	 */
	public Long getEffectiveStartTimeWithNull() {
		return getStart() != null ? getStart().getMillis() : null;
	}

	/**
	 * @return The effective end date time with <code>null</code> value for not
	 *         set.
	 */
	public Long getEffectiveEndTimeWithNull() {
		return getEnd() != null ? getEnd().getMillis() : null;
	}

	/**
	 * @return The effective start date time with <code>Long.MIN_VALUE</code>
	 *         for not set.
	 */
	public long getEffectiveStartTime() {
		// Long.MIN_VALUE and Long.MAX_VALUE stand for an open end, so containsInstant and
		// intersects need no null checks.
		return getStart() != null ? getStart().getMillis() : Long.MIN_VALUE;
	}

	/**
	 * @return The effective end date time with <code>Long.MAX_VALUE</code> for
	 *         not set.
	 */
	public long getEffectiveEndTime() {
		return getEnd() != null ? getEnd().getMillis() : Long.MAX_VALUE;
	}

	/**
	 * @return Returns <code>true</code> if the end and start date are not set
	 *         or <code>false</code> otherwise.
	 */
	public boolean isUnbounded() {
		return getStart() == null && getEnd() == null;
	}

	/**
	 * Compares this object with specified object.
	 * 
	 * @param value
	 *            The value to compare with the current timespan.
	 * 
	 * @return Returns <code>0</code> if equals, else <code>-1</code>.
	 */
	public int compareTo(Object value) {
		return compare(this, (Timespan) value);
	}

	/**
	 * Verifies if the Timespan contains the value passed.
	 * 
	 * @param time
	 *            Contains time to be compared
	 * 
	 * @return True if the time is between the start and end otherwise false.
	 */
	public boolean containsInstant(DateTime time) {

		long millis = time.getMillis();
		return containsInstant(millis);

	}

	public boolean containsInstant(long time) {

		// Both ends are inclusive: for start 1000 and end 2000, both 1000 and 2000 are contained
		// but 2001 is not.
		return (
				(time >= getEffectiveStartTime()) &&
				(time <= getEffectiveEndTime()));

	}

	/**
	 * Verifies if the Timespan intersects with either the start, end, or
	 * subsumes the Timespan passed in.
	 * 
	 * @param interval
	 *            Contains Timespan to be compared
	 * 
	 * @return True if any part of the Timespan intersects otherwise false.
	 */
	public boolean intersects(Timespan interval) {
		// Checking both directions covers containment. For this [0,100] and interval [20,30],
		// neither end of this lies in the interval, but the interval's start 20 lies in this. Two
		// fully open spans always intersect.
		return this.containsInstant(interval.getEffectiveStartTime()) ||
				this.containsInstant(interval.getEffectiveEndTime()) ||
				interval.containsInstant(this.getEffectiveStartTime()) ||
				interval.containsInstant(this.getEffectiveEndTime());
	}

	/**
	 * Parses a HashMap into a Timespan object.
	 * 
	 * @param props
	 *            The HashMap to parse
	 * @return The Timespan create from the HashMap
	 */
	public static Timespan fromMap(HashMap<String, Object> props) {
		Timespan timespan = new Timespan();

		Object oStart = props.get(START);
		Object oEnd = props.get(END);
		// A start that cannot be converted is dropped silently, leaving that end open.
		if (oStart != null) {
			try {
				timespan.setStart(DatetimePrimitive.convertFromObject(oStart).getValue());
			} catch (Exception ignore) {
			}
		}
		if (oEnd != null) {
			try {
				timespan.setEnd(DatetimePrimitive.convertFromObject(oEnd).getValue());
			} catch (Exception ignore) {
			}
		}
		// A missing period becomes null here, whereas fromJSON falls back to DEFAULT_PERIOD. A
		// non-String value throws ClassCastException.
		timespan.setPeriod((String) props.get(PERIOD));
		return timespan;
	}

	/**
	 * Converts a JSONObject into a Timespan object.
	 * 
	 * @param props
	 *            The JSONObject to parse
	 * @return The Timespan create from the JSONObject
	 */
	public static Timespan fromJSON(JSONObject props) {
		Timespan timespan = new Timespan();

		Object oStart = props.opt(START);
		Object oEnd = props.opt(END);
		if (oStart != null) {
			try {
				timespan.setStart(DatetimePrimitive.convertFromObject(oStart).getValue());
			} catch (Exception ignore) {
			}
		}
		if (oEnd != null) {
			try {
				timespan.setEnd(DatetimePrimitive.convertFromObject(oEnd).getValue());
			} catch (Exception ignore) {
			}
		}
		timespan.setPeriod(props.optString(PERIOD, DEFAULT_PERIOD));
		return timespan;
	}

	/**
	 * Converts a Timespan into a HashMap object.
	 * 
	 * @return The converted Hashmap.
	 */
	public HashMap<String, Object> toMap() {
		HashMap<String, Object> props = new HashMap<String, Object>();
		// Open ends are left out of the map rather than stored as null; set ends go out as epoch
		// millis.
		if (getStart() != null)
			props.put(START, Long.valueOf(getStart().getMillis()));
		if (getEnd() != null)
			props.put(END, Long.valueOf(getEnd().getMillis()));
		props.put(PERIOD, getPeriod());
		return props;
	}

	/**
	 * Compares two Timespans for equality.
	 * 
	 * @param v1
	 *            First timespan to compare.
	 * @param v2
	 *            Second timespan to compare.
	 * 
	 * @return Returns <code>0</code> if period, start and end are all set and
	 *         equal, else <code>-1</code>.
	 */
	public int compare(Timespan v1, Timespan v2) {
		if (v1.getPeriod() == null || v2.getPeriod() == null)
			return -1;
		int result = v1.getPeriod().compareTo(v2.getPeriod());
		// Null ends never match, so two unbounded timespans compare as -1.
		if (result == 0 && v1.getStart() != null && v2.getStart() != null
				&& v1.getStart().compareTo(v2.getStart()) == 0 && v1.getEnd() != null
				&& v2.getEnd() != null && v1.getEnd().compareTo(v2.getEnd()) == 0) {
			result = 0;
		} else {
			result = -1;
		}
		return result;
	}

	/**
	 * Format is "start,end,period", with an empty field for each null part.
	 */
	public String toString() {
		StringBuilder sbLocation = new StringBuilder();

		if (this._start != null)
			sbLocation.append(com.brilabex.common.utils.DateUtilities.formatDateTime(this._start));

		sbLocation.append(",");

		if (this._end != null)
			sbLocation.append(com.brilabex.common.utils.DateUtilities.formatDateTime(this._end));

		sbLocation.append(",");

		if (this._period != null)
			sbLocation.append(_period);

		return sbLocation.toString();
	}

	/**
	 * A null string throws NullPointerException.
	 */
	public static Timespan fromString(String value){
		Timespan timespan=new Timespan();
		String[] sValues=value.split(",");
		// Anything but exactly three fields yields a default timespan. String.split drops trailing
		// empty fields, so a string with an empty period, like "a,b,", splits into two and is
		// ignored entirely.
		if(sValues.length==3){
			if(sValues[0].trim().length()>0){
				try{
					// An unparseable date leaves that end open instead of failing.
					timespan._start=com.brilabex.common.utils.DateUtilities.parseDateTime(sValues[0]);
				}catch(Exception e){
					timespan._start=null;
				}
			}
			if(sValues[1].trim().length()>0){
				try{
					timespan._end=com.brilabex.common.utils.DateUtilities.parseDateTime(sValues[1]);
				}catch(Exception e){
					timespan._end=null;
				}
			}
			if(sValues[2].trim().length()>0){
				try{
					timespan._period=sValues[2];
				}catch(Exception e){
					timespan._period=null;
				}
			}
		}
		return timespan;
	}
}
