/*
 * Exercises getDifferences on value collections, info tables, field definitions, tag collections
 * and value collection lists, and converts a difference collection to JSON and to an InfoTable.
 * kinds flattens a result into a sorted, comma-joined "TYPE:name" string, so the order in which
 * differences are produced does not matter.
 */
package com.brilabex.diff;

import static org.junit.Assert.*;

import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.TagCollection;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.collections.ValueCollectionList;
import java.util.ArrayList;
import java.util.Collections;
import org.json.JSONObject;
import org.junit.Test;

public class DiffTest {

    static String kinds(DifferenceCollection d) {
        ArrayList<String> s = new ArrayList<String>();
        // Sorting puts, for example, "ADD:added" before "CHANGE:changed" and "REMOVE:gone",
        // whatever the output order.
        for (Difference x : d) s.add(x.getDiffType() + ":" + x.getDiffObject().getName());
        Collections.sort(s);
        return String.join(",", s);
    }

    static ValueCollection row(Object... kv) throws Exception {
        ValueCollection v = new ValueCollection();
        // Every value is set through SetStringValue from alternating name and value arguments.
        for (int i = 0; i < kv.length; i += 2) v.SetStringValue((String) kv[i], kv[i + 1]);
        return v;
    }

    @Test
    public void valueCollectionDifferences() throws Exception {
        ValueCollection mine = row("same", "1", "changed", "a", "gone", "x");
        // A null on one side and a value on the other counts as CHANGE, not ADD.
        mine.put("nullMine", null);
        ValueCollection other = row("same", "1", "changed", "b", "nullMine", "n", "added", "y");
        DifferenceCollection d = mine.getDifferences(other);
        assertEquals("ValueCollection", d.getName());
        // same is equal on both sides and yields nothing. gone exists only in mine (REMOVE) and
        // added only in other (ADD).
        assertEquals("ADD:added,CHANGE:changed,CHANGE:nullMine,REMOVE:gone", kinds(d));
        for (Difference x : d)
            if (x.getDiffObject().getName().equals("changed")) {
                assertEquals("a", ((ChangeDifference) x.getDiffObject()).getMine());
                assertEquals("b", ((ChangeDifference) x.getDiffObject()).getOther());
            }
        // Comparing against an empty TagCollection gives an empty result, not a REMOVE for every
        // key.
        assertEquals(0, mine.getDifferences(new TagCollection()).size());
    }

    @Test
    public void tableFieldAndTagDifferences() throws Exception {
        InfoTable a = new InfoTable();
        a.addField(new FieldDefinition("f", BaseTypes.STRING));
        a.addField(new FieldDefinition("g", BaseTypes.STRING));
        a.addRow(row("f", "1"));
        // Changing f's type, dropping g from the shape and adding a row on b must produce ADD:f,
        // CHANGE:f and REMOVE:g; the CHANGE shows that a's field was not altered through the
        // clone.
        InfoTable b = a.clone();
        b.getField("f").setBaseType(BaseTypes.NUMBER);
        b.getDataShape().getFields().remove("g");
        b.addRow(row("f", "2"));
        DifferenceCollection d = a.getDifferences(b);
        assertEquals("ADD:f,CHANGE:f,REMOVE:g", kinds(d));

        FieldDefinition f1 = new FieldDefinition("f", "d1", BaseTypes.STRING);
        FieldDefinition f2 = new FieldDefinition("f", "d2", BaseTypes.INTEGER);
        f2.setOrdinal(3);
        f2.getAspects().setBooleanAspect("isPrimaryKey", true);
        // Description, base type, ordinal and aspects each give one CHANGE; the equal names give
        // none.
        assertEquals("CHANGE:aspects,CHANGE:baseType,CHANGE:description,CHANGE:ordinal", kinds(f1.getDifferences(f2)));

        TagCollection t1 = TagCollection.fromString("a:b;c:d");
        TagCollection t2 = TagCollection.fromString("A:B;e:f");
        // Comparison ignores letter case, so a:b and A:B match, leaving c only in t1 and e only in
        // t2.
        assertEquals("ADD:e,REMOVE:c", kinds(t1.getDifferences(t2)));

        ValueCollectionList l1 = new ValueCollectionList();
        l1.add(row("k", "1"));
        ValueCollectionList l2 = new ValueCollectionList();
        l2.add(row("k", "1"));
        l2.add(row("k", "2"));
        // The extra row in l2 shows up as ADD named k; swapping the arguments turns it into
        // REMOVE.
        assertEquals("ADD:k", kinds(l1.getDifferences(l2)));
        assertEquals("REMOVE:k", kinds(l2.getDifferences(l1)));
    }

    @Test
    public void differencesAsTableAndJson() throws Exception {
        FieldDefinition f1 = new FieldDefinition("f", "d1", BaseTypes.STRING);
        FieldDefinition f2 = new FieldDefinition("f", "d2", BaseTypes.STRING);
        DifferenceCollection d = f1.getDifferences(f2);
        // Only the description differs, so index 0 is the single difference.
        JSONObject json = d.get(0).toJSON();
        assertEquals("CHANGE", json.getString("diffType"));
        assertEquals("FieldDefinition", json.getString("diffObjectType"));
        assertEquals("description", json.getString("name"));
        InfoTable table = d.toInfoTable();
        assertEquals(1, (int) table.getRowCount());
        assertEquals("CHANGE", table.getRow(0).getStringValue("diffType"));
        DifferenceCollection nested = new DifferenceCollection();
        nested.setName("outer");
        nested.add(d.get(0));
        // A Difference can wrap a whole DifferenceCollection. Its value collection holds the
        // nested collection as an InfoTable with one row.
        Difference wrap = new Difference(Difference.DiffType.CHANGE, "X", nested);
        assertEquals(1, (int) ((InfoTable) wrap.toValueCollection().getValue("difference")).getRowCount());
    }
}
