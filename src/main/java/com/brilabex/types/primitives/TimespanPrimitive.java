/*
 * Wraps a Timespan made of an optional start, an optional end and a period string, and converts it
 * between Java objects, maps, JSON, XML text and a binary stream. The setters here write through
 * to the held Timespan, which the constructor and setValue take by reference. The binary stream
 * writes -1 in place of a missing start or end, and JSON generator output omits missing bounds.
 * The string, XML and map forms come from Timespan's own toString and toMap.
 */
package com.brilabex.types.primitives;

import com.fasterxml.jackson.core.JsonGenerator;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.primitives.structs.Timespan;

import java.util.HashMap;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class TimespanPrimitive implements IPrimitiveType<TimespanPrimitive,Timespan>, Cloneable {

    private Timespan _timespan = new Timespan();

    public TimespanPrimitive() {
    }

    public TimespanPrimitive(Timespan timespan) {
        // Stores the given Timespan without copying, so setStart, setEnd and setPeriod here also
        // change the caller's object.
        _timespan = timespan;
    }

    @Override
    public Timespan getValue() {
        return _timespan;
    }

    @Override
    public BaseTypes getBaseType() {
        return BaseTypes.TIMESPAN;
    }

    @Override
    public void setValue(Timespan value) {
        _timespan = value;
    }

    @Override
    public Object getSerializedValue() {
        return this.getStringValue();
    }
    
    @Override
    public Object getJSONSerializedValue() {
        // Returns Timespan's map form rather than the string that getSerializedValue returns.
        return _timespan.toMap();
    }

    public DateTime getStart() {
        return _timespan.getStart();
    }

    public void setStart(DateTime value) {
        _timespan.setStart(value);
    }

    public DateTime getEnd() {
        return _timespan.getEnd();
    }

    public void setEnd(DateTime value) {
        _timespan.setEnd(value);
    }

    public String getPeriod() {
        return _timespan.getPeriod();
    }

    public void setPeriod(String value) {
        _timespan.setPeriod(value);
    }

    @Override
    public int compareTo(Object value) {
        return this.getValue().compareTo((Timespan)value);
    }
    
    @Override
    public int compare(TimespanPrimitive v1, TimespanPrimitive v2) {
        return v1.getValue().compareTo(v2.getValue());
    }

    @Override
    public void writeToGenerator(JsonGenerator generator) throws Exception{
        generator.writeStartObject();
        // A missing start or end is left out of the object rather than written as null; the period
        // field is always written.
        if (_timespan.getStart() != null){
            generator.writeFieldName("start");
            // Bounds are written as epoch milliseconds; for example, the Unix epoch itself writes
            // 0.
            generator.writeNumber(_timespan.getStart().getMillis());
        }
        if (_timespan.getEnd() != null){
            generator.writeFieldName("end");
            generator.writeNumber(_timespan.getEnd().getMillis());
        }
        generator.writeFieldName("period");
        generator.writeString(_timespan.getPeriod());
        generator.writeEndObject();
        
        
    }

    public static TimespanPrimitive convertFromObject(Object data) throws Exception{
        TimespanPrimitive prim;
        // Dispatches on runtime type: a Timespan is kept by reference, a String is parsed with
        // fromString, a HashMap is read with fromMap and a JSONObject with fromJSON.
        if (data instanceof Timespan){
            prim = new TimespanPrimitive((Timespan)data);
        }else if (data instanceof String){
            Timespan timespan = Timespan.fromString((String)data);
            prim = new TimespanPrimitive(timespan);
        }else if (data instanceof HashMap){
            HashMap props = (HashMap)data;
            Timespan timespan = Timespan.fromMap(props);
            prim = new TimespanPrimitive(timespan);
        }else if (data instanceof JSONObject){
            JSONObject props = (JSONObject)data;
            Timespan timespan = Timespan.fromJSON(props);
            prim = new TimespanPrimitive(timespan);
        }else if (data instanceof Document){
            prim = convertFromXML(((Document) data).getDocumentElement());
        }else{//We don't need to check for string here since string is already checked for
            prim = null;
            BaseTypes.generateConversionException(data, BaseTypes.TIMESPAN);
        }
        return prim;
    }

    @Override
    public TimespanPrimitive clone() {
        TimespanPrimitive object = new TimespanPrimitive();
        // A missing start or end stays missing instead of becoming the current time
        object.setStart(this.getStart() == null ? null : new DateTime(this.getStart()));
        object.setEnd(this.getEnd() == null ? null : new DateTime(this.getEnd()));
        // The period must be non-null, since new String throws NullPointerException on null.
        object.setPeriod(new String(this.getPeriod()));
        return object;
    }

    public static TimespanPrimitive convertFromXML(Element content) {
        return new TimespanPrimitive(Timespan.fromString(XMLUtilities.getNodeValue(content)));
    }

    @Override
    public String getStringValue() {
        return _timespan.toString();
    }

    @Override
    public Node convertToXML(Element parent) {
        return parent.getOwnerDocument().createTextNode(this.getStringValue());
    }

    public static TimespanPrimitive readFromStream(EnhancedDataInputStream dis) throws Exception {
        // Reads the fields in the same order writeToStream writes them: start, end, then period.
        Timespan timespan = new Timespan();
        long start = dis.readLong();
        // -1 marks a bound that was null when written, so that bound stays unset here.
        if (start != -1){
            timespan.setStart(new DateTime(start));
        }
        long end = dis.readLong();
        if (end != -1){
            timespan.setEnd(new DateTime(end));
        }
        timespan.setPeriod(dis.readUTF8());
        
        return new TimespanPrimitive(timespan);
    }

    @Override
    public void writeToStream(EnhancedDataOutputStream dos) throws Exception {
        if(this.getValue().getStart() == null){
            // -1 stands for a missing start; the end below uses the same marker.
            dos.writeLong(-1);
        }else{
            dos.writeLong(this.getValue().getStart().getMillis());
        }
        if(this.getValue().getEnd() == null){
            dos.writeLong(-1);
        }else{
            dos.writeLong(this.getValue().getEnd().getMillis());
        }
        // The period is written last with writeUTF8, and readFromStream depends on this field
        // order.
        dos.writeUTF8(this.getValue().getPeriod());
    }
}
