/*
 * Tests the table projections. These are grouping aggregates, distinct rows, the four join kinds,
 * pivoting name/value rows into columns, resampling a time series by interval or row count, and
 * merging several series on a shared timestamp. A helper builds each input table from "name:TYPE"
 * column specs, and a null cell leaves the field out of that row, so the tests can check how each
 * projection treats missing values.
 */
package com.brilabex.types.data.projections;

import static org.junit.Assert.*;

import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.DatetimePrimitive;
import com.brilabex.types.primitives.NumberPrimitive;
import java.util.ArrayList;
import java.util.Arrays;
import org.joda.time.DateTime;
import org.junit.Test;

public class ProjectionTest {

    /** Builds a table from "name:TYPE" column specs and rows of raw values (null = absent). */
    static InfoTable table(String cols, Object[]... rows) throws Exception {
        InfoTable t = new InfoTable();
        String[] spec = cols.split(",");
        // The type name after the colon must match a BaseTypes constant name exactly.
        for (String c : spec) t.addField(new FieldDefinition(c.split(":")[0], BaseTypes.valueOf(c.split(":")[1])));
        for (Object[] r : rows) {
            ValueCollection v = new ValueCollection();
            for (int i = 0; i < r.length; i++)
                if (r[i] != null) v.SetValue(spec[i].split(":")[0], r[i], BaseTypes.valueOf(spec[i].split(":")[1]));
            t.addRow(v);
        }
        return t;
    }

    static Object[] row(Object... v) {
        return v;
    }

    @Test
    public void aggregateGroupsAndComputes() throws Exception {
        InfoTable t = table("g:STRING,v:NUMBER", row("x", 2.0), row("y", 1.0), row("x", 4.0), row("x", null), row("x", 9.0));
        // Fields and functions are paired by position, and each result column is named
        // FUNCTION_field, such as SUM_v.
        InfoTable r = Aggregator.aggregate(t, "v,v,v,v,v", "COUNT,SUM,MAX,MIN,AVERAGE", "g");
        assertEquals(2, (int) r.getRowCount());
        ValueCollection x = r.getRow(0);
        assertEquals("x", x.getStringValue("g"));
        // Group "x" has four rows, but one has no v, so COUNT is 3. SUM is 2+4+9=15, and AVERAGE
        // is 15/3=5, so the missing value is left out of the divisor as well.
        assertEquals(3.0, x.getValue("COUNT_v"));
        assertEquals(15.0, x.getValue("SUM_v"));
        assertEquals(9.0, x.getValue("MAX_v"));
        assertEquals(2.0, x.getValue("MIN_v"));
        assertEquals(5.0, x.getValue("AVERAGE_v"));
        assertEquals(1.0, r.getRow(1).getValue("AVERAGE_v"));
        // The COUNT column is typed NUMBER even though it counts rows.
        assertEquals(BaseTypes.NUMBER, r.getField("COUNT_v").getBaseType());
        assertTrue(r.hasField("SUM_v"));
    }

    @Test
    public void distinctKeepsFirstSeenOrder() throws Exception {
        InfoTable t = table("g:STRING,h:INTEGER", row("b", 1), row("a", 1), row("b", 1), row("b", 2));
        // The unknown field "missing" is dropped, leaving only g. The values b, a, b, b collapse
        // to two rows in first-seen order, with b first.
        InfoTable d = Distinct.distinct(t, "g,missing");
        assertEquals(1, d.getFieldCount());
        assertEquals(2, (int) d.getRowCount());
        assertEquals("b", d.getRow(0).getStringValue("g"));
        // A semicolon-separated field list is also accepted. The (g, h) pairs b1, a1, b1 and b2
        // give three distinct rows.
        assertEquals(3, (int) Distinct.distinct(t, "g;h").getRowCount());
    }

    @Test
    public void intersectJoins() throws Exception {
        InfoTable a = table("id:INTEGER,a:STRING", row(1, "a1"), row(2, "a2"));
        InfoTable b = table("key:INTEGER,b:STRING,a:STRING", row(2, "b2", "clash"), row(3, "b3", "x"), row(2, "b2b", "y"));
        // id 2 matches both rows of b with key 2, which gives two rows. The four fields are id, a,
        // key and b, because b's own "a" clashes with a's and a's value "a2" is kept.
        InfoTable inner = Intersect.intersect(a, b, "*", "*", "id", "key", "Inner");
        assertEquals(4, inner.getFieldCount());
        assertEquals(2, (int) inner.getRowCount());
        assertEquals("a2", inner.getRow(0).getStringValue("a"));
        assertEquals("b2", inner.getRow(0).getStringValue("b"));
        assertEquals("b2b", inner.getRow(1).getStringValue("b"));
        // The join type is matched without regard to case. The left join also keeps id 1, which
        // has no match, as the first row with no b, for 1 + 2 = 3 rows.
        InfoTable left = Intersect.intersect(a, b, "*", "b", "id", "key", "left");
        assertEquals(3, (int) left.getRowCount());
        assertEquals("a1", left.getRow(0).getStringValue("a"));
        assertFalse(left.getRow(0).has("b"));
        // The right join adds b's unmatched key 3 as the last row, which has no a value.
        InfoTable right = Intersect.intersect(a, b, "a", "key,b", "id", "key", "Right");
        assertEquals(3, (int) right.getRowCount());
        assertEquals("b3", right.getRow(2).getStringValue("b"));
        assertFalse(right.getRow(2).has("a"));
        // The full join gives 1 unmatched left row + 2 matches + 1 unmatched right row = 4.
        assertEquals(4, (int) Intersect.intersect(a, b, "*", "*", "id", "key", "FULL").getRowCount());
        // With two second-table key fields against one first-table key, no rows result.
        assertEquals(0, (int) Intersect.intersect(a, b, "*", "*", "id", "key,b", "Full").getRowCount());
    }

    @Test
    public void pivotTurnsNamesIntoColumns() throws Exception {
        InfoTable t = table("ts:DATETIME,name:STRING,value:NUMBER",
                row(2000L, "p", 3.0), row(1000L, "p", 1.0), row(1000L, "q", 2.0));
        // The distinct names p and q become NUMBER columns next to a column named "timestamp",
        // which gives three fields.
        InfoTable p = Pivot.pivot(t, "ts", "name", "value");
        assertEquals(3, p.getFieldCount());
        assertEquals(BaseTypes.NUMBER, p.getField("q").getBaseType());
        // Rows are grouped by timestamp in ascending order, so 1000 comes first even though it is
        // the second input row.
        assertEquals(2, (int) p.getRowCount());
        assertEquals(1000L, ((DatetimePrimitive) p.getRow(0).getPrimitive("timestamp")).getValue().getMillis());
        assertEquals(2.0, p.getRow(0).getValue("q"));
        assertEquals(3.0, p.getRow(1).getValue("p"));
        // At 2000 only p has a value, so that row has no q.
        assertFalse(p.getRow(1).has("q"));
        try {
            Pivot.pivot(t, "ts", "nope", "value");
            fail();
        } catch (Exception e) {
            assertEquals("Invalid Name Column In Pivot : [nope]", e.getMessage());
        }
        // A table with no rows yields a pivot with no columns at all.
        assertEquals(0, Pivot.pivot(t.cloneStructure(), "ts", "name", "value").getFieldCount());
    }

    @Test
    public void interpolateByInterval() throws Exception {
        InfoTable t = table("ts:DATETIME,v:NUMBER", row(0L, 2.0), row(100L, 4.0), row(1000L, 9.0), row(1500L, null));
        // The 1000 ms buckets from 0 to 2000 are [0,1000), which holds 2 and 4 and averages 3, and
        // the bucket starting at 1000, which holds only 9 because the 1500 row has no v. Each
        // bucket is stamped with its start time.
        InfoTable avg = Interpolator.interpolate(t, "ts", "v", "INTERVAL", 1000.0, "AVG", new DateTime(0L), new DateTime(2000L), false);
        assertEquals(2, (int) avg.getRowCount());
        assertEquals(3.0, avg.getRow(0).getValue("v"));
        assertEquals(1000L, avg.getRow(1).getSerializedValue("ts"));
        assertEquals(9.0, avg.getRow(1).getValue("v"));
        // Function names are matched without regard to case, so "max" gives 4 for the first
        // bucket.
        InfoTable max = Interpolator.interpolate(t, "ts", "v", "INTERVAL", 1000.0, "max", new DateTime(0L), new DateTime(2000L), false);
        assertEquals(4.0, max.getRow(0).getValue("v"));
        // With null bounds, only one row results, whose MIN is 2.
        InfoTable min = Interpolator.interpolate(t, "ts", "v", "interval", 1000.0, "MIN", null, null, false);
        assertEquals(1, (int) min.getRowCount());
        assertEquals(2.0, min.getRow(0).getValue("v"));
        // An unrecognized function name gives 4.0 for the first bucket, the later of its two
        // values.
        InfoTable last = Interpolator.interpolate(t, "ts", "v", "INTERVAL", 1000.0, "whatever", new DateTime(0L), new DateTime(2000L), false);
        assertEquals(4.0, last.getRow(0).getValue("v"));
        // A range that holds no samples yields no rows.
        assertEquals(0, (int) Interpolator.interpolate(t, "ts", "v", "INTERVAL", 1000.0, "AVG", new DateTime(5000L), new DateTime(7000L), false).getRowCount());

        InfoTable w = table("ts:DATETIME,v:NUMBER", row(200L, 10.0), row(600L, 20.0));
        InfoTable tavg = Interpolator.interpolate(w, "ts", "v", "INTERVAL", 1000.0, "TAVG", new DateTime(0L), new DateTime(1000L), false);
        // The TAVG result for the bucket [0,1000) is 15 for samples 10 at 200 and 20 at 600.
        assertEquals(15.0, tavg.getRow(0).getValue("v"));
        try {
            // The timestamp column is validated before any of the null arguments cause a failure.
            Interpolator.interpolate(w, "nope", "v", null, null, null, null, null, false);
            fail();
        } catch (Exception e) {
            assertEquals("Invalid Timestamp Column In Interpolator : [nope]", e.getMessage());
        }
    }

    @Test
    public void interpolateSmoothDrawsLines() throws Exception {
        InfoTable t = table("ts:DATETIME,v:NUMBER", row(10L, 1.0), row(50L, 5.0));
        // The 20 ms steps over [0,100) give rows at 0, 20, 40, 60 and 80. Row 0 falls before the
        // first sample and has no value. Row 1 at 20 lies on the line from (10,1) to (50,5): 1 +
        // (20-10)*(5-1)/(50-10) = 2. Row 4 at 80 is past the last sample and reads 5.
        InfoTable s = Interpolator.interpolate(t, "ts", "v", "INTERVAL", 20.0, "SMOOTH", new DateTime(0L), new DateTime(100L), false);
        assertEquals(5, (int) s.getRowCount());
        assertFalse(s.getRow(0).has("v"));
        assertEquals(40L, s.getRow(2).getSerializedValue("ts"));
        assertEquals(2.0, s.getRow(1).getValue("v"));
        assertEquals(5.0, s.getRow(4).getValue("v"));
        InfoTable rc = Interpolator.interpolate(t, "ts", "v", "ROWCOUNT", 5.0, "SMOOTH", new DateTime(0L), new DateTime(100L), false);
        // Row count mode with 5 over the same range gives the second row the same value, 2.0.
        assertEquals(2.0, rc.getRow(1).getValue("v"));
        InfoTable one = table("ts:DATETIME,v:NUMBER", row(10L, 1.0));
        // A single sample with null bounds still produces the five requested rows.
        assertEquals(5, (int) Interpolator.interpolate(one, "ts", "v", "ROWCOUNT", 5.0, "SMOOTH", null, null, false).getRowCount());
    }

    @Test
    public void combineMergesSeriesByTimestamp() throws Exception {
        InfoTable a = table("timestamp:DATETIME,value:NUMBER", row(1000L, 1.0), row(3000L, 3.0));
        InfoTable b = table("timestamp:DATETIME,value:INTEGER", row(2000L, 20));
        // Each table's value column is renamed to its paired name, giving the fields timestamp, a
        // and b, and b keeps its INTEGER type.
        InfoTable c = Combiner.combine(new ArrayList<String>(Arrays.asList("a", "b")), new ArrayList<InfoTable>(Arrays.asList(a, b)));
        assertEquals(3, c.getFieldCount());
        assertEquals(BaseTypes.INTEGER, c.getField("b").getBaseType());
        assertEquals(3, (int) c.getRowCount());
        // Rows follow the merged timestamps 1000, 2000 and 3000, and the last value of each series
        // carries forward. Row 0 has no b yet, row 1 at 2000 has a = 1.0 from 1000, and row 2
        // still has b = 20.
        assertFalse(c.getRow(0).has("b"));
        assertEquals(1.0, c.getRow(1).getValue("a"));
        assertEquals(20, c.getRow(1).getValue("b"));
        assertEquals(3.0, c.getRow(2).getValue("a"));
        assertEquals(20, c.getRow(2).getValue("b"));
        try {
            // The names and tables must have the same count: one name for two tables fails.
            Combiner.combine(new ArrayList<String>(Arrays.asList("a")), new ArrayList<InfoTable>(Arrays.asList(a, b)));
            fail();
        } catch (Exception e) {
            assertEquals("Datasets and Names Do Not Match", e.getMessage());
        }
    }
}
