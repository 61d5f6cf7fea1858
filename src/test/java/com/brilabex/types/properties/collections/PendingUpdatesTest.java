/*
 * Checks the pending queues that buffer property values and events per thing.
 * PendingPropertyUpdatesByThing holds a PendingPropertyUpdatesByProperty for each thing name,
 * which holds a PropertyValueList for each property name; PendingEventsByThing holds a
 * PendingEvents queue per thing. Values enter by queueing, which keeps every one, or by set, which
 * keeps one per name; they leave when a thing's whole entry is drained and turned into an
 * InfoTable, and capped queues drop their oldest entries.
 */
package com.brilabex.types.properties.collections;

import static org.junit.Assert.*;

import com.brilabex.metadata.PropertyDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.constants.QualityStatus;
import com.brilabex.types.events.EventOccurrence;
import com.brilabex.types.events.collections.PendingEvents;
import com.brilabex.types.events.collections.PendingEventsByThing;
import com.brilabex.types.primitives.NumberPrimitive;
import com.brilabex.types.primitives.VariantPrimitive;
import com.brilabex.types.primitives.structs.VTQ;
import com.brilabex.types.properties.Property;
import com.brilabex.types.properties.PropertyValue;
import org.joda.time.DateTime;
import org.junit.Test;

public class PendingUpdatesTest {

    static PropertyValue value(String name, double v, long time) {
        return new PropertyValue(name, new VTQ(new NumberPrimitive(v), new DateTime(time), QualityStatus.GOOD));
    }

    @Test
    public void propertyUpdatesQueueAndDrainAsTables() throws Exception {
        PendingPropertyUpdatesByThing byThing = new PendingPropertyUpdatesByThing();
        assertFalse(byThing.hasPendingPropertyUpdates("pump"));
        Property p = new Property(new PropertyDefinition("temp", "t", BaseTypes.NUMBER));
        // The property starts at 1.0 at time 10.
        p.initializeState(new NumberPrimitive(1.0), new DateTime(10L), null);
        byThing.queuePropertyUpdate("pump", p);
        // Queueing the Property took its value at that moment, so this later change does not reach
        // the queued entry, which the table still shows as 1.0.
        p.setValue(new NumberPrimitive(2.0));
        byThing.queuePropertyUpdate("pump", value("temp", 3.0, 30L));
        // set adds level alongside the two queued temp values.
        byThing.setPropertyUpdate("pump", value("level", 5.0, 50L));
        assertTrue(byThing.hasPendingPropertyUpdates("pump"));
        // Draining removes the thing's whole entry; draining a thing never queued gives null.
        PendingPropertyUpdatesByProperty drained = byThing.drainPendingUpdates("pump");
        assertFalse(byThing.hasPendingPropertyUpdates("pump"));
        assertNull(byThing.drainPendingUpdates("valve"));
        InfoTable t = drained.toInfoTable();
        // Two temp rows and one level row, each with four fields.
        assertEquals(3, (int) t.getRowCount());
        assertEquals(4, t.getFieldCount());
        // The row is found by its time, 10, which belongs to the first queued temp value.
        ValueCollection first = t.find(new ValueCollection() {{ put("time", new com.brilabex.types.primitives.DatetimePrimitive(10L)); }});
        assertEquals(1.0, ((VariantPrimitive) first.getPrimitive("value")).getValue().getValue());
        assertEquals("GOOD", first.getStringValue("quality"));
        assertTrue(p.isFolded());
    }

    @Test
    public void setKeepsOnlyNewerValueAndQueueIsCapped() {
        PendingPropertyUpdatesByProperty byProperty = new PendingPropertyUpdatesByProperty();
        byProperty.setPropertyUpdate(value("t", 1.0, 100L));
        // The by-property set leaves one entry for t, holding the value set last even though its
        // time, 50, is earlier.
        byProperty.setPropertyUpdate(value("t", 2.0, 50L));
        assertEquals(1, byProperty.get("t").size());
        assertEquals(2.0, byProperty.get("t").get(0).getVTQ().getValue().getValue());
        PropertyValueList held = new PropertyValueList();
        held.setPropertyValue(value("t", 1.0, 100L));
        // At an equal time of 100, the held value stays.
        held.setPropertyValue(value("t", 0.0, 100L));
        assertEquals(1.0, held.get(0).getVTQ().getValue().getValue());
        // A strictly later time, 200, replaces it.
        held.setPropertyValue(value("t", 3.0, 200L));
        assertEquals(3.0, held.get(0).getVTQ().getValue().getValue());
        PendingPropertyUpdatesByProperty other = new PendingPropertyUpdatesByProperty();
        other.queuePropertyUpdate(value("t", 4.0, 300L));
        other.queuePropertyUpdate(value("t", 5.0, 400L));
        // The replaced entry for t leads with 5.0, the later of the two values queued in other.
        byProperty.replacePropertyUpdates(other);
        assertEquals(5.0, byProperty.get("t").get(0).getVTQ().getValue().getValue());

        PropertyValueList list = new PropertyValueList();
        list.setMaximumQueueSize(2);
        // Three values into a queue capped at 2 drop the oldest, 0.0, leaving 1.0 first.
        for (int i = 0; i < 3; i++) list.queuePropertyValue(value("t", i, i));
        assertEquals(1.0, list.get(0).getVTQ().getValue().getValue());
        PropertyValueList back = new PropertyValueList();
        back.add(value("t", 7, 7));
        back.add(value("t", 8, 8));
        list.remove(0);
        // The two requeued values and the held 2.0 together exceed the cap of 2; the queue keeps 2
        // entries with 8.0 first.
        list.replaceInQueue(back);
        assertEquals(8.0, list.get(0).getVTQ().getValue().getValue());
        assertEquals(2, list.size());
        InfoTable it = new InfoTable();
        // Writing the rows into the given table empties the list.
        list.toInfoTableWithEmpty(it);
        assertEquals(2, (int) it.getRowCount());
        assertEquals(0, list.getPropertyValueCount());
    }

    @Test
    public void eventsQueueAndDrainAsTables() {
        PendingEventsByThing byThing = new PendingEventsByThing();
        assertFalse(byThing.hasPendingEvents("pump"));
        ValueCollection payload = new ValueCollection();
        payload.put("level", new NumberPrimitive(9.0));
        byThing.addEvent("pump", new EventOccurrence("alarm", new DateTime(5L), payload));
        // An event with no time and no payload is still queued.
        byThing.addEvent("pump", new EventOccurrence("alarm", null, null));
        assertTrue(byThing.hasPendingEvents("pump"));
        PendingEvents events = byThing.drainPendingEvents("pump");
        assertFalse(byThing.hasPendingEvents("pump"));
        // After the drain, this returns a fresh queue for the thing, whose cap of 1 keeps only one
        // of the next two events.
        byThing.getPendingEvents("pump").setMaximumQueueSize(1);
        byThing.addEvent("pump", new EventOccurrence("first", null, null));
        byThing.addEvent("pump", new EventOccurrence("second", null, null));
        assertEquals(1, byThing.getPendingEvents("pump").getEventCount());
        InfoTable t = events.toInfoTable();
        assertEquals(2, (int) t.getRowCount());
        assertEquals("alarm", t.getRow(0).getStringValue("eventName"));
        // The payload becomes a nested InfoTable under eventData.
        assertEquals(9.0, ((InfoTable) t.getRow(0).getValue("eventData")).getRow(0).getValue("level"));
        events.setMaximumQueueSize(2);
        events.addEvent(new EventOccurrence("third", null, null));
        // Two alarms plus third exceed the cap of 2, so the first is dropped and third lands at
        // index 1.
        assertEquals("third", events.get(1).getPayload().getStringValue("eventName"));
        // Draining hands the events to a new queue and leaves this one empty.
        PendingEvents drained = events.drainPendingEvents();
        assertEquals(0, events.getEventCount());
        PendingEvents some = new PendingEvents();
        some.setMaximumQueueSize(1);
        some.replaceEvents(drained);
        // With a cap of 1, the receiving queue keeps only the last incoming event, third.
        assertEquals("third", some.get(0).getPayload().getStringValue("eventName"));
    }
}
