/*
 * Tests InfoTable as a list of ValueCollection rows over a list of field definitions. It covers
 * row and field editing, deep and structure-only copies, the row cursor, the return value, mask-
 * and filter-based find, filter and delete, sorting and top-N, the methods that take JSON
 * arguments, and reading the public shape and a single JSON column. Most tests start from the
 * three-row table built by table(), rows b, a, c with n values 2, 1, 3. They check results through
 * names(), which joins the name column in row order.
 */
package com.brilabex.types;

import static org.junit.Assert.*;

import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.data.filters.RangeFilter;
import com.brilabex.types.data.sorters.GenericSorter;
import org.json.JSONObject;
import org.junit.Test;

public class InfoTableTest {

    static InfoTable table() throws Exception {
        InfoTable t = new InfoTable();
        t.addField(new FieldDefinition("name", BaseTypes.STRING));
        t.addField(new FieldDefinition("n", BaseTypes.INTEGER));
        // Rows go in out of order so sorting visibly changes the order and other tests can show
        // that insertion order is kept.
        for (Object[] r : new Object[][] {{"b", 2}, {"a", 1}, {"c", 3}}) {
            ValueCollection v = new ValueCollection();
            v.SetStringValue("name", r[0]);
            v.SetIntegerValue("n", r[1]);
            t.addRow(v);
        }
        return t;
    }

    static String names(InfoTable t) {
        StringBuilder sb = new StringBuilder();
        for (ValueCollection r : t.getRows()) sb.append(r.getStringValue("name"));
        return sb.toString();
    }

    @Test
    public void buildChangeAndRead() throws Exception {
        InfoTable t = table();
        assertEquals(2, t.getFieldCount());
        assertEquals(3, (int) t.getRowCount());
        assertEquals("b", t.getFirstRow().getStringValue("name"));
        assertEquals("c", t.getLastRow().getStringValue("name"));
        // getRow is zero-based, so row 1 is "a" with n = 1; an index past the end gives null
        // instead of throwing.
        assertEquals(1, t.getRow(1).getValue("n"));
        assertNull(t.getRow(7));
        // setRow at an index past the end leaves the names reading "bac".
        t.setRow(9, new ValueCollection());
        assertEquals("bac", names(t));
        t.removeRow(0);
        assertEquals("ac", names(t));
        // Removing a field changes only the shape: the rows keep their n values, as the last line
        // shows.
        t.RemoveField("n");
        assertFalse(t.hasField("n"));
        assertEquals(1, t.getRow(0).getValue("n"));
    }

    @Test
    public void cloneIsDeepAndStructureHasNoRows() throws Exception {
        InfoTable t = table();
        InfoTable c = t.clone();
        // Editing the clone's row and its field's base type leaves the source unchanged, so clone
        // copies both rows and data shape.
        c.getRow(0).SetStringValue("name", "x");
        c.getDataShape().getFieldDefinition("n").setBaseType(BaseTypes.NUMBER);
        assertEquals("b", t.getRow(0).getStringValue("name"));
        assertEquals(BaseTypes.INTEGER, t.getField("n").getBaseType());
        // cloneStructure keeps both fields but no rows.
        assertEquals(0, (int) t.cloneStructure().getRowCount());
        assertEquals(2, t.cloneStructure().getFieldCount());
        // CopyValues(index) gives a table holding only that row; index 5 is past the end and gives
        // an empty table.
        assertEquals("a", names(t.CopyValues(1)));
        assertEquals(0, (int) t.CopyValues(5).getRowCount());
    }

    @Test
    public void cursorMovesOnlyAfterMoveToFirst() throws Exception {
        InfoTable t = table();
        // There is no current row until moveToFirst; then the cursor stands on row 0, nextRow
        // advances, and it returns null once past the last row.
        assertNull(t.currentRow());
        t.moveToFirst();
        assertEquals("b", t.currentRow().getStringValue("name"));
        assertEquals("a", t.nextRow().getStringValue("name"));
        assertEquals("c", t.nextRow().getStringValue("name"));
        assertNull(t.nextRow());
    }

    @Test
    public void returnValueIsFirstValueOfFirstRow() throws Exception {
        InfoTable t = new InfoTable();
        // A table with no rows gives null; after one row is added its 4.5 comes back.
        assertNull(t.getReturnValue());
        t.addField(new FieldDefinition("result", BaseTypes.NUMBER));
        ValueCollection v = new ValueCollection();
        v.SetNumberValue("result", 4.5);
        t.addRow(v);
        assertEquals(4.5, t.getReturnValue());
    }

    @Test
    public void findFilterAndDeleteByMask() throws Exception {
        InfoTable t = table();
        ValueCollection mask = new ValueCollection();
        // A mask matches rows whose values equal every field it sets: n = 1 finds "a" at index 1.
        mask.SetIntegerValue("n", 1);
        assertEquals("a", t.find(mask).getStringValue("name"));
        assertEquals(1, t.findIndex(mask));
        mask.SetStringValue("name", "a");
        assertEquals("a", t.find(mask, new String[] {"name"}).getStringValue("name"));
        // With name "zz" added no row matches both fields, so find gives null and delete removes
        // nothing and returns 0.
        mask.SetStringValue("name", "zz");
        assertNull(t.find(mask));
        assertEquals(0, t.delete(mask));

        ValueCollection two = new ValueCollection();
        two.SetIntegerValue("n", 2);
        // "other" is not a field of the table, yet filter and delete still match on n = 2, so mask
        // fields absent from the shape are ignored.
        two.SetStringValue("other", "ignored");
        InfoTable f = table();
        // filter works in place, keeping only matching rows, while delete removes them and returns
        // how many it removed.
        f.filter(two);
        assertEquals("b", names(f));
        InfoTable d = table();
        assertEquals(1, d.delete(two));
        assertEquals("ac", names(d));
    }

    @Test
    public void filterRowsToNewTablesLeavesSourceAlone() throws Exception {
        InfoTable t = table();
        // GREATERTHAN 1 matches n = 2 and n = 3, rows b and c.
        RangeFilter gt1 = new RangeFilter("n", RangeFilter.GREATERTHAN, 1);
        assertEquals("bc", names(t.filterRowsToNewTable(gt1)));
        // The ToNewTable variants return new tables: filter keeps the matches, delete keeps the
        // rest, and update returns the matches with the update applied, dropping "extra" because
        // it is not in the shape; the source still reads "bac" afterwards.
        assertEquals("a", names(t.deleteRowsToNewTable(gt1)));
        ValueCollection upd = new ValueCollection();
        upd.SetStringValue("name", "z");
        upd.SetStringValue("extra", "q");
        InfoTable u = t.updateRowsToNewTable(gt1, upd);
        assertEquals("zz", names(u));
        assertFalse(u.getRow(0).has("extra"));
        assertEquals("bac", names(t));
        assertEquals("b", t.find(new RangeFilter("n", RangeFilter.EQUALS, 2)).getStringValue("name"));
        // The in-place delete with the same filter removes two rows and returns 2.
        assertEquals(2, t.delete(gt1));
        assertEquals("a", names(t));
    }

    @Test
    public void sortAndTopN() throws Exception {
        InfoTable t = table();
        // Sorting n descending gives c, b, a in a new table and leaves t as it was.
        InfoTable s = t.sortRowsToNewTable(new GenericSorter("n", false));
        assertEquals("cba", names(s));
        assertEquals("bac", names(t));
        // quickSort and Sort reorder in place; Sort takes a JSON object with the field name and
        // ascending flag.
        t.quickSort("name");
        assertEquals("abc", names(t));
        t.Sort(new JSONObject("{\"name\":\"n\",\"ascending\":false}"));
        assertEquals("cba", names(t));
        // topNToNewTable keeps the first rows in current order; asking for more rows than exist
        // returns all three, and topN(9) likewise leaves three rows without failing.
        assertEquals("cb", names(t.topNToNewTable(2)));
        assertEquals(3, (int) t.topNToNewTable(9).getRowCount());
        t.topN(9);
        assertEquals(3, (int) t.getRowCount());
        t.topN(1);
        assertEquals("c", names(t));
    }

    @Test
    public void scriptingJsonMethods() throws Exception {
        InfoTable t = new InfoTable();
        // Fields and rows are given as JSON; the error cases below show row values are converted
        // to the fields' types.
        t.AddField(new JSONObject("{\"name\":\"n\",\"baseType\":\"INTEGER\"}"));
        t.AddField(new JSONObject("{\"name\":\"s\",\"baseType\":\"STRING\"}"));
        t.AddRow(new JSONObject("{\"n\":5,\"s\":\"five\"}"));
        t.AddRow(new JSONObject("{\"n\":6,\"s\":\"six\"}"));
        assertEquals("six", t.Find(new JSONObject("{\"n\":6}")).getStringValue("s"));
        assertEquals(1, t.FilterToNewTable(new JSONObject("{\"n\":5}")).getRowCount().intValue());
        // Delete and RowCount return doubles, hence the delta of 0.
        assertEquals(1.0, t.Delete(new JSONObject("{\"n\":5}")), 0);
        assertEquals(1.0, t.RowCount(), 0);
        try {
            // A value that cannot become an INTEGER makes AddRow throw a message starting "Unable
            // To Convert To Value Collection"; an unknown baseType name makes AddField throw one
            // starting "Unable To Convert To Field Definition".
            t.AddRow(new JSONObject("{\"n\":\"notanumber\"}"));
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().startsWith("Unable To Convert To Value Collection"));
        }
        try {
            t.AddField(new JSONObject("{\"name\":\"x\",\"baseType\":\"NOPE\"}"));
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().startsWith("Unable To Convert To Field Definition"));
        }
    }

    @Test
    public void publicShapeAndSingleColumnJson() throws Exception {
        InfoTable t = table();
        // Setting isPrivate on n drops it from getPublicDataShape while name stays.
        t.getField("n").getAspects().setBooleanAspect("isPrivate", true);
        assertFalse(t.getPublicDataShape().hasField("n"));
        assertTrue(t.getPublicDataShape().hasField("name"));
        // getJSON is null for a table that is not a JSON column; a table whose only field is JSON
        // reports isJSON, yet getJSON stays null until a row exists and then returns that row's
        // object.
        assertNull(t.getJSON());
        InfoTable j = new InfoTable();
        j.addField(new FieldDefinition("json", BaseTypes.JSON));
        assertTrue(j.isJSON());
        assertNull(j.getJSON());
        ValueCollection v = new ValueCollection();
        v.SetJSONValue("json", "{\"k\":1}");
        j.addRow(v);
        assertEquals(1, j.getJSON().getInt("k"));
    }
}
