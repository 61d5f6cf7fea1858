/*
 * Holds a value together with a timestamp and a quality status, and converts that triple to and
 * from value collections, info tables, maps, JSON, XML, comma-separated text and a binary stream.
 * The from* factories start from an empty instance and fill it through the setters, and the
 * setters replace a null time with the current instant and a null quality with GOOD. When a field
 * is absent, the parsers fall back to defaults: a missing time becomes now and a missing quality
 * becomes GOOD. A quality name that matches no enum constant becomes UNKNOWN. The stream reader
 * and writer share one field order: value, then time as epoch milliseconds, then quality as a
 * single byte code.
 */
package com.brilabex.types.primitives.structs;

import com.brilabex.common.utils.DateUtilities;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.common.utils.StringUtilities;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.constants.QualityStatus;
import com.brilabex.types.primitives.DatetimePrimitive;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.StringPrimitive;

import java.util.HashMap;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class VTQ implements Cloneable
{
	public static final String VALUE = "value";
	public static final String QUALITY = "quality";
	public static final String TIME = "time";
	
	/**
	 * Starts null under the no-argument constructor, so toInfoTable, toJSON, toMap, toString,
	 * toXMLTyped and compare need a value set first; clone and toValueCollection check for null
	 * themselves.
	 */
	private IPrimitiveType _value = null;
	private DateTime _time = new DateTime();
	/**
	 * UNKNOWN lasts only until a setter runs; the constructors that take a value start at GOOD
	 * instead.
	 */
	private QualityStatus _quality = QualityStatus.UNKNOWN;
	
	public VTQ()
	{

	}
	
	public VTQ(BaseTypes baseType)
	{
		// Seeds the value with the type's default from BaseTypes but keeps the construction time
		// and UNKNOWN quality.
		_value = BaseTypes.GetDefault(baseType);
	}
	
	public VTQ(IPrimitiveType value)
	{
		_value = value;
		_time = new DateTime();
		_quality = QualityStatus.GOOD;
	}
	
	public VTQ(IPrimitiveType value, DateTime time, QualityStatus quality)
	{
		_value = value;
		if (time == null)
			_time = DateTime.now();
		else
			_time = time;
		if (quality == null)
			_quality = QualityStatus.GOOD;
		else
			_quality = quality;
	}
	/**
	 * Copies the value, quality and time of another VTQ into this one
	 * @param vtqValue the VTQ to copy from
	 */
	public void setVTQ(VTQ vtqValue) {
		// Stores the other VTQ's value object itself rather than a clone, so both instances refer
		// to the same primitive; clone() is the copying path.
		setValue(vtqValue.getValue());
		setQuality(vtqValue.getQuality());
		setTime(vtqValue.getTime());
	}
	
	public IPrimitiveType getValue()
	{
		return _value;
	}
	
	public void setValue(IPrimitiveType value)
	{
		_value = value;
	}
	
	public void setQuality(QualityStatus quality)
	{
		if (quality == null)
			_quality = QualityStatus.GOOD;
		else
			_quality = quality;
	}
	
	public QualityStatus getQuality()
	{
		return _quality;
	}
	
	public void setTime(DateTime time)
	{
		if (time == null)
			_time = DateTime.now();
		else
			_time = time;
	}
	
	public DateTime getTime()
	{
		return _time;
	}
	/**
	 * Converts to a ValueCollection with the following fields: value, quality, and time.  The data shape for this field would be:
     * <li>value = The type of this VTQ</li>
     * <li>quality = Indicates the quality status from the QualityStatus EnumDefinition</li>
     * <li>time = Timestamp in DATETIME format</li>
	 * @return The ValueCollection representation of this VTQ
	 */
	public ValueCollection toValueCollection() {
		ValueCollection values = new ValueCollection();
		if (_value != null) {
			// Cloned so the collection does not share the primitive; a null value omits the value
			// field entirely, while quality and time are always written.
			values.put(VALUE, _value.clone());
		}
		// Quality is stored by enum name, the same form the JSON, map, XML and text paths read
		// back with valueOf.
		values.put(QUALITY, new StringPrimitive(_quality.name()));
		values.put(TIME, new DatetimePrimitive(_time));		
		return values;
	} 
	public InfoTable toInfoTable() {
		InfoTable it = new InfoTable();
		// The value column takes the base type of the current value, so this needs a non-null
		// value.
		it.addField(new FieldDefinition(VALUE, _value.getBaseType()));
		it.addField(new FieldDefinition(QUALITY, BaseTypes.STRING));
		it.addField(new FieldDefinition(TIME, BaseTypes.DATETIME));
		it.addRow(toValueCollection());
		return it;
	}
	public int compareTo(Object oValue)
	{
		return compare(this, (VTQ)oValue);
	}
	
	public int compare(VTQ v1, VTQ v2)
	{
		// Orders by time first, then by quality in enum declaration order, then by value, with
		// each later key only breaking ties of the earlier ones.
		int result = v1.getTime().compareTo(v2.getTime());
		if (result == 0)
			result = v1.getQuality().compareTo(v2.getQuality());
		if (result == 0)
			result = v1.getValue().compareTo(v2.getValue().getValue());
		
		return result;
	}

	public static VTQ fromMapTyped(BaseTypes baseType, HashMap<String, Object> props) throws Exception {
		VTQ vtq = new VTQ();
		vtq.setValue(BaseTypes.ConvertToPrimitive(props.get(VTQ.VALUE), baseType));

		if (props.get(VTQ.TIME) != null) {
			// Time must be a Number of epoch milliseconds, as toMap writes it; any other type
			// fails the cast and the exception propagates to the caller.
			vtq.setTime(new DateTime(((Number) props.get(VTQ.TIME)).longValue()));
		} else {
			vtq.setTime(new DateTime());
		}
		if (props.get(VTQ.QUALITY) != null) {
			try {
				// valueOf matches constant names case-sensitively, so "good" or a non-String entry
				// ends in UNKNOWN rather than an error.
				vtq.setQuality(QualityStatus.valueOf((String) props.get(VTQ.QUALITY)));
			} catch (Exception e) {
				vtq.setQuality(QualityStatus.UNKNOWN);
			}
		} else {
			vtq.setQuality(QualityStatus.GOOD);
		}

		return vtq;
	}
	
	public static JSONObject toJSON(VTQ vtq) throws Exception {
		JSONObject jsonContent = JSONUtilities.createJSON();
		jsonContent.put(VTQ.VALUE, vtq.getValue().getJSONSerializedValue());
		jsonContent.put(VTQ.QUALITY, vtq.getQuality().name());
		jsonContent.put(VTQ.TIME, vtq.getTime().getMillis());
		return jsonContent;
	}
	
	@SuppressWarnings("deprecation")
	public static VTQ fromJSONTyped(BaseTypes baseType, JSONObject jsonObject) throws Exception{
		VTQ vtq = new VTQ();
		// JSONObject.get throws when the value key is missing, whereas time and quality are
		// optional and are tested with opt first.
		vtq.setValue(BaseTypes.ConvertToPrimitive(jsonObject.get(VTQ.VALUE), baseType));

		if (jsonObject.opt(VTQ.TIME) != null) {
			vtq.setTime(new DateTime(jsonObject.getLong(VTQ.TIME)));
		} else {
			vtq.setTime(new DateTime());
		}
		if (jsonObject.opt(VTQ.QUALITY) != null) {
			try {
				vtq.setQuality(QualityStatus.valueOf(jsonObject.getString(VTQ.QUALITY)));
			} catch (Exception e) {
				vtq.setQuality(QualityStatus.UNKNOWN);
			}
		} else {
			vtq.setQuality(QualityStatus.GOOD);
		}

		return vtq;

	}
	
	public static VTQ fromXMLTyped(BaseTypes baseType, Element eValue) throws Exception
	{
		VTQ vtq = new VTQ();
		try {
			IPrimitiveType value = BaseTypes.ConvertXMLToPrimitive(eValue, baseType);
			vtq.setValue(value);
		}
		catch (Exception eConvert) {
			// Any conversion failure is reported with this one generic message, whatever the
			// underlying cause.
			throw new Exception("Invalid Property Value Provided");
		}

		String sTime = eValue.getAttribute("time");
		String sQuality = eValue.getAttribute("quality");

		if (StringUtilities.isNonEmpty(sTime)) {
			try {
				vtq.setTime(DateUtilities.parseDateTime(sTime));
			} catch (Exception e) {
				// Unlike the text parser, which falls back to epoch zero, an unparsable time
				// attribute here becomes the current time.
				vtq.setTime(new DateTime());
			}
		}
		else {
			vtq.setTime(new DateTime());
		}
		if (StringUtilities.isNonEmpty(sQuality)) {
			try {
				vtq.setQuality(QualityStatus.valueOf(sQuality));
			}
			catch (Exception eQuality) {
				vtq.setQuality(QualityStatus.UNKNOWN);
			}
		} else {
			vtq.setQuality(QualityStatus.GOOD);
		}
		return vtq;		
	}
	
	public Node toXMLTyped(Element parent, String name) throws Exception {
		Element elemVTQ = parent.getOwnerDocument().createElement(name);
		// The value goes in as a child element and time and quality go in as attributes, which is
		// the layout fromXMLTyped reads back.
		elemVTQ.appendChild(getValue().convertToXML(elemVTQ));
		elemVTQ.setAttribute("time", DateUtilities.formatDateTime(getTime()));
		elemVTQ.setAttribute("quality", getQuality().name());
		return elemVTQ;
	}
	
	public HashMap<String, Object> toMap()
	{
		HashMap<String, Object> props = new HashMap<String, Object>();
		// Stores the unwrapped raw value, the time as millis and the quality as a name, which is
		// the shape fromMapTyped converts back.
		props.put("value", this.getValue().getValue());
		props.put("time", this.getTime().getMillis());
		props.put("quality", this.getQuality().name());
		return props;
	}
	
	public String toString()
	{
		// Produces value,time,quality plus a trailing comma; fromStringTyped reads only the first
		// three comma-separated fields, so a value whose text contains a comma will not
		// round-trip.
		return getValue().getStringValue() + "," + DateUtilities.formatDateTime(this.getTime()) + "," + this.getQuality().name() + ",";
	}
	
	public VTQ clone()
	{
		VTQ vtq = new VTQ();
		vtq.setQuality(this.getQuality());
		// The time is copied and the value is cloned, so the copy shares no primitive with this
		// instance; the quality is an enum constant and is shared.
		vtq.setTime(new DateTime(this.getTime()));
		if (this.getValue() != null)
			vtq.setValue(this.getValue().clone());
		return vtq;
	}

	public static VTQ fromStringTyped(BaseTypes baseType, String value)
	{
		VTQ vtq = new VTQ();
        if (value != null)
        {
        	// String.split drops trailing empty fields, so "5,,GOOD" gives three parts and keeps
        	// the construction time, but "5,," gives one part and sets nothing. With fewer than
        	// three parts the result keeps its defaults: a null value, the current time and
        	// UNKNOWN quality.
        	String[] sValues = value.split(",");
            if (sValues.length >= 3)
            {
            	if (sValues[0].trim().length() > 0)
            	{
            		try {
            			vtq.setValue(BaseTypes.ConvertToPrimitive(sValues[0], baseType));
            		}
            		catch (Exception eConvert) {
            			vtq.setValue(null);
            		}
            	}
                if (sValues[1].trim().length() > 0) {
                	try {
                		vtq.setTime(DateUtilities.parseDateTime(sValues[1]));
                	}
                	catch (Exception eTime) {
                		// An unparsable time falls back to epoch zero rather than to now.
                		vtq.setTime(new DateTime(0L));
                	}
                }
                if (sValues[2].trim().length() > 0) {
                	try {
                		vtq.setQuality(QualityStatus.valueOf(sValues[2]));
                	}
                	catch (Exception eQuality) {
                		vtq.setQuality(QualityStatus.UNKNOWN);
                	}
                }
            }
        }
        
       return vtq;
	}
	
	public static VTQ readFromStream(EnhancedDataInputStream dis) throws Exception
	{
		IPrimitiveType value = BaseTypes.ReadPrimitiveFromStream(dis);
		long timeStamp = dis.readLong();
		byte quality = dis.readByte();
		// The byte goes back through fromCode; a null result would become GOOD through the
		// constructor.
		return new VTQ(value, new DateTime(timeStamp), QualityStatus.fromCode(quality));
	}
	
	public void writeToStream(EnhancedDataOutputStream dos) throws Exception
	{
		// The write order has to mirror readFromStream exactly, or the reader will take value
		// bytes as the timestamp.
		BaseTypes.WritePrimitiveToStream(dos, this.getValue());
		dos.writeLong(this.getTime().getMillis());
		dos.writeByte(this.getQuality().code());
	}
}
