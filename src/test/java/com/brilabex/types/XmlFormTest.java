/*
 * Round-trips InfoTables through XML text and checks how field definitions, data shapes and VTQ
 * values are read from XML, including the error messages. roundTrip writes a table under a "Table"
 * element, prints the document and parses it back, so every check covers the text form. typed
 * builds a one-row table with fields f0, f1, … one per given primitive, each taking that
 * primitive's base type.
 */
package com.brilabex.types;

import static org.junit.Assert.*;

import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.constants.QualityStatus;
import com.brilabex.types.primitives.*;
import com.brilabex.types.primitives.structs.Location;
import com.brilabex.types.primitives.structs.Timespan;
import com.brilabex.types.primitives.structs.VTQ;
import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlFormTest {

    static InfoTable roundTrip(InfoTable t) throws Exception {
        Document doc = XMLUtilities.createDocument();
        doc.appendChild(t.toXML(doc, "Table"));
        Document parsed = XMLUtilities.createDocument(XMLUtilities.outputXMLDoc(doc));
        return InfoTable.fromXML(parsed.getDocumentElement());
    }

    static InfoTable typed(IPrimitiveType... values) {
        InfoTable t = new InfoTable();
        ValueCollection v = new ValueCollection();
        for (int i = 0; i < values.length; i++) {
            t.addField(new FieldDefinition("f" + i, values[i].getBaseType()));
            v.put("f" + i, values[i]);
        }
        t.addRow(v);
        return t;
    }

    @Test
    public void tableRoundTrip() throws Exception {
        // The values stress the text encoding: XML special characters in the string and inside the
        // JSON, a long of 2^53 + 1 that a double cannot hold exactly, nested XML, tags, bytes and
        // a nested table.
        IPrimitiveType[] values = {new StringPrimitive("a<b & \"c\""), new NumberPrimitive(1.5), new IntegerPrimitive(3),
            new LongPrimitive(9007199254740993L), new BooleanPrimitive(false), new DatetimePrimitive(new DateTime(123456L)),
            new LocationPrimitive(new Location(2.0, 1.0, 3.0)), new TimespanPrimitive(new Timespan(new DateTime(0L), null, "P")),
            new JSONPrimitive(new JSONObject("{\"k\":\"<v>\"}")), new XMLPrimitive("<r><c>t</c></r>"),
            new TagCollectionPrimitive(TagCollection.fromString("a:b;c:d")), new BlobPrimitive(new byte[] {1, 2, 3}),
            new GUIDPrimitive("g-1"), new InfoTablePrimitive(typed(new StringPrimitive("inner")))};
        InfoTable t = typed(values);
        // After the row's f2 value is removed, reading back fills in this default of 8, so missing
        // XML values fall back to the field default.
        t.getField("f2").getAspects().put("defaultValue", new IntegerPrimitive(8));
        InfoTable back = roundTrip(t);
        assertTrue(back.getDataShape().matches(t.getDataShape()));
        assertEquals(8, back.getField("f2").getDefaultValue().getValue());
        // Values are compared by string form, with the field name as the failure message.
        for (int i = 0; i < values.length; i++)
            assertEquals("f" + i, values[i].getStringValue(), back.getRow(0).getPrimitive("f" + i).getStringValue());
        t.getRow(0).remove("f2");
        assertEquals(8, roundTrip(t).getRow(0).getValue("f2"));
    }

    @Test
    public void variantRoundTrip() throws Exception {
        // The variant comes back wrapping an integer 7, so the inner type survives the XML form.
        InfoTable back = roundTrip(typed(new VariantPrimitive(new IntegerPrimitive(7))));
        assertEquals(7, ((VariantPrimitive) back.getRow(0).getPrimitive("f0")).getValue().getValue());
    }

    @Test
    public void vtqRoundTrip() throws Exception {
        Document doc = XMLUtilities.createDocument();
        Element root = doc.createElement("root");
        doc.appendChild(root);
        VTQ vtq = new VTQ(new NumberPrimitive(2.5), new DateTime(5000L), QualityStatus.BAD);
        // toXMLTyped is given root and the name "v" and returns the node it made; reading back
        // needs the base type supplied, then restores value 2.5, quality BAD and time 5000 ms.
        Element e = (Element) vtq.toXMLTyped(root, "v");
        VTQ back = VTQ.fromXMLTyped(BaseTypes.NUMBER, e);
        assertEquals(2.5, back.getValue().getValue());
        assertEquals(QualityStatus.BAD, back.getQuality());
        assertEquals(5000L, back.getTime().getMillis());
    }

    @Test
    public void shapeAndFieldErrors() throws Exception {
        // The name is trimmed from " f " to "f", ordinal "2.9" becomes 2, and each
        // aspect.-prefixed attribute becomes an aspect, minimumValue arriving as 1.0.
        Document doc = XMLUtilities.createDocument("<FieldDefinition name=\" f \" baseType=\"NUMBER\" ordinal=\"2.9\" aspect.minimumValue=\"1\" aspect.isPrimaryKey=\"true\"/>");
        FieldDefinition f = FieldDefinition.fromXML(doc.getDocumentElement());
        assertEquals("f", f.getName());
        assertEquals(2, (int) f.getOrdinal());
        assertEquals(1.0, f.getAspects().getValue("minimumValue"));
        assertTrue(f.isPrimaryKey());
        try {
            // Base type names are case-sensitive: "Number" is rejected with a message naming the
            // field and the bad value.
            FieldDefinition.fromXML(XMLUtilities.createDocument("<F name=\"g\" baseType=\"Number\"/>").getDocumentElement());
            fail();
        } catch (Exception e) {
            assertEquals("Invalid Base Type for field g [Number]", e.getMessage());
        }
        try {
            // A field without a baseType makes the whole shape read fail, with a message naming
            // the shape.
            DataShapeDefinition.fromXML(XMLUtilities.createDocument(
                    "<DS name=\"s\"><FieldDefinitions><FieldDefinition name=\"g\"/></FieldDefinitions></DS>").getDocumentElement());
            fail();
        } catch (Exception e) {
            assertEquals("Error in reading datashape s from XML.", e.getMessage());
        }
        // An element with no FieldDefinitions child gives an empty shape rather than an error.
        assertEquals(0, DataShapeDefinition.fromXML(XMLUtilities.createDocument("<DS/>").getDocumentElement()).getFields().size());
    }
}
