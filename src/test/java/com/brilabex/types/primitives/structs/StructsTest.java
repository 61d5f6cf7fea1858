/*
 * Checks the value structs against worked numbers and malformed input: how Location, Timespan, VTQ
 * and TagCollection parse their text, map and JSON forms and which defaults replace bad fields,
 * plus the distance, bearing and region arithmetic in LocationUtilities. The helper at passes
 * longitude before latitude, the order the two-argument Location constructor takes, whereas
 * fromString reads latitude first.
 */
package com.brilabex.types.primitives.structs;

import static org.junit.Assert.*;

import com.brilabex.common.utils.DateUtilities;
import com.brilabex.common.utils.LocationUtilities;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.TagCollection;
import com.brilabex.types.TagLink;
import com.brilabex.types.constants.QualityStatus;
import com.brilabex.types.primitives.IntegerPrimitive;
import com.brilabex.types.primitives.TagCollectionPrimitive;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.Test;

public class StructsTest {

    static Location at(double lon, double lat) {
        return new Location(lon, lat);
    }

    @Test
    public void locationFormsAndGeometry() {
        Location l = Location.fromString("10.5,20.25");
        // The first field is the latitude and the second the longitude; toString writes them back
        // in that order with an elevation of 0.0 appended.
        assertEquals(10.5, l.getLatitude(), 0);
        assertEquals(20.25, l.getLongitude(), 0);
        assertEquals("10.5,20.25,0.0", l.toString());
        assertTrue(Location.fromString(null).isDefaultValue());
        // Since -0.0 == 0.0 in Java, this shows the default test tells the sign of zero apart.
        assertFalse(new Location(-0.0, 0.0, 0.0).isDefaultValue());
        assertEquals(20.25, Location.fromMap(l.toMap()).getLongitude(), 0);
        // Both longitudes are 20.25, so the lower latitude, 10.5 against 11, sorts first.
        assertTrue(l.compareTo(at(20.25, 11)) < 0);
        try {
            // A single field fails with ArrayIndexOutOfBoundsException, not a number-format error.
            Location.fromString("1");
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }

        double miles = LocationUtilities.calculateDistance(at(0, 0), at(1, 0), "M");
        // One degree of longitude on the equator measures 69.09 statute miles here; the K result
        // scales that by 1.609344 and the N result by 0.8684.
        assertEquals(69.09, miles, 1e-6);
        assertEquals(69.09 * 1.609344, LocationUtilities.calculateDistance(at(0, 0), at(1, 0), "K"), 1e-6);
        assertEquals(69.09 * 0.8684, LocationUtilities.calculateDistance(at(0, 0), at(0, 1), "N"), 1e-6);
        // The 69.09-mile gap lies within a 70-mile radius but not within a 69-mile one.
        assertTrue(LocationUtilities.within(at(1, 0), at(0, 0), 70, "M"));
        assertFalse(LocationUtilities.within(at(1, 0), at(0, 0), 69, "M"));
        assertEquals("N", LocationUtilities.calculateDirection(at(0, 0), at(0, 1)));
        assertEquals("E", LocationUtilities.calculateDirection(at(0, 0), at(1, 0)));
        // Bearings run clockwise from north, so due west gives 270 rather than -90.
        assertEquals(270.0, LocationUtilities.calculateBearing(at(0, 0), at(-1, 0)), 1e-9);
        // The first two locations bound the box and the third is tested; longitude 10 on the edge
        // counts as inside, 11 falls outside.
        assertTrue(LocationUtilities.isLocationWithinRegion(at(10, 10), at(0, 0), at(10, 5)));
        assertFalse(LocationUtilities.isLocationWithinRegion(at(10, 10), at(0, 0), at(11, 5)));
    }

    @Test
    public void geofence() {
        ArrayList<Location> square = new ArrayList<Location>(Arrays.asList(at(0, 0), at(0, 10), at(10, 10), at(10, 0)));
        // The four corners are taken in order as a polygon; a point east of it at longitude 15 is
        // outside.
        assertTrue(LocationUtilities.isInRegion(square, at(5, 5)));
        assertFalse(LocationUtilities.isInRegion(square, at(15, 5)));
        // An empty polygon contains nothing.
        assertFalse(LocationUtilities.isInRegion(new ArrayList<Location>(), at(5, 5)));
        ArrayList<Location> fence = LocationUtilities.calculateCircularGeoFence(at(0, 0), 10, "K", 8);
        assertEquals(8, fence.size());
        // Each of the eight fence points lies 10 km from the centre, within 50 m.
        for (Location p : fence)
            assertEquals(10, LocationUtilities.calculateDistance(at(0, 0), p, "K"), 0.05);
        assertTrue(LocationUtilities.isInRegion(fence, at(0, 0)));
        // 0.2 degrees of longitude is about 0.2 × 69.09 × 1.609344 ≈ 22.2 km, outside the 10 km
        // fence.
        assertFalse(LocationUtilities.isInRegion(fence, at(0.2, 0)));
        // Asking for zero points yields an empty fence rather than an error.
        assertTrue(LocationUtilities.calculateCircularGeoFence(at(0, 0), 10, "K", 0).isEmpty());
        // A point lies within even a 1 m radius of itself, here far from the equator.
        assertTrue(LocationUtilities.within(at(-87.5, -87.5), at(-87.5, -87.5), 0.001, "K"));
    }

    @Test
    public void timespans() throws Exception {
        Timespan t = new Timespan(new DateTime(1000L), new DateTime(2000L), "P");
        // Both ends are inclusive: 1000 and 2000 are inside, 2001 is not.
        assertTrue(t.containsInstant(1000L));
        assertTrue(t.containsInstant(new DateTime(2000L)));
        assertFalse(t.containsInstant(2001L));
        assertTrue(t.intersects(new Timespan(new DateTime(1200L), new DateTime(1300L))));
        // A span starting at 2500 with no end lies wholly after 1000 to 2000.
        assertFalse(t.intersects(new Timespan(new DateTime(2500L), null)));
        // Two spans with no bounds at all overlap.
        assertTrue(new Timespan().intersects(new Timespan()));
        Timespan back = Timespan.fromString(t.toString());
        assertEquals(0, t.compareTo(back));
        // Two empty spans compare as -1, not 0, so compareTo does not report them as equal.
        assertEquals(-1, new Timespan().compareTo(new Timespan()));
        Timespan blankPeriod = Timespan.fromString(DateUtilities.formatDateTime(new DateTime(5L)) + ",,");
        assertNull(blankPeriod.getStart());
        // A blank period field falls back to DEFAULT_PERIOD.
        assertEquals(Timespan.DEFAULT_PERIOD, blankPeriod.getPeriod());
        Timespan open = Timespan.fromString(",bad,Q");
        // A blank start and an unparseable end leave the span unbounded, while the period Q is
        // kept.
        assertTrue(open.isUnbounded());
        assertEquals("Q", open.getPeriod());
        // JSON without a period also gets DEFAULT_PERIOD.
        assertEquals(Timespan.DEFAULT_PERIOD, Timespan.fromJSON(new JSONObject("{\"start\":10}")).getPeriod());
        HashMap<String, Object> map = t.toMap();
        map.remove("period");
        Timespan fromMap = Timespan.fromMap(map);
        // The map form, unlike the string and JSON forms, leaves a missing period as null.
        assertNull(fromMap.getPeriod());
        assertEquals(2000L, fromMap.getEffectiveEndTime());
        // With no start, the effective start is Long.MIN_VALUE, below any real instant.
        assertEquals(Long.MIN_VALUE, new Timespan().getEffectiveStartTime());
    }

    @Test
    public void vtqForms() throws Exception {
        // Each field fails on its own: a bad time becomes epoch 0 and an unknown quality name
        // becomes UNKNOWN, while the value 5 still parses.
        VTQ v = VTQ.fromStringTyped(BaseTypes.INTEGER, "5,bad,NOPE");
        assertEquals(5, v.getValue().getValue());
        assertEquals(0L, v.getTime().getMillis());
        assertEquals(QualityStatus.UNKNOWN, v.getQuality());
        // An unparseable value gives a null value rather than an exception.
        assertNull(VTQ.fromStringTyped(BaseTypes.INTEGER, "x,,").getValue());
        VTQ good = new VTQ(new IntegerPrimitive(3), new DateTime(10L), QualityStatus.OUT_OF_RANGE);
        VTQ parsed = VTQ.fromStringTyped(BaseTypes.INTEGER, good.toString());
        assertEquals(10L, parsed.getTime().getMillis());
        assertEquals(QualityStatus.OUT_OF_RANGE, parsed.getQuality());
        HashMap<String, Object> map = good.toMap();
        assertEquals(QualityStatus.OUT_OF_RANGE, VTQ.fromMapTyped(BaseTypes.INTEGER, map).getQuality());
        map.remove("quality");
        // Without a quality entry the map form assumes GOOD; an unknown name, as next, gives
        // UNKNOWN.
        assertEquals(QualityStatus.GOOD, VTQ.fromMapTyped(BaseTypes.INTEGER, map).getQuality());
        map.put("quality", "SO-SO");
        assertEquals(QualityStatus.UNKNOWN, VTQ.fromMapTyped(BaseTypes.INTEGER, map).getQuality());
        // The type argument decides the primitive, so a value written as an integer reads back as
        // the long 3L.
        VTQ json = VTQ.fromJSONTyped(BaseTypes.LONG, VTQ.toJSON(good));
        assertEquals(3L, json.getValue().getValue());
        assertEquals(10L, json.getTime().getMillis());
        VTQ copy = good.clone();
        ((IntegerPrimitive) copy.getValue()).setValue(4);
        // clone copies the value primitive, so changing the copy leaves the original at 3.
        assertEquals(3, good.getValue().getValue());
        assertEquals(3, good.toInfoTable().getRow(0).getValue("value"));
        // A code with no matching status gives null.
        assertNull(QualityStatus.fromCode((byte) 5));
        assertEquals(QualityStatus.BAD, QualityStatus.fromCode((byte) 10));
    }

    @Test
    public void vtqCompareOrdersByTimeQualityThenValue() {
        VTQ a = new VTQ(new IntegerPrimitive(3), new DateTime(10L), QualityStatus.GOOD);
        // Time decides first: the earlier sample sorts lower even though its value is higher.
        assertTrue(a.compareTo(new VTQ(new IntegerPrimitive(1), new DateTime(11L), QualityStatus.GOOD)) < 0);
        // At equal times, GOOD sorts before BAD.
        assertTrue(a.compareTo(new VTQ(new IntegerPrimitive(1), new DateTime(10L), QualityStatus.BAD)) < 0);
        // With time and quality equal, the value decides: 3 is above 1.
        assertTrue(a.compareTo(new VTQ(new IntegerPrimitive(1), new DateTime(10L), QualityStatus.GOOD)) > 0);
    }

    @Test
    public void tags() throws Exception {
        // Tags split on ';', spaces around names are trimmed, and only the first ':' separates
        // vocabulary from term, so a maps to b:c.
        TagCollection t = TagCollection.fromString("Color:Red; size : L ;color:Blue;a:b:c");
        assertEquals(4, t.size());
        assertEquals("b:c", t.GetTerm("a"));
        // GetTerm matches the vocabulary with case, while GetTerms ignores case and collects the
        // terms of both Color and color.
        assertNull(t.GetTerm("COLOR"));
        assertEquals(Arrays.asList("Red", "Blue"), t.GetTerms("COLOR"));
        t.AddTag("color", "red");
        // color:red counts as a duplicate of Color:Red, so the size stays 4.
        assertEquals(4, t.size());
        t.AddTag(new JSONObject("{\"vocabulary\":\"x\"}"));
        // A JSON tag with a vocabulary but no term is not added.
        assertEquals(4, t.size());
        // The wildcard accepts any color term, and Size:l matches size:L despite case.
        assertTrue(t.matches(TagCollection.fromString("color:*;Size:l")));
        assertFalse(t.matches(TagCollection.fromString("shape:*")));
        assertFalse(TagCollection.areEquivalent(t, null));
        assertTrue(TagCollection.areEquivalent(null, null));
        // Removal ignores case as well and keeps the remaining tags in order; toString joins them
        // with ';' and no spaces.
        t.RemoveTag("COLOR", "RED");
        assertEquals("size:L;color:Blue;a:b:c", t.toString());
        assertEquals(3, TagCollection.fromJSON(t.toJSON()).size());
        TagCollectionPrimitive p = new TagCollectionPrimitive(t);
        // Cloning the primitive copies the collection, so the original keeps 3 tags.
        p.clone().getValue().AddTag("shape", "round");
        assertEquals(3, t.size());
        // A trailing ':' gives an empty term.
        assertEquals("", TagLink.fromString("v:").getVocabularyTerm());
        try {
            // An empty segment between two ';' is rejected.
            TagCollection.fromString("a:b;;c:d");
            fail();
        } catch (Exception e) {
            assertEquals("Invalid Tag Link", e.getMessage());
        }
    }
}
