/*
 * Tests query processing over a four-row table. It covers a Query parsing its sorts and filters
 * against a data shape, processQuery returning either a new table or the same one, the range, set
 * and tag filters with their rules for case and missing values, sort parsing and multi-key
 * sorting, and the JSON-driven query, delete and update helpers. In the fixture, row "d" has no n
 * and an empty tag string, which drives most of the missing-value checks.
 */
package com.brilabex.types.data.queries;

import static org.junit.Assert.*;

import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.TagCollection;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.data.filters.RangeFilter;
import com.brilabex.types.data.filters.SetFilter;
import com.brilabex.types.data.filters.TagFilter;
import com.brilabex.types.data.projections.DeleteQuery;
import com.brilabex.types.data.projections.GenericQuery;
import com.brilabex.types.data.projections.UpdateQuery;
import com.brilabex.types.data.sorters.GenericSorter;
import com.brilabex.types.data.sorters.SortCollection;
import com.brilabex.types.data.sorters.SortParser;
import java.util.ArrayList;
import java.util.Arrays;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class QueryTest {

    /** Rows: name, n, tags; "d" has no n. */
    static InfoTable table() throws Exception {
        InfoTable t = new InfoTable();
        t.addField(new FieldDefinition("name", BaseTypes.STRING));
        t.addField(new FieldDefinition("n", BaseTypes.INTEGER));
        t.addField(new FieldDefinition("tags", BaseTypes.TAGS));
        Object[][] rows = {{"b", 2, "Color:Red"}, {"A", 1, "Color:Blue;Size:L"}, {"c", 3, "Size:S"}, {"d", null, ""}};
        for (Object[] r : rows) {
            ValueCollection v = new ValueCollection();
            v.SetStringValue("name", r[0]);
            if (r[1] != null) v.SetIntegerValue("n", r[1]);
            v.SetTagsValue("tags", r[2]);
            t.addRow(v);
        }
        return t;
    }

    /**
     * Joins the name of each row so that a single string checks both which rows remain and their
     * order.
     */
    static String names(InfoTable t) {
        StringBuilder sb = new StringBuilder();
        for (ValueCollection r : t.getRows()) sb.append(r.getStringValue("name"));
        return sb.toString();
    }

    static InfoTable filtered(com.brilabex.types.data.filters.IFilter f) throws Exception {
        // Filters a freshly built table, so no filtered call sees changes made by an earlier one.
        return table().filterRowsToNewTable(f);
    }

    @Test
    public void queryFiltersThenSorts() throws Exception {
        Query q = new Query(new JSONObject("{\"sorts\":[{\"fieldName\":\"n\",\"isAscending\":false}]}"));
        InfoTable t = table();
        q.parseQuery(t);
        q.setFilters(new RangeFilter("n", RangeFilter.GREATERTHANOREQUALS, 2));
        // Parsing the JSON-built query again drops the filter that was set by hand, so the filter
        // has to be set again before use. q2, built empty, keeps the filters given to it before
        // its parse.
        q.parseQuery(t.getDataShape());
        assertNull(q.getFilters());
        q.setFilters(new RangeFilter("n", RangeFilter.GREATERTHANOREQUALS, 2));
        Query q2 = new Query();
        q2.setFilters(q.getFilters());
        q2.setSorters(q.getSorters());
        q2.parseQuery(t.getDataShape());
        // n >= 2 keeps b (2) and c (3), and sorting by n descending gives "cb". The source table
        // keeps its original order.
        assertEquals("cb", names(q2.processQuery(t)));
        assertEquals("bAcd", names(t));
        Query sortOnly = new Query();
        sortOnly.setSorters(q.getSorters());
        // Sorting alone still returns a new table, and the row "d", which has no n, comes last in
        // descending order.
        InfoTable sorted = sortOnly.processQuery(t);
        assertNotSame(t, sorted);
        assertEquals("cbAd", names(sorted));
        // An empty query, and each helper given null JSON, returns the very same table instance.
        assertSame(t, new Query().processQuery(t));
        assertSame(t, GenericQuery.query(t, null));
        assertSame(t, DeleteQuery.delete(t, null));
        assertSame(t, UpdateQuery.update(t, null, new ValueCollection()));
    }

    @Test
    public void rangeFilterModes() throws Exception {
        // Mode names are matched without regard to case, and any unrecognized name maps to EQUALS.
        assertEquals(RangeFilter.GREATERTHAN, RangeFilter.getMode("gt"));
        assertEquals(RangeFilter.GREATERTHANOREQUALS, RangeFilter.getMode("GE"));
        assertEquals(RangeFilter.LESSTHAN, RangeFilter.getMode("lt"));
        assertEquals(RangeFilter.LESSTHANOREQUALS, RangeFilter.getMode("le"));
        assertEquals(RangeFilter.NOTEQUALS, RangeFilter.getMode("ne"));
        assertEquals(RangeFilter.EQUALS, RangeFilter.getMode("whatever"));
        assertEquals("A", names(filtered(new RangeFilter("n", RangeFilter.LESSTHAN, 2))));
        assertEquals("bA", names(filtered(new RangeFilter("n", RangeFilter.LESSTHANOREQUALS, 2))));
        assertEquals("c", names(filtered(new RangeFilter("n", RangeFilter.GREATERTHAN, 2))));
        // a missing value never matches, not even NOTEQUALS
        assertEquals("Ac", names(filtered(new RangeFilter("n", RangeFilter.NOTEQUALS, 2))));
        // An unknown field matches no row, and so does an unknown mode number such as 99.
        assertEquals("", names(filtered(new RangeFilter("missing", RangeFilter.EQUALS, 2))));
        assertEquals("", names(filtered(new RangeFilter("n", 99, 2))));
        // string equality ignores case
        assertEquals("A", names(filtered(new RangeFilter("name", RangeFilter.EQUALS, "a"))));
    }

    @Test
    public void setFilterInclusiveAndExclusive() throws Exception {
        ArrayList<Object> items = new ArrayList<Object>(Arrays.asList(1, 3));
        // The set {1, 3} keeps A and c when inclusive. The exclusive form keeps only b, because d
        // has no n and is excluded either way.
        assertEquals("Ac", names(filtered(new SetFilter("n", items, true))));
        assertEquals("b", names(filtered(new SetFilter("n", items, false))));
        // A missing field matches nothing, even in exclusive mode.
        assertEquals("", names(filtered(new SetFilter("nope", items, false))));
    }

    @Test
    public void tagFilterMatchesSubsetsAndWildcards() throws Exception {
        // The value "*" matches any value of the Color tag, and tag names are compared without
        // regard to case, so b and A match.
        assertEquals("bA", names(filtered(new TagFilter("tags", TagCollection.fromString("color:*"), true))));
        // Tag values are compared without regard to case too: "l" matches A's "Size:L".
        assertEquals("A", names(filtered(new TagFilter("tags", TagCollection.fromString("Size:l"), true))));
        // The exclusive form keeps every row that lacks Size:L, including d with its empty tags.
        assertEquals("bcd", names(filtered(new TagFilter("tags", TagCollection.fromString("Size:L"), false))));
        // only TAGS fields are valid
        assertEquals("", names(filtered(new TagFilter("name", TagCollection.fromString("Size:L"), false))));
        TagFilter f = new TagFilter("tags", new TagCollection(), true);
        f.setFilterExpression("Color:Red");
        assertEquals("Color:Red", f.getFilterExpression());
        // An expression with no colon leaves the filter with an empty expression.
        f.setFilterExpression("no-colon");
        assertEquals("", f.getFilterExpression());
    }

    @Test
    public void sortParserAndSorters() throws Exception {
        assertNull(SortParser.ParseSorts(null, null));
        try {
            // A sort entry with no fieldName raises a JSONException.
            SortParser.ParseSorts(new JSONArray("[{\"isAscending\":true}]"), null);
            fail();
        } catch (JSONException expected) {
        }
        InfoTable t = table();
        // A case-insensitive name sort puts "A" before "b".
        SortCollection s = SortParser.ParseSorts(new JSONArray("[{\"fieldName\":\"name\",\"isCaseSensitive\":false}]"), null);
        t.sortRows(s);
        assertEquals("Abcd", names(t));
        // missing values sort first ascending and last descending; ties go to the next sorter
        t.sortRows(new GenericSorter("n", true));
        assertEquals("dAbc", names(t));
        t.sortRows(new GenericSorter("n", false));
        assertEquals("cbAd", names(t));
        ValueCollection extra = new ValueCollection();
        extra.SetStringValue("name", "a2");
        extra.SetIntegerValue("n", 2);
        t.addRow(extra);
        SortCollection two = new SortCollection();
        two.addSort(new GenericSorter("n", true));
        two.addSort(new GenericSorter("name", false));
        // n ascending puts d (no n) first and then A (1). b and a2 tie at 2 and fall to the
        // name-descending sorter, which puts b before a2, and c (3) comes last.
        t.sortRows(two);
        assertEquals("dAba2c", names(t));
        // an unknown field leaves the order as it is
        t.sortRows(new GenericSorter("nope", true));
        assertEquals("dAba2c", names(t));
    }

    @Test
    public void parsedJsonFiltersDriveQueryDeleteAndUpdate() throws Exception {
        // The nested filters all apply: n >= 2, where the string "2" is accepted, keeps b and c,
        // and NOTIN "C" removes c without regard to case, leaving "b".
        JSONObject q = new JSONObject("{\"filters\":{\"filters\":[{\"type\":\"ge\",\"fieldName\":\"n\",\"value\":\"2\"},"
                + "{\"type\":\"NOTIN\",\"fieldName\":\"name\",\"values\":[\"C\"]}]},\"sorts\":[{\"fieldName\":\"name\"}]}");
        assertEquals("b", names(GenericQuery.query(table(), q)));
        // The IN list mixes the number 1 and the string "3", and both match, so A and c are
        // deleted, leaving b and d.
        JSONObject in = new JSONObject("{\"filters\":{\"type\":\"IN\",\"fieldName\":\"n\",\"values\":[1,\"3\"]}}");
        assertEquals("bd", names(DeleteQuery.delete(table(), in)));
        ValueCollection upd = new ValueCollection();
        upd.SetStringValue("name", "z");
        JSONObject tagged = new JSONObject("{\"filters\":{\"type\":\"TAGGED\",\"fieldName\":\"tags\",\"tags\":\"size:*\"}}");
        // size:* matches A and c. The update sets their name to z, and the result holds only those
        // two rows.
        assertEquals("zz", names(UpdateQuery.update(table(), tagged, upd)));
        try {
            // An unrecognized filter type fails with its name in the message.
            GenericQuery.query(table(), new JSONObject("{\"filters\":{\"type\":\"XX\"}}"));
            fail();
        } catch (Exception e) {
            assertEquals("Unknown filter type [XX]", e.getMessage());
        }
    }
}
