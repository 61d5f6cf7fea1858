/*
 * Covers DataShapeDefinition matching, deep and shallow cloning, field replacement and the
 * accumulation of an earlier and a current shape. It also tests the aspect helpers on
 * FieldDefinition, and AspectCollection parsing and filter matching. The helpers field and shape
 * build definitions with explicit ordinals, so ordering rules can be checked.
 */
package com.brilabex.metadata;

import static org.junit.Assert.*;

import com.brilabex.types.BaseTypes;
import com.brilabex.types.collections.AspectCollection;
import com.brilabex.types.primitives.IntegerPrimitive;
import com.brilabex.types.primitives.StringPrimitive;
import org.junit.Test;

public class DataShapeTest {

    static FieldDefinition field(String name, BaseTypes type, int ordinal) {
        FieldDefinition f = new FieldDefinition(name, type);
        f.setOrdinal(ordinal);
        return f;
    }

    static DataShapeDefinition shape(FieldDefinition... fields) {
        DataShapeDefinition d = new DataShapeDefinition();
        // Fields are added in argument order; adding a name twice replaces the earlier field, as
        // defineMatchAndClone shows.
        for (FieldDefinition f : fields) d.addFieldDefinition(f);
        return d;
    }

    @Test
    public void defineMatchAndClone() {
        DataShapeDefinition a = shape(field("x", BaseTypes.STRING, 0), field("y", BaseTypes.NUMBER, 1));
        // Matching ignores field order and ordinals (5 against 1) but needs the same names, types
        // and number of fields.
        assertTrue(a.matches(shape(field("y", BaseTypes.NUMBER, 5), field("x", BaseTypes.STRING, 0))));
        assertFalse(a.matches(shape(field("x", BaseTypes.STRING, 0), field("y", BaseTypes.INTEGER, 1))));
        assertFalse(a.matches(shape(field("x", BaseTypes.STRING, 0))));
        // clone is deep: the primary key aspect set on the copy does not reach a.
        DataShapeDefinition deep = a.clone();
        deep.getFieldDefinition("x").getAspects().setBooleanAspect("isPrimaryKey", true);
        assertFalse(a.hasPrimaryKey());
        assertTrue(deep.hasPrimaryKey());
        // shallowClone shares its field objects, so a type change made through the copy shows in
        // a.
        a.shallowClone().getFieldDefinition("y").setBaseType(BaseTypes.LONG);
        assertEquals(BaseTypes.LONG, a.getFieldDefinition("y").getBaseType());
        assertFalse(a.hasTextContent());
        // Adding x again replaces it, so there are still two fields. The HTML type makes
        // hasTextContent true, and ordinal 3 puts y, at 1, first.
        a.addFieldDefinition(field("x", BaseTypes.HTML, 3));
        assertEquals(2, a.getFields().size());
        assertTrue(a.hasTextContent());
        assertEquals("y", a.getFields().getOrderedList().get(0).getName());
    }

    @Test
    public void accumulateShapes() {
        DataShapeDefinition existing = shape(field("a", BaseTypes.STRING, 0), field("b", BaseTypes.NUMBER, 1), field("c", BaseTypes.STRING, 2));
        existing.getFieldDefinition("c").setDeleted(true);
        DataShapeDefinition now = shape(field("a", BaseTypes.NUMBER, 0), field("c", BaseTypes.STRING, 0), field("d", BaseTypes.STRING, 0));
        // now is the current shape and existing the earlier one; the result holds the union of a,
        // b, c and d.
        DataShapeDefinition acc = now.getAccumulatedDataShape(existing);
        assertEquals(4, acc.getFields().size());
        assertEquals(BaseTypes.NUMBER, acc.getFieldDefinition("a").getBaseType());
        // a keeps ordinal 0 and takes now's NUMBER type.
        assertEquals(0, (int) acc.getFieldDefinition("a").getOrdinal());
        // b exists only in the old shape and comes back marked deleted. c was deleted before but
        // is live again because now contains it.
        assertTrue(acc.getFieldDefinition("b").isDeleted());
        assertFalse(acc.getFieldDefinition("c").isDeleted());
        // d is new and gets the next ordinal after a, b and c, which is 3.
        assertEquals(3, (int) acc.getFieldDefinition("d").getOrdinal());
        // existing is left unchanged, and acc holds copies rather than now's field objects.
        assertEquals(BaseTypes.STRING, existing.getFieldDefinition("a").getBaseType());
        assertTrue(existing.getFieldDefinition("c").isDeleted());
        assertNotSame(now.getFieldDefinition("d"), acc.getFieldDefinition("d"));

        // With no earlier shape, ordinals 3, 7 and 9 are renumbered 0, 1 and 2 in that order.
        DataShapeDefinition renumbered = shape(field("p", BaseTypes.STRING, 3), field("q", BaseTypes.STRING, 7), field("r", BaseTypes.STRING, 9))
                .getAccumulatedDataShape(null);
        assertEquals(0, (int) renumbered.getFieldDefinition("p").getOrdinal());
        assertEquals(2, (int) renumbered.getFieldDefinition("r").getOrdinal());
    }

    @Test
    public void fieldAspects() throws Exception {
        FieldDefinition it = FieldDefinition.createInfoTableFieldDefinition("t", "table", "Shape");
        assertTrue(it.hasDataShape());
        assertEquals("Shape", it.getDataShapeName());
        FieldDefinition s = new FieldDefinition("s", BaseTypes.STRING);
        // Setting a dataShape aspect by hand on a STRING field does not make hasDataShape true,
        // and getDataShapeName still returns null.
        s.getAspects().setStringAspect("dataShape", "Shape");
        assertFalse(s.hasDataShape());
        assertNull(s.getDataShapeName());
        assertFalse(s.isNullable());
        // s and it start with matching aspects; a setDeleted(false) call on s alone is enough to
        // make them differ.
        assertTrue(s.aspectsMatch(it.getAspects()));
        s.setDeleted(false);
        assertFalse(s.aspectsMatch(it.getAspects()));
        assertFalse(it.isStreamEntry());
        it.getAspects().setBooleanAspect("isStreamEntry", true);
        assertTrue(it.isStreamEntry());
        // The dataShape aspect appears in the value collection only for the info table field.
        assertEquals("Shape", it.toValueCollection().getStringValue("dataShape"));
        assertFalse(s.toValueCollection().has("dataShape"));
    }

    @Test
    public void aspectCollectionsParseAndMatch() throws Exception {
        // Entries without a value take the type's default: 0 for minimumValue under INTEGER, and
        // "" for units.
        AspectCollection a = AspectCollection.fromArray(new String[] {"defaultValue:5", "minimumValue", "isPrimaryKey:true", "units"}, BaseTypes.INTEGER);
        assertEquals(5, a.getDefaultValueAspect().getValue());
        assertEquals(0, a.getAspect("minimumValue").getValue());
        assertTrue(a.getBooleanAspect("isPrimaryKey"));
        assertEquals("", a.getStringAspect("units"));
        // Entries split on ';', and only the first ':' separates name from value, with surrounding
        // spaces dropped. pattern therefore gets "a:b", and 2.9 read as an integer gives 2.
        AspectCollection s = AspectCollection.fromString("isPrimaryKey; pattern:a:b;minimumValue:2.9");
        assertTrue(s.getBooleanAspect("isPrimaryKey"));
        assertEquals("a:b", s.getStringAspect("pattern"));
        assertEquals(Integer.valueOf(2), s.getIntegerAspect("minimumValue"));
        // A non-boolean string reads as false, and a missing key returns the default given.
        assertFalse(s.getBooleanAspect("pattern"));
        assertEquals("x", s.getStringAspect("nope", "x"));
        try {
            AspectCollection.fromString("minimumValue:abc");
            fail();
        } catch (Exception e) {
            // A value that fails to parse throws with exactly this message.
            assertEquals("Error parsing aspect : minimumValue:abc", e.getMessage());
        }
        AspectCollection filter = new AspectCollection();
        filter.put("pattern", new StringPrimitive("zz;a:b"));
        // The filter value "zz;a:b" matches because one of its ';'-separated parts equals the
        // aspect. A leading '!' inverts the test, so "!a:b" fails and "!q" passes. A filter key
        // the collection lacks fails, and a null filter matches.
        assertTrue(s.matches(filter));
        filter.put("pattern", new StringPrimitive("!a:b"));
        assertFalse(s.matches(filter));
        filter.put("pattern", new StringPrimitive("!q"));
        assertTrue(s.matches(filter));
        filter.put("missing", new IntegerPrimitive(1));
        assertFalse(s.matches(filter));
        assertTrue(s.matches(null));
    }
}
