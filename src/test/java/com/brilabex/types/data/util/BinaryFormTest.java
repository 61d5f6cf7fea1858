/*
 * Tests the binary forms: a byte-array round trip for one primitive of each kind listed, rejection
 * of malformed streams, InfoTable and data-shape round trips, per-row value encoding against an
 * ordered field list, and the VTQ stream form. The fixture table gives s ordinal 2 and n ordinal 1
 * so the ordinal ordering can be observed, and its second row has no s.
 */
package com.brilabex.types.data.util;

import static org.junit.Assert.*;

import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.FastByteArrayInputStream;
import com.brilabex.common.utils.FastByteArrayOutputStream;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.TagCollection;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.constants.QualityStatus;
import com.brilabex.types.primitives.*;
import com.brilabex.types.primitives.structs.Location;
import com.brilabex.types.primitives.structs.Timespan;
import com.brilabex.types.primitives.structs.VTQ;
import java.util.ArrayList;
import java.util.Arrays;
import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.Test;

public class BinaryFormTest {

    static InfoTable table() throws Exception {
        InfoTable t = new InfoTable();
        FieldDefinition s = new FieldDefinition("s", BaseTypes.STRING);
        s.setOrdinal(2);
        FieldDefinition n = new FieldDefinition("n", BaseTypes.NUMBER);
        n.setOrdinal(1);
        t.addField(s);
        t.addField(n);
        ValueCollection r1 = new ValueCollection();
        // The non-ASCII text checks that multi-byte characters survive encoding.
        r1.SetStringValue("s", "Grüße ✓");
        r1.SetNumberValue("n", 1.5);
        ValueCollection r2 = new ValueCollection();
        r2.SetNumberValue("n", -2.0);
        t.addRow(r1);
        t.addRow(r2);
        return t;
    }

    @Test
    public void primitivesRoundTrip() throws Exception {
        // The values include a 20000-byte image, a timespan with a null start, a variant that
        // wraps an integer, and a nested table built from a one-entry ValueCollection.
        IPrimitiveType[] values = {new StringPrimitive("Grüße ✓"), new NumberPrimitive(2.25), new BooleanPrimitive(true),
            new IntegerPrimitive(-7), new LongPrimitive(1L << 40), new DatetimePrimitive(123456789L), new GUIDPrimitive("g-1"),
            new BlobPrimitive(new byte[] {0, 1, (byte) 255}), new ImagePrimitive(new byte[20000]),
            new LocationPrimitive(new Location(2.0, 1.0, 3.0)), new TimespanPrimitive(new Timespan(null, new DateTime(5000L), "P1")),
            new TagCollectionPrimitive(TagCollection.fromString("a:b;c:d")), new JSONPrimitive(new JSONObject("{\"k\":[1,2]}")),
            new XMLPrimitive("<r a=\"1\"><c>t</c></r>"), new VariantPrimitive(new IntegerPrimitive(9)), new InfoTablePrimitive(new ValueCollection() {{ put("k", new LongPrimitive(3L)); }}.toInfoTable())};
        for (IPrimitiveType v : values) {
            IPrimitiveType back = BaseTypes.ReadPrimitiveFromByteArray(BaseTypes.WritePrimitiveToByteArray(v));
            assertEquals(v.getBaseType(), back.getBaseType());
            // The assertion message names the base type, so a failure shows which primitive did
            // not round-trip.
            assertEquals(v.getBaseType().name(), v.getStringValue(), back.getStringValue());
        }
        // values[10] is the timespan, and its null start stays null after decoding.
        assertNull(((TimespanPrimitive) BaseTypes.ReadPrimitiveFromByteArray(
                BaseTypes.WritePrimitiveToByteArray(values[10]))).getStart());
    }

    @Test
    public void badStreamsAreRejected() throws Exception {
        try {
            // A one-byte stream with this leading byte fails with the generic read-error prefix.
            BaseTypes.ReadPrimitiveFromByteArray(new byte[] {19});
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().startsWith("Unable to read primitive value from stream"));
        }
        try {
            // The four 0xFF bytes read back as a byte count of -1, which is rejected, and the
            // count appears in the message.
            BaseTypes.ReadPrimitiveFromByteArray(new byte[] {BaseTypes.BLOB.code(), -1, -1, -1, -1});
            fail();
        } catch (Exception e) {
            assertEquals("Unable to read primitive value from stream : Invalid byte count: -1", e.getMessage());
        }
        // A stream holding only the NOTHING code decodes to null instead of failing.
        assertNull(BaseTypes.ReadPrimitiveFromByteArray(new byte[] {BaseTypes.NOTHING.code()}));
    }

    @Test
    public void tableRoundTripUsesOrdinalOrder() throws Exception {
        InfoTable t = table();
        byte[] bytes = t.toByteArray();
        InfoTable back = InfoTable.fromBinary(bytes);
        // Field names, types and row values survive, and the second row's absent s stays absent.
        assertTrue(back.getDataShape().matches(t.getDataShape()));
        assertEquals(2, (int) back.getRowCount());
        assertEquals("Grüße ✓", back.getRow(0).getStringValue("s"));
        assertEquals(-2.0, back.getRow(1).getValue("n"));
        assertFalse(back.getRow(1).has("s"));
        // fields are written in ordinal order: n (1) before s (2)
        assertEquals("n", DataShapeSerializer.fromBytesAsFields(bytes).get(0).getName());
        // A table with structure but no rows round-trips to zero rows.
        assertEquals(0, (int) InfoTable.fromBinary(t.cloneStructure().toByteArray()).getRowCount());
    }

    @Test
    public void shapeRoundTripKeepsAspects() throws Exception {
        DataShapeDefinition shape = new DataShapeDefinition();
        FieldDefinition f = new FieldDefinition("f", "desc", BaseTypes.INTEGER);
        f.getAspects().setBooleanAspect("isPrimaryKey", true);
        f.getAspects().put("defaultValue", new IntegerPrimitive(4));
        shape.addFieldDefinition(f);
        shape.addFieldDefinition(new FieldDefinition("g", BaseTypes.LOCATION));
        // The round trip keeps the description, the primary-key flag and the integer default of 4.
        DataShapeDefinition back = DataShapeSerializer.fromBytes(DataShapeSerializer.toBytes(shape));
        assertTrue(back.matches(shape));
        assertEquals("desc", back.getFieldDefinition("f").getDescription());
        assertTrue(back.getFieldDefinition("f").isPrimaryKey());
        assertEquals(4, back.getFieldDefinition("f").getDefaultValue().getValue());
        // For this shape, both encoders produce identical bytes.
        assertArrayEquals(DataShapeSerializer.toBytes(shape), DataShapeSerializer.toBytesAsField(shape));
    }

    @Test
    public void rowsConvertDropAndDefaultByPosition() throws Exception {
        FieldDefinition a = new FieldDefinition("a", BaseTypes.INTEGER);
        FieldDefinition b = new FieldDefinition("b", BaseTypes.INTEGER);
        b.getAspects().put("defaultValue", new IntegerPrimitive(9));
        FieldDefinition c = new FieldDefinition("c", BaseTypes.STRING);
        ArrayList<FieldDefinition> fields = new ArrayList<FieldDefinition>(Arrays.asList(a, b, c));
        ValueCollection row = new ValueCollection();
        row.SetStringValue("a", "5");
        row.SetStringValue("b", "x");
        row.SetStringValue("c", "keep");
        // Values are converted by field position and type: "5" becomes the integer 5, "x" cannot
        // become an integer so b takes its default of 9, and c stays a string.
        ValueCollection back = ValueCollectionSerializer.fromByteArray(ValueCollectionSerializer.toByteArray(row, fields), fields);
        assertEquals(5, back.getValue("a"));
        assertEquals(9, back.getValue("b"));
        assertEquals("keep", back.getValue("c"));
        // fewer fields than stored values: only the first ones are read
        ValueCollection first = ValueCollectionSerializer.fromByteArray(ValueCollectionSerializer.toByteArray(row, fields),
                new ArrayList<FieldDefinition>(Arrays.asList(new FieldDefinition("a", BaseTypes.NUMBER))));
        assertEquals(1, first.size());
        assertEquals(5.0, first.getValue("a"));
        // Once c is marked deleted, the decoded row has no c.
        c.setDeleted(true);
        assertFalse(ValueCollectionSerializer.fromByteArray(ValueCollectionSerializer.toByteArray(row, fields), fields).has("c"));
    }

    @Test
    public void vtqStreamRoundTrip() throws Exception {
        VTQ vtq = new VTQ(new StringPrimitive("v"), new DateTime(777L), QualityStatus.BAD);
        FastByteArrayOutputStream bos = new FastByteArrayOutputStream();
        EnhancedDataOutputStream dos = new EnhancedDataOutputStream(bos);
        vtq.writeToStream(dos);
        // Writing a null string after the VTQ and reading it back as null shows that
        // readFromStream consumes exactly the VTQ's bytes.
        dos.writeUTF8(null);
        dos.flush();
        EnhancedDataInputStream dis = new EnhancedDataInputStream(new FastByteArrayInputStream(bos.toByteArray()));
        VTQ back = VTQ.readFromStream(dis);
        assertEquals("v", back.getValue().getStringValue());
        assertEquals(777L, back.getTime().getMillis());
        assertEquals(QualityStatus.BAD, back.getQuality());
        assertNull(dis.readUTF8());
        // The XML declaration is stripped before comparing, so only the element text is checked.
        assertEquals("<r/>", XMLUtilities.outerXML(((XMLPrimitive) BaseTypes.ReadPrimitiveFromByteArray(
                BaseTypes.WritePrimitiveToByteArray(new XMLPrimitive("<r/>")))).getValue().getDocumentElement()).replaceAll("<\\?.*?\\?>", ""));
    }
}
