/*
 * Checks the JSON forms of InfoTable, ValueCollection and primitives: the full round trip of rows
 * and data shape, the lite and subset outputs, and typed row parsing with and without default
 * fallback. It also checks streamed serialization through ValueCollectionSerializer and single
 * primitive conversions. table(rows) builds the shared fixture. It has an integer key n with
 * description, default -1 and primary-key flag, then datetime, location and nested infotable
 * columns. Row i holds n = i and when = 1000 * i ms.
 */
package com.brilabex.types;

import static org.junit.Assert.*;

import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.data.util.ValueCollectionSerializer;
import com.brilabex.types.primitives.*;
import com.brilabex.types.primitives.structs.Location;
import org.json.JSONObject;
import org.junit.Test;

public class JsonFormTest {

    static InfoTable table(int rows) throws Exception {
        InfoTable t = new InfoTable();
        FieldDefinition n = new FieldDefinition("n", "the n", BaseTypes.INTEGER);
        n.getAspects().put("defaultValue", new IntegerPrimitive(-1));
        n.getAspects().setBooleanAspect("isPrimaryKey", true);
        t.addField(n);
        t.addField(new FieldDefinition("when", BaseTypes.DATETIME));
        t.addField(new FieldDefinition("where", BaseTypes.LOCATION));
        t.addField(FieldDefinition.createInfoTableFieldDefinition("sub", "nested", "Shape"));
        for (int i = 0; i < rows; i++) {
            ValueCollection v = new ValueCollection();
            v.SetIntegerValue("n", i);
            v.SetDateTimeValue("when", 1000L * i);
            v.SetLocationValue("where", new Location(2.0, 1.0, 0.5));
            // The anonymous ValueCollection puts x = "y" and toInfoTable turns it into the nested
            // table, whose row 0 is read back later.
            v.SetInfoTableValue("sub", new ValueCollection() {{ put("x", new StringPrimitive("y")); }}.toInfoTable());
            t.addRow(v);
        }
        return t;
    }

    @Test
    public void tableRoundTrip() throws Exception {
        // The JSON is printed to a string and parsed again, so the check covers the text form, not
        // just the in-memory object.
        InfoTable back = InfoTable.fromJSON(new JSONObject(table(2).toJSON().toString()));
        // Besides matching shapes, the description, primary-key flag, default -1 and nested shape
        // name must all survive.
        assertTrue(back.getDataShape().matches(table(0).getDataShape()));
        assertEquals("the n", back.getField("n").getDescription());
        assertTrue(back.getField("n").isPrimaryKey());
        assertEquals(-1, back.getField("n").getDefaultValue().getValue());
        assertEquals("Shape", back.getField("sub").getDataShapeName());
        ValueCollection r = back.getRow(1);
        assertEquals(1, r.getValue("n"));
        assertEquals(1000L, ((DatetimePrimitive) r.getPrimitive("when")).getValue().getMillis());
        assertEquals(1.0, ((Location) r.getValue("where")).getLatitude(), 0);
        assertEquals("y", ((InfoTable) r.getValue("sub")).getRow(0).getStringValue("x"));
        // The regex extracts the rows value: a zero-row table still writes an empty array;
        // fromJSON also accepts a shape with no fields and no rows key, giving zero rows.
        assertEquals("[]", table(0).toJSON().toString().replaceAll(".*\"rows\":(\\[\\]).*", "$1"));
        assertEquals(0, (int) InfoTable.fromJSON(new JSONObject("{\"dataShape\":{\"fieldDefinitions\":{}}}")).getRowCount());
    }

    @Test
    public void liteAndSubsetForms() throws Exception {
        // The lite form leaves out the data shape both at the top and inside nested tables.
        JSONObject lite = table(1).toJSONLite();
        assertFalse(lite.has("dataShape"));
        assertFalse(lite.getJSONArray("rows").getJSONObject(0).getJSONObject("sub").has("dataShape"));
        StringBuilder order = new StringBuilder();
        // Over five rows with n from 0 to 4, the subset form yields n in the order 0, 1, 2, 4, 3.
        JSONObject subset = table(5).toJSONSubset();
        for (int i = 0; i < subset.getJSONArray("rows").length(); i++)
            order.append(subset.getJSONArray("rows").getJSONObject(i).getInt("n"));
        assertEquals("01243", order.toString());
    }

    @Test
    public void rowsFallBackToDefaults() throws Exception {
        DataShapeDefinition shape = table(0).getDataShape();
        // fromJSONTyped puts the field default -1 in place of an unconvertible value ("oops" for
        // an integer) and of a missing one; the WithoutDefaults variant leaves a missing field
        // absent and throws on the unconvertible value.
        ValueCollection v = ValueCollection.fromJSONTyped(new JSONObject("{\"n\":\"oops\"}"), shape);
        assertEquals(-1, v.getValue("n"));
        assertEquals(-1, ValueCollection.fromJSONTyped(new JSONObject("{}"), shape).getValue("n"));
        assertFalse(ValueCollection.fromJSONTypedWithoutDefaults(new JSONObject("{}"), shape).has("n"));
        try {
            ValueCollection.fromJSONTypedWithoutDefaults(new JSONObject("{\"n\":\"oops\"}"), shape);
            fail();
        } catch (Exception expected) {
        }
    }

    @Test
    public void streamedJsonRoundTrip() throws Exception {
        InfoTable t = table(1);
        t.addField(new FieldDefinition("tags", BaseTypes.TAGS));
        t.addField(new FieldDefinition("var", BaseTypes.VARIANT));
        // Tags and a variant wrapping a boolean are added so the streamed form covers those types
        // as well.
        t.getRow(0).SetTagsValue("tags", "a:b");
        t.getRow(0).put("var", new VariantPrimitive(new BooleanPrimitive(true)));
        // The shape guides both writing and reading, so each value returns with its base type.
        String text = ValueCollectionSerializer.toJSONString(t.getRow(0), t.getDataShape());
        ValueCollection back = ValueCollectionSerializer.fromJSONString(text, t.getDataShape());
        assertEquals(0, back.getValue("n"));
        assertEquals(0L, ((DatetimePrimitive) back.getPrimitive("when")).getValue().getMillis());
        // The location was built as (2.0, 1.0, 0.5) but its string form reads "1.0,2.0,0.5":
        // latitude, the second constructor argument, comes first.
        assertEquals("1.0,2.0,0.5", back.getStringValue("where"));
        assertEquals("a:b", back.getStringValue("tags"));
        assertEquals(true, ((VariantPrimitive) back.getPrimitive("var")).getValue().getValue());
        assertEquals("y", ((InfoTable) back.getValue("sub")).getRow(0).getStringValue("x"));
        // null for n falls back to the default -1, and the unknown key zz holding an array is
        // skipped.
        assertEquals(-1, ValueCollectionSerializer.fromJSONString("{\"n\":null,\"zz\":[1]}", t.getDataShape()).getValue("n"));
    }

    @Test
    public void primitiveJsonForms() throws Exception {
        // NaN has no JSON number form and serializes to null.
        assertNull(new NumberPrimitive(Double.NaN).getJSONSerializedValue());
        // A variant serializes as an object carrying its inner base type name, and
        // convertFromObject reads it back as the long 5.
        JSONObject variant = (JSONObject) new VariantPrimitive(new LongPrimitive(5L)).getJSONSerializedValue();
        assertEquals("LONG", variant.getString("baseType"));
        assertEquals(5L, VariantPrimitive.convertFromObject(variant).getValue().getValue());
        // readJSON wraps a top-level array under the key "array" and returns an empty object for
        // text that is not JSON.
        assertEquals(1, JSONUtilities.readJSON("[1,2]").getJSONArray("array").getInt(0));
        assertEquals(0, JSONUtilities.readJSON("not json").length());
        assertEquals(7, JSONPrimitive.convertFromObject(new ValueCollection() {{ put("k", new IntegerPrimitive(7)); }}).getValue().getInt("k"));
        InfoTable t = table(2);
        // A table converts to the fields of its first row: n reads 0, row 0's value.
        assertEquals(0, JSONPrimitive.convertFromObject(t).getValue().getInt("n"));
        assertEquals(2.0, Location.fromJSON(new Location(2.0, 1.0, 0.0).toJSON()).getLongitude(), 0);
    }
}
