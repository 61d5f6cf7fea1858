/*
 * Exercises the static helpers on BaseTypes: converting plain Java values, JSON, XML documents and
 * other primitives into typed primitives, and the rules by which isTrue judges a primitive. It
 * also covers the lookup tables behind defaults, byte codes, friendly names, JDBC types, SQL type
 * names and type compatibility. assertConversionFails pins the exact message of a failed
 * conversion, so every failure case depends on that wording.
 */
package com.brilabex.types;

import static org.junit.Assert.*;

import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.types.primitives.*;
import java.math.BigDecimal;
import java.sql.Types;
import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.Test;

public class BaseTypesTest {

    /**
     * Builds the expected message from the input's runtime class and the target's enum name, e.g.
     * "1e400" to NUMBER expects "Unable To Convert From java.lang.String to NUMBER". fail throws
     * AssertionError, which is not an Exception, so a conversion that wrongly succeeds is not
     * swallowed by the catch.
     */
    static void assertConversionFails(Object data, BaseTypes type) {
        try {
            BaseTypes.ConvertToPrimitive(data, type);
            fail("converted " + data + " to " + type);
        } catch (Exception e) {
            assertEquals("Unable To Convert From " + data.getClass().getName() + " to " + type.name(), e.getMessage());
        }
    }

    @Test
    public void convertBetweenBaseTypes() throws Exception {
        // The fraction of "12.9" is dropped rather than rounded or rejected, giving 12.
        assertEquals(12, BaseTypes.ConvertToPrimitive("12.9", BaseTypes.INTEGER).getValue());
        // true converts to the number 1.0.
        assertEquals(1.0, BaseTypes.ConvertToPrimitive(true, BaseTypes.NUMBER).getValue());
        assertEquals(42L, BaseTypes.ConvertToPrimitive(new StringPrimitive("42"), BaseTypes.LONG).getValue());
        assertEquals("7", BaseTypes.ConvertToPrimitive(new VariantPrimitive(new IntegerPrimitive(7)), BaseTypes.STRING).getValue());
        // String-to-boolean conversion does not fail: "2" gives true and "abc" gives false.
        assertEquals(true, BaseTypes.ConvertToPrimitive("2", BaseTypes.BOOLEAN).getValue());
        assertEquals(false, BaseTypes.ConvertToPrimitive("abc", BaseTypes.BOOLEAN).getValue());
        // A string of digits is read as epoch milliseconds, while the next line shows ISO-8601
        // text is parsed too: one day after the epoch is 86400000 ms.
        assertEquals(1500L, ((DateTime) BaseTypes.ConvertToObject("1500", BaseTypes.DATETIME)).getMillis());
        assertEquals(86400000L, ((DateTime) BaseTypes.ConvertToObject("1970-01-02T00:00:00.000Z", BaseTypes.DATETIME)).getMillis());
        assertEquals(3, BaseTypes.ConvertToObject("3", BaseTypes.INTEGER));
        // THINGNAME values are held in StringPrimitive and QUERY values in JSONPrimitive.
        assertEquals(StringPrimitive.class, BaseTypes.ConvertToPrimitive(5, BaseTypes.THINGNAME).getClass());
        assertEquals(JSONPrimitive.class, BaseTypes.ConvertToPrimitive("{}", BaseTypes.QUERY).getClass());
        // null input gives null rather than a default; an empty string gives null for DATETIME but
        // an empty JSON object for JSON, which is why "{}" is stripped and the remaining length
        // checked.
        assertNull(BaseTypes.ConvertToPrimitive(null, BaseTypes.STRING));
        assertNull(BaseTypes.ConvertToPrimitive("", BaseTypes.DATETIME));
        assertEquals(0, BaseTypes.ConvertToPrimitive("", BaseTypes.JSON).getStringValue().replace("{}", "").length());
        IPrimitiveType same = new NumberPrimitive(2.0);
        // A primitive already of the target type is returned as the same instance.
        assertSame(same, BaseTypes.ConvertToPrimitive(same, BaseTypes.NUMBER));
        // A JSONObject holding baseType and value is unpacked into a VariantPrimitive wrapping the
        // integer 7.
        IPrimitiveType v = BaseTypes.ConvertToPrimitive(new JSONObject("{\"baseType\":\"INTEGER\",\"value\":7}"), BaseTypes.VARIANT);
        assertEquals(new IntegerPrimitive(7).getValue(), ((VariantPrimitive) v).getValue().getValue());
    }

    @Test
    public void failedConversionsThrow() {
        // "1e400" is beyond the double range and must fail.
        assertConversionFails("1e400", BaseTypes.NUMBER);
        // 5000000000 exceeds Integer.MAX_VALUE (2147483647) and BigDecimal 2.5 has a fraction, so
        // both fail instead of being narrowed, unlike the string "12.9" above, which was
        // truncated.
        assertConversionFails(5000000000L, BaseTypes.INTEGER);
        assertConversionFails(new BigDecimal("2.5"), BaseTypes.INTEGER);
        assertConversionFails("x", BaseTypes.LONG);
        // A plain Object has no conversion path to LOCATION.
        assertConversionFails(new Object(), BaseTypes.LOCATION);
        assertConversionFails("not a date", BaseTypes.DATETIME);
    }

    @Test
    public void xmlDocumentsConvertToNumbers() throws Exception {
        // every convertFromObject has a Document branch; Boolean reads the root element's text
        assertEquals(true, BaseTypes.ConvertToPrimitive(XMLUtilities.createDocument("<v>true</v>"), BaseTypes.BOOLEAN).getValue());
        // The root element's text "42" becomes the number 42.0.
        assertEquals(42.0, BaseTypes.ConvertToPrimitive(XMLUtilities.createDocument("<v>42</v>"), BaseTypes.NUMBER).getValue());
    }

    @Test
    public void truthiness() throws Exception {
        // NaN and negative zero are false and any other non-zero number true; integers and longs
        // follow the same zero test, so -1 is true.
        assertFalse(BaseTypes.isTrue(new NumberPrimitive(Double.NaN)));
        assertFalse(BaseTypes.isTrue(new NumberPrimitive(-0.0)));
        assertTrue(BaseTypes.isTrue(new NumberPrimitive(0.5)));
        assertFalse(BaseTypes.isTrue(new IntegerPrimitive(0)));
        assertTrue(BaseTypes.isTrue(new LongPrimitive(-1L)));
        // A datetime at 0 ms and a default timespan are both false.
        assertFalse(BaseTypes.isTrue(new DatetimePrimitive(0L)));
        assertFalse(BaseTypes.isTrue(new TimespanPrimitive()));
        // Strings are true only when non-empty.
        assertFalse(BaseTypes.isTrue(new StringPrimitive("")));
        assertTrue(BaseTypes.isTrue(new StringPrimitive("x")));
        // An empty table and a default location are false; a location with one non-zero coordinate
        // is true.
        assertFalse(BaseTypes.isTrue(new InfoTablePrimitive()));
        assertFalse(BaseTypes.isTrue(new LocationPrimitive()));
        assertTrue(BaseTypes.isTrue(new LocationPrimitive(1.0, 0.0, 0.0)));
        assertFalse(BaseTypes.isTrue(new BooleanPrimitive()));
        // null is false rather than an error.
        assertFalse(BaseTypes.isTrue(null));
        assertFalse(BaseTypes.isTrue(new TagCollectionPrimitive()));
        // A blob with one byte is true.
        assertTrue(BaseTypes.isTrue(new BlobPrimitive(new byte[] {1})));
    }

    @Test
    public void defaultsCodesAndSqlTypes() {
        assertEquals(0.0, BaseTypes.GetDefault(BaseTypes.NUMBER).getValue());
        // Two GUID defaults differ, so each call generates a fresh value.
        assertNotEquals(BaseTypes.GetDefault(BaseTypes.GUID).getValue(), BaseTypes.GetDefault(BaseTypes.GUID).getValue());
        assertEquals(JSONPrimitive.class, BaseTypes.GetDefault(BaseTypes.QUERY).getClass());
        assertEquals("", BaseTypes.GetDefault(BaseTypes.THINGNAME).getValue());
        // fromCode returns null, not an exception, for a code with no type.
        assertNull(BaseTypes.fromCode((byte) 19));
        assertEquals(BaseTypes.INTEGER, BaseTypes.fromCode((byte) 22));
        // Friendly-name lookup accepts lower case and returns null for null.
        assertEquals(BaseTypes.DATETIME, BaseTypes.fromFriendlyName("datetime"));
        assertNull(BaseTypes.fromFriendlyName(null));
        // BIGINT maps to LONG, the narrower TINYINT widens to INTEGER, CLOB reads as STRING and
        // TIME as DATETIME.
        assertEquals(BaseTypes.LONG, BaseTypes.JDBCTypeToBaseType(Types.BIGINT));
        assertEquals(BaseTypes.INTEGER, BaseTypes.JDBCTypeToBaseType(Types.TINYINT));
        assertEquals(BaseTypes.STRING, BaseTypes.JDBCTypeToBaseType(Types.CLOB));
        assertEquals(BaseTypes.DATETIME, BaseTypes.JDBCTypeToBaseType(Types.TIME));
        assertEquals("text", BaseTypes.getSQLTypeName(BaseTypes.QUERY));
        assertEquals("blob", BaseTypes.getSQLTypeName(BaseTypes.VARIANT));
        assertEquals("varchar", BaseTypes.getSQLTypeName(BaseTypes.THINGNAME));
        // THINGNAME and USERNAME count as compatible while NUMBER and INTEGER do not, even though
        // isNumericBaseType counts even BOOLEAN as numeric.
        assertTrue(BaseTypes.areCompatible(BaseTypes.THINGNAME, BaseTypes.USERNAME));
        assertFalse(BaseTypes.areCompatible(BaseTypes.NUMBER, BaseTypes.INTEGER));
        assertTrue(BaseTypes.isNumericBaseType(BaseTypes.BOOLEAN));
        assertEquals("Datetime", BaseTypes.getCapitalizedName(BaseTypes.DATETIME));
        // IMAGE is named "String" for alerts but keeps "Image" for value streams.
        assertEquals("String", BaseTypes.GetAlertTypeName(BaseTypes.IMAGE));
        assertEquals("Image", BaseTypes.GetValueStreamTypeName(BaseTypes.IMAGE));
        assertFalse(BaseTypes.supportsFullTextSearch(BaseTypes.PASSWORD));
    }
}
