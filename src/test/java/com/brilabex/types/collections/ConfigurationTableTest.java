/*
 * Tests a collection of named configuration tables. It covers reading values with fallback to
 * field defaults, writing into a table's first row, the error text for bad writes, cloning, JSON
 * and XML round trips, and counting differences between collections. Every test starts from the
 * same two-table fixture: a single-row "Settings" table whose port default of 80 is overridden to
 * 8080, and a multi-row "Empty" table that has no rows but has a port field carrying the same
 * default.
 */
package com.brilabex.types.collections;

import static org.junit.Assert.*;

import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.ConfigurationTable;
import com.brilabex.types.InfoTable;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.IntegerPrimitive;
import org.json.JSONObject;
import org.junit.Test;
import org.w3c.dom.Document;

public class ConfigurationTableTest {

    /**
     * Builds a fresh fixture on each call, so a test can change its collection without affecting
     * the other tests.
     */
    static ConfigurationTableCollection collection() throws Exception {
        ConfigurationTable settings = new ConfigurationTable();
        settings.setName("Settings");
        settings.addField(new FieldDefinition("host", BaseTypes.STRING));
        FieldDefinition port = new FieldDefinition("port", BaseTypes.INTEGER);
        port.getAspects().put("defaultValue", new IntegerPrimitive(80));
        settings.addField(port);
        ValueCollection row = new ValueCollection();
        row.SetStringValue("host", "localhost");
        row.SetIntegerValue("port", 8080);
        settings.addRow(row);
        ConfigurationTable empty = new ConfigurationTable();
        empty.setName("Empty");
        empty.setMultiRow(true);
        // Cloning keeps the defaultValue aspect of 80 on the port field, so "Empty" can answer for
        // port even though it has no rows.
        empty.addField(port.clone());
        empty.addField(new FieldDefinition("flag", BaseTypes.BOOLEAN));
        ConfigurationTableCollection c = new ConfigurationTableCollection();
        c.put("Settings", settings);
        c.put("Empty", empty);
        return c;
    }

    @Test
    public void readAndWriteValues() throws Exception {
        ConfigurationTableCollection c = collection();
        assertEquals("localhost", c.getValue("Settings", "host"));
        // "Empty" has no rows, so the value comes from the field's defaultValue aspect, 80.
        assertEquals(80, c.getValue("Empty", "port"));
        assertNull(c.getValue("Nope", "host"));
        assertNull(c.getValue("Settings", "nope"));
        // An unknown field on an existing table falls back to the caller's value "d".
        assertEquals("d", c.getValueWithDefault("Settings", "nope", "d"));
        // The field default of 80 takes precedence over the caller's fallback of 1.
        assertEquals(80, c.getValueWithDefault("Empty", "port", 1));
        // Unlike getValue, the primitive lookup does not fall back to the field default and
        // returns null for a table with no rows.
        assertNull(c.getPrimitive("Empty", "port"));
        assertTrue(c.isMultiRow("Empty"));
        assertFalse(c.isMultiRow("Nope"));
        IPrimitiveType before = c.getPrimitive("Settings", "port");
        // The string "9090" is stored as the integer field type, as the read back to 9090 shows,
        // and the primitive object read before the write is the same one read after it.
        c.setValue("Settings", "port", "9090");
        assertSame(before, c.getPrimitive("Settings", "port"));
        assertEquals(9090, c.getValue("Settings", "port"));
        // Each triple is table, field and expected message, covering a missing table, a table with
        // no rows and a missing field, in that order of checks.
        for (String[] bad : new String[][] {{"Nope", "port", "Table [Nope] does not exist"},
                {"Empty", "port", "Table [Empty] does not have any data"},
                {"Settings", "nope", "Table [Settings] does not have a field named [nope]"}}) {
            try {
                c.setValue(bad[0], bad[1], 1);
                fail();
            } catch (Exception e) {
                assertEquals(bad[2], e.getMessage());
            }
        }
        // The summary table has one row per configuration table, two here.
        InfoTable summary = c.toInfoTable();
        assertEquals(2, (int) summary.getRowCount());
        // The copy does not share row data with the original: writing 1 into the copy leaves the
        // original at 9090.
        ConfigurationTableCollection copy = c.clone();
        copy.setValue("Settings", "port", 1);
        assertEquals(9090, c.getValue("Settings", "port"));
    }

    @Test
    public void emptyTableWithoutFieldDefaultGivesNoValue() throws Exception {
        ConfigurationTableCollection c = collection();
        // "flag" has no default aspect and the table has no rows, so there is no value and only
        // the caller's fallback applies.
        assertNull(c.getValue("Empty", "flag"));
        assertEquals(false, c.getValueWithDefault("Empty", "flag", false));
    }

    @Test
    public void jsonAndXmlForms() throws Exception {
        ConfigurationTableCollection c = collection();
        // Round-tripping through JSON text keeps row values, the multi-row flag and field
        // defaults.
        ConfigurationTableCollection j = ConfigurationTableCollection.fromJSON(new JSONObject(c.toJSON().toString()));
        assertEquals(8080, j.getValue("Settings", "port"));
        assertTrue(j.isMultiRow("Empty"));
        assertEquals(80, j.getValue("Empty", "port"));
        assertEquals(0, ConfigurationTableCollection.fromJSON(new JSONObject()).size());
        // The definition form keeps the data shape but drops the rows.
        JSONObject def = c.toJSONDefinition().getJSONObject("Settings");
        assertFalse(def.has("rows"));
        assertTrue(def.getJSONObject("dataShape").getJSONObject("fieldDefinitions").has("port"));

        Document doc = XMLUtilities.createDocument();
        doc.appendChild(c.toXML(doc, "ConfigurationTables"));
        // The XML element is written out as text and parsed again, so the test covers the textual
        // form and not just the DOM.
        ConfigurationTableCollection x = ConfigurationTableCollection.fromXML(
                XMLUtilities.createDocument(XMLUtilities.outputXMLDoc(doc)).getDocumentElement());
        assertEquals("localhost", x.getValue("Settings", "host"));
        assertEquals(8080, x.getValue("Settings", "port"));
        assertTrue(x.isMultiRow("Empty"));
        // The JSON copy has no differences from the original, and changing one host value in the
        // XML copy produces exactly one.
        assertEquals(0, c.getDifferences(j).size());
        x.getConfigurationTable("Settings").getRow(0).SetStringValue("host", "other");
        assertEquals(1, c.getDifferences(x).size());
    }
}
