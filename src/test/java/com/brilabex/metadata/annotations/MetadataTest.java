/*
 * Checks that annotations on the nested fixture classes are parsed into property, event,
 * data-shape and service definitions. It also checks that ReflectionProcessor binds those service
 * definitions back to Java methods and runs them with ValueCollection arguments. Thing carries the
 * class-level annotations and three services. Primitive exercises a primitive double signature,
 * and SubThing extends Thing to test the flag that pulls in inherited services. The helpers
 * service and params build the definition and the argument collection that each invocation hands
 * to ReflectionProcessor.
 */
package com.brilabex.metadata.annotations;

import static org.junit.Assert.*;

import com.brilabex.common.processors.ReflectionProcessor;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.ServiceDefinition;
import com.brilabex.metadata.ThingShapeDefinitionBase;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;

public class MetadataTest {

    /**
     * Aspects are written as "name:value" strings; the first test expects minimumValue "-5" to
     * come back as the number -5.0 and isPersistent as a boolean, not as text.
     */
    @BrilabexPropertyDefinitions(properties = {
        @BrilabexPropertyDefinition(name = "temp", description = "t", baseType = "NUMBER", category = "c", aspects = {"isPersistent:true", "minimumValue:-5"})})
    @BrilabexEventDefinitions(events = {@BrilabexEventDefinition(name = "alarm", dataShape = "AlarmShape", isInvocable = true)})
    @BrilabexDataShapeDefinitions(dataShapes = {
        @BrilabexDataShapeDefinition(name = "AlarmShape", fields = {@BrilabexFieldDefinition(name = "msg", baseType = "STRING", ordinal = 1)})})
    public static class Thing {
        // Private and unannotated; the field-access test reads and writes it through a SubThing
        // instance, so field lookup has to reach fields declared in a superclass.
        private String secret = "s";

        // b is the third Java parameter yet the first test expects its ordinal to be 1, so the
        // unannotated Object parameter is not counted. b's defaultValue aspect of 10 is what fills
        // the missing argument later, giving 2 + 10 = 12.
        @BrilabexServiceDefinition(name = "add", description = "adds")
        @BrilabexServiceResult(name = "result", baseType = "NUMBER")
        public Double add(@BrilabexServiceParameter(name = "a", baseType = "NUMBER") Double a,
                Object unannotated,
                @BrilabexServiceParameter(name = "b", baseType = "NUMBER", aspects = {"defaultValue:10"}) Double b) {
            return a + b;
        }

        // No result annotation, so its definition's result type is expected to be null; its
        // checked IOException is expected to reach the caller of processService with its message
        // intact.
        @BrilabexServiceDefinition(name = "fail")
        public void fail() throws java.io.IOException {
            throw new java.io.IOException("nope");
        }

        // Returns a table built from an empty ValueCollection; it is invoked with null parameters
        // and the result is expected to have zero fields.
        @BrilabexServiceDefinition(name = "table")
        public InfoTable table() {
            return new ValueCollection().toInfoTable();
        }
    }

    /**
     * Uses primitive double for parameter and return, so binding must match an unboxed signature;
     * with only "a" set to 2 it returns 4.0.
     */
    public static class Primitive {
        @BrilabexServiceDefinition(name = "twice")
        @BrilabexServiceResult(name = "result", baseType = "NUMBER")
        public double twice(@BrilabexServiceParameter(name = "a", baseType = "NUMBER") double a) {
            return 2 * a;
        }
    }

    /**
     * Declares one service of its own: parsed without inherited services it yields only "sub", and
     * with them it yields four (sub plus add, fail and table).
     */
    public static class SubThing extends Thing {
        @BrilabexServiceDefinition(name = "sub")
        public String sub() {
            return "x";
        }
    }

    /**
     * Parses Thing's shape afresh on every call, without inherited services, and picks the named
     * definition.
     */
    static ServiceDefinition service(String name) throws Exception {
        return MetadataAnnotationParser.createInternalShape(Thing.class, false).getServiceDefinitions().get(name);
    }

    /**
     * "a" is always set, "b" only when non-null, so passing null leaves b absent rather than
     * null-valued, which is the case the default-value test relies on.
     */
    static ValueCollection params(double a, Double b) throws Exception {
        ValueCollection v = new ValueCollection();
        v.SetNumberValue("a", a);
        if (b != null) v.SetNumberValue("b", b);
        return v;
    }

    @Test
    public void parseAnnotationsIntoThingShape() throws Exception {
        // false leaves out superclass services; for Thing, whose superclass is Object, the flag
        // changes nothing.
        ThingShapeDefinitionBase shape = MetadataAnnotationParser.createInternalShape(Thing.class, false);
        assertEquals(BaseTypes.NUMBER, shape.getPropertyDefinitions().get("temp").getBaseType());
        assertEquals(-5.0, shape.getPropertyDefinitions().get("temp").getAspects().getValue("minimumValue"));
        assertTrue(shape.getPropertyDefinitions().get("temp").getAspects().getBooleanAspect("isPersistent"));
        assertTrue(shape.getEventDefinitions().containsKey("alarm"));
        // Exactly the three methods with a service definition annotation become services.
        assertEquals(new HashSet<String>(Arrays.asList("add", "fail", "table")), shape.getServiceDefinitions().keySet());
        ServiceDefinition add = shape.getServiceDefinition("add");
        assertEquals(1, (int) add.getParameters().get("b").getOrdinal());
        assertEquals(10.0, add.getParameters().get("b").getDefaultValue().getValue());
        assertEquals(BaseTypes.NUMBER, add.getResultType().getBaseType());
        assertNull(shape.getServiceDefinition("fail").getResultType());

        // getServiceNames reports only the class's own annotated methods, like createInternalShape
        // with false.
        assertEquals(new HashSet<String>(Arrays.asList("sub")), MetadataAnnotationParser.getServiceNames(SubThing.class));
        assertEquals(1, MetadataAnnotationParser.createInternalShape(SubThing.class, false).getServiceDefinitions().size());
        assertEquals(4, MetadataAnnotationParser.createInternalShape(SubThing.class, true).getServiceDefinitions().size());
        // The data shape is declared on Thing but found through SubThing, so data-shape lookup
        // climbs the class hierarchy; an undeclared name gives null.
        DataShapeDefinition alarm = MetadataAnnotationParser.getInternalDataShape(SubThing.class, "AlarmShape");
        assertEquals(1, (int) alarm.getFieldDefinition("msg").getOrdinal());
        assertNull(MetadataAnnotationParser.getInternalDataShape(SubThing.class, "Other"));
    }

    @Test
    public void invokeAnnotatedServiceByReflection() throws Exception {
        // getInstance binds the definition to a method; processService runs it on the given object
        // and wraps the result in a table whose field takes the name and base type from the result
        // annotation, so 2 + 3.0 comes back as 5.0 under "result".
        InfoTable result = ReflectionProcessor.getInstance(Thing.class, service("add")).processService(new Thing(), params(2, 3.0));
        assertEquals(5.0, result.getReturnValue());
        assertEquals(BaseTypes.NUMBER, result.getField("result").getBaseType());
        ServiceDefinition twice = MetadataAnnotationParser.createInternalShape(Primitive.class, false).getServiceDefinitions().get("twice");
        assertEquals(4.0, ReflectionProcessor.getInstance(Primitive.class, twice).processService(new Primitive(), params(2, null)).getReturnValue());
        // A null parameter collection is accepted for a service that takes no parameters.
        InfoTable table = ReflectionProcessor.getInstance(Thing.class, service("table")).processService(new Thing(), null);
        assertEquals(0, table.getFieldCount());
        try {
            ReflectionProcessor.getInstance(Thing.class, service("fail")).processService(new Thing(), new ValueCollection());
            fail();
        } catch (java.io.IOException e) {
            assertEquals("nope", e.getMessage());
        }
        try {
            // A definition with no matching method fails already in getInstance, before anything
            // is invoked.
            ReflectionProcessor.getInstance(Thing.class, new ServiceDefinition("missing", ""));
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().startsWith("Unable to bind service [missing]"));
        }
    }

    @Test
    public void missingParameterTakesItsDefault() throws Exception {
        // Only a = 2 is supplied; b falls back to its defaultValue aspect of 10, so the sum is
        // 12.0.
        InfoTable result = ReflectionProcessor.getInstance(Thing.class, service("add")).processService(new Thing(), params(2, null));
        assertEquals(12.0, result.getReturnValue());
    }

    @Test
    public void reflectiveFieldAccessWalksSuperclasses() {
        SubThing t = new SubThing();
        // get finds the private field declared on Thing although the object is a SubThing.
        assertEquals("s", ReflectionProcessor.get(t, "secret"));
        assertTrue(ReflectionProcessor.set(t, "secret", "changed"));
        assertEquals("changed", ReflectionProcessor.<String>get(t, "secret"));
        // set returns false when no field of that name exists, but throws IllegalStateException
        // when the field exists and the value's type does not fit, here an Integer for a String.
        assertFalse(ReflectionProcessor.set(t, "none", 1));
        try {
            ReflectionProcessor.set(t, "secret", 5);
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
