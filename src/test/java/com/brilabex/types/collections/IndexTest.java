/*
 * Tests row indexes over an InfoTable: single-field and composite indexes built through indexOn,
 * unique lookups, errors for duplicate and missing keys, and direct use of PrimaryIndex and
 * CompositeIndex, which map key values to row positions. The fixture repeats key "a" at positions
 * 0 and 2, so any lookup that requires a unique key fails on it.
 */
package com.brilabex.types.collections;

import static org.junit.Assert.*;

import com.brilabex.common.exceptions.InvalidRequestException;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;

public class IndexTest {

    /** Rows (k, n, s): ("a",1,"x"), ("b",2,"y"), ("a",3,"z"); k is the primary key. */
    static InfoTable table() throws Exception {
        InfoTable t = new InfoTable();
        FieldDefinition k = new FieldDefinition("k", BaseTypes.STRING);
        k.getAspects().setBooleanAspect("isPrimaryKey", true);
        t.addField(k);
        t.addField(new FieldDefinition("n", BaseTypes.INTEGER));
        t.addField(new FieldDefinition("s", BaseTypes.STRING));
        Object[][] rows = {{"a", 1, "x"}, {"b", 2, "y"}, {"a", 3, "z"}};
        for (Object[] r : rows) {
            ValueCollection v = new ValueCollection();
            v.SetStringValue("k", r[0]);
            v.SetIntegerValue("n", r[1]);
            v.SetStringValue("s", r[2]);
            t.addRow(v);
        }
        return t;
    }

    static ValueCollection key(String k) throws Exception {
        ValueCollection v = new ValueCollection();
        v.SetStringValue("k", k);
        return v;
    }

    @Test
    public void indexRowsAndLookThemUp() throws Exception {
        InfoTable t = table();
        t.indexOn("s", true);
        assertEquals(3, t.getRow(2).getValue("n"));
        // The unique lookup returns the table's own row object, not a copy, and returns null for a
        // key that is not indexed.
        assertSame(t.getRow(2), t.getIndex().getUniqueRow("z"));
        assertNull(t.getIndex().getUniqueRow("nope"));
        t.indexOn(new ArrayList<String>(Arrays.asList("k", "n")), true);
        // The composite key joins the two field values as strings: row 1 has k "b" and n 2, which
        // gives "b2".
        assertSame(t.getRow(1), t.getIndex().getUniqueRow("b2"));
        // The three composite keys a1, b2 and a3 are all distinct.
        assertEquals(3, t.getIndex().getKeys().size());
    }

    @Test
    public void duplicateAndMissingKeysAreRejected() throws Exception {
        InfoTable t = table();
        t.indexOn("k", false);
        // This index keeps every row for a key, so "a" maps to both rows 0 and 2.
        assertEquals(2, t.getIndex().getRowsForKey("a").size());
        try {
            t.getIndex().getUniqueRow("a");
            fail();
        } catch (InvalidRequestException e) {
            assertEquals("A Duplicate Key [a] was encountered", e.getMessage());
        }
        try {
            // Indexing on the primary key k fails on the repeated "a".
            t.indexOnPrimaryKey();
            fail();
        } catch (InvalidRequestException e) {
            assertEquals("A Duplicate Key [a] was encountered", e.getMessage());
        }
        try {
            t.indexOn("nope", false);
            fail();
        } catch (InvalidRequestException e) {
            assertEquals("Key field [nope] is not in this table", e.getMessage());
        }
        // Removing n from row 1 makes indexing on n fail, because every row must have a value for
        // the key field.
        t.getRow(1).remove("n");
        try {
            t.indexOn("n", false);
            fail();
        } catch (InvalidRequestException e) {
            assertEquals("Key field [n] had no value", e.getMessage());
        }
    }

    @Test
    public void primaryIndexFindsPositions() throws Exception {
        InfoTable t = table();
        // The primary index picks up the fields flagged isPrimaryKey, which here is only k.
        PrimaryIndex pk = new PrimaryIndex(t);
        assertEquals(1, pk.getFields().size());
        assertEquals(Integer.valueOf(1), pk.findIndex(key("b")));
        // findIndexes returns every position for a key, while findIndex returns -1 for a key that
        // is absent.
        assertEquals(new HashSet<Integer>(Arrays.asList(0, 2)), pk.findIndexes(key("a")));
        assertEquals(Integer.valueOf(-1), pk.findIndex(key("q")));
        // Removal takes both the key and the position. Afterwards "b" is gone, and size counts
        // distinct keys, leaving only "a".
        pk.removeIndex(key("b"), 1);
        assertEquals(Integer.valueOf(-1), pk.findIndex(key("b")));
        assertEquals(1, pk.size());
        // addIndex accepts any position, including 7, which is beyond the three rows.
        pk.addIndex(key("b"), 7);
        assertEquals(Integer.valueOf(7), pk.findIndex(key("b")));
    }

    @Test
    public void compositeIndexKeysOnAllGivenFields() throws Exception {
        InfoTable t = table();
        ArrayList<FieldDefinition> fields = new ArrayList<FieldDefinition>(Arrays.asList(t.getField("k"), t.getField("n")));
        CompositeIndex ci = new CompositeIndex(t, fields);
        ValueCollection probe = key("a");
        probe.SetIntegerValue("n", 3);
        // Only row 2 has both k "a" and n 3; the probe ("a", 2) matches no row and gives -1.
        assertEquals(Integer.valueOf(2), ci.findIndex(probe));
        probe.SetIntegerValue("n", 2);
        assertEquals(Integer.valueOf(-1), ci.findIndex(probe));
        ci.removeIndex(t.getRow(0), 0);
        // Once its only position is removed, key ("a", 1) has no position set at all, and
        // findIndexes returns null rather than an empty set.
        assertNull(ci.findIndexes(t.getRow(0)));
        // Setting the fields again leaves the index empty.
        ci.setFields(fields);
        assertTrue(ci.isEmpty());
    }
}
