/*
 * Reads Brilabex annotations from a class by reflection and turns them into metadata objects.
 * getServiceNames lists the service names on methods that the class itself declares.
 * getInternalDataShape looks up a data shape by name across the class and its superclasses.
 * createInternalShape gathers events, properties and services into one ThingShapeDefinitionBase,
 * either from the class alone or from its whole superclass chain. Base type strings go through
 * BaseTypes.valueOf, and aspect strings are parsed against the resulting type, so each
 * definition's base type is fixed before its aspects; no state is kept between calls.
 */
package com.brilabex.metadata.annotations;

import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.EventDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.metadata.PropertyDefinition;
import com.brilabex.metadata.ServiceDefinition;
import com.brilabex.metadata.ThingShapeDefinitionBase;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.collections.AspectCollection;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashSet;

/**
 * Builds Brilabex metadata objects from the Brilabex annotations on a Java class, using
 * reflection. It has only static methods, and the private constructor stops it from being
 * instantiated.
 */
public final class MetadataAnnotationParser {

    private MetadataAnnotationParser(){
        //Disallow construction...
    }

    /**
     * Collects the names of services on public methods that aClass itself declares; superclasses
     * are not walked. Names go into a set, so two services with the same name appear once. Any
     * exception, a null aClass included, ends the scan, and the names gathered so far are
     * returned.
     */
    public static HashSet<String> getServiceNames(Class aClass) {
        HashSet<String> services = new HashSet<>();
        try {
            for (Method m : aClass.getMethods()) {
                // getMethods also returns inherited public methods, so comparing the declaring
                // class name keeps only methods declared in aClass; a method that aClass overrides
                // counts, and one it merely inherits does not.
                if (m.getDeclaringClass().getName().equals(aClass.getName())) {
                    BrilabexServiceDefinition internalServiceDefinition = m.getAnnotation(BrilabexServiceDefinition.class);
                    if (internalServiceDefinition != null) {
                        services.add(internalServiceDefinition.name());

                    }
                }
            }
        }
        catch(Exception e) {
        }
        return services;
    }

    /**
     * Finds the shape called dataShapeNameToGet in the BrilabexDataShapeDefinitions of aClass and
     * of each superclass, and returns null when nothing matches or aClass is null. Each match
     * builds a new definition that replaces the earlier one, so the farthest ancestor wins: if B
     * extends A and both define shape S, B's S is built first and A's S is returned.
     */
    public static DataShapeDefinition getInternalDataShape(Class aClass, String dataShapeNameToGet) {
        DataShapeDefinition dataShape = null;
        Class c = aClass;
        while(c != null) {
            try {
                BrilabexDataShapeDefinitions dataShapeDefinitions = (BrilabexDataShapeDefinitions) c.getAnnotation(BrilabexDataShapeDefinitions.class);
                if (dataShapeDefinitions != null) {
                    for ( BrilabexDataShapeDefinition dataShapeDefinition : dataShapeDefinitions.dataShapes() ) {

                        if ( dataShapeDefinition.name().equals(dataShapeNameToGet) ) {

                            dataShape = new DataShapeDefinition();
                            for ( BrilabexFieldDefinition field : dataShapeDefinition.fields() ) {
                                FieldDefinition f = new FieldDefinition(field.name(),field.description(),BaseTypes.valueOf(field.baseType()));
                                // The field keeps the ordinal written in the annotation, unlike
                                // service parameters, whose ordinals come from their position.
                                f.setOrdinal(field.ordinal());
                                f.setAspects(AspectCollection.fromArray(field.aspects(), f.getBaseType()));
                                dataShape.addFieldDefinition(f);
                            }
                        }
                    }
                }
                // The class moves up one superclass inside the try, and it becomes null past the
                // top of the chain, which ends the loop.
                c = c.getSuperclass();
            } catch(Exception ex) {
                // Any failure, such as a baseType that BaseTypes.valueOf rejects, is rethrown with
                // the shape name and the class being read, since c has not yet advanced.
                throw new IllegalStateException("Unable to read data shape " + dataShapeNameToGet + " from " + c.getName(), ex);
            }
        }
        return dataShape;
    }

    /**
     * Builds one shape from the events, properties and services on aClass and, when
     * isIncludeSuperClasses is true, on each superclass above it. Each definition is put under its
     * name, and a class is read before its superclasses, so for a name defined at several levels
     * the superclass entry is put last. A null aClass yields an empty shape, and errors from
     * BaseTypes.valueOf are not caught here.
     */
    public static ThingShapeDefinitionBase createInternalShape(Class aClass, boolean isIncludeSuperClasses) throws Exception {

        ThingShapeDefinitionBase thingShape = new ThingShapeDefinitionBase();
        Class c = aClass;

        while (c != null) {
            //First check for the existence of EventDefinitions...
            BrilabexEventDefinitions eventDefinitions = (BrilabexEventDefinitions)c.getAnnotation(BrilabexEventDefinitions.class);

            if ( eventDefinitions != null ) {
                //There is some form of event definition, walk the set of event definitions if there are any.
                for ( BrilabexEventDefinition internalEventDefinition : eventDefinitions.events() ) {
                    EventDefinition eventDefinition = new EventDefinition();
                    eventDefinition.setName(internalEventDefinition.name());
                    eventDefinition.setCategory(internalEventDefinition.category());
                    eventDefinition.setDescription(internalEventDefinition.description());
                    eventDefinition.setDataShapeName(internalEventDefinition.dataShape());

                    eventDefinition.setInvocable(internalEventDefinition.isInvocable());
                    eventDefinition.setPropertyEvent(internalEventDefinition.isPropertyEvent());
                    eventDefinition.setLocalOnly(internalEventDefinition.isLocalOnly());

                    thingShape.getEventDefinitions().put(eventDefinition.getName(), eventDefinition);
                }
            }

            //Then check for the existence of PropertyDefinitions...
            BrilabexPropertyDefinitions propertyDefinitions = (BrilabexPropertyDefinitions)c.getAnnotation(BrilabexPropertyDefinitions.class);

            if ( propertyDefinitions != null ) {
                //There is some form of property definition, walk the set of property definitions if there are any.
                for ( BrilabexPropertyDefinition internalPropertyDefinition : propertyDefinitions.properties() ) {
                    PropertyDefinition propertyDefinition = new PropertyDefinition(internalPropertyDefinition.name(), internalPropertyDefinition.description(), BaseTypes.valueOf(internalPropertyDefinition.baseType()));
                    // Aspects are parsed against the base type, so they can be set only after the
                    // property has its type.
                    propertyDefinition.setAspects(AspectCollection.fromArray(internalPropertyDefinition.aspects(), propertyDefinition.getBaseType()));
                    propertyDefinition.setCategory(internalPropertyDefinition.category());
                    propertyDefinition.setLocalOnly(internalPropertyDefinition.isLocalOnly());
                    //TODO Local Datashape
                    thingShape.getPropertyDefinitions().put(propertyDefinition.getName(), propertyDefinition);
                }
            }

            //Use Java reflection to find service definitions on the methods declared by this class
            for (Method m : c.getMethods()) {
                // In the superclass walk, getMethods on a subclass also returns the parent's
                // public methods; keeping only those declared by c stops an annotated method from
                // being added once at every level below it. Non-public methods never come back
                // from getMethods, so their annotations are not seen.
                if (m.getDeclaringClass().getName().equals(c.getName())) {
                    BrilabexServiceDefinition internalServiceDefinition = m.getAnnotation(BrilabexServiceDefinition.class);
                    if (internalServiceDefinition != null) {
                        ServiceDefinition serviceDefinition = new ServiceDefinition(internalServiceDefinition.name(), internalServiceDefinition.description());

                        serviceDefinition.setCategory(internalServiceDefinition.category());
                        serviceDefinition.setOpen(internalServiceDefinition.isOpen());
                        serviceDefinition.setPrivate(internalServiceDefinition.isPrivate());
                        serviceDefinition.setLocalOnly(internalServiceDefinition.isLocalOnly());
                        serviceDefinition.setAllowOverride(internalServiceDefinition.isAllowOverride());

                        //Now add the input and output parameters...
                        Annotation paramsAnnotations[][] = m.getParameterAnnotations();
                        // The ordinal counts only annotated parameters. For (int a,
                        // @BrilabexServiceParameter b, @BrilabexServiceParameter c), b gets 0
                        // and c gets 1.
                        int ordinal = 0;
                        // getParameterAnnotations gives one array for each parameter in
                        // declaration order, so the ordinals follow the order of the annotated
                        // parameters.
                        for (Annotation annotations[] : paramsAnnotations) {

                            for (Annotation annotation : annotations) {
                                if (annotation instanceof BrilabexServiceParameter) {
                                    BrilabexServiceParameter paramAnnotation = (BrilabexServiceParameter) annotation;
                                    FieldDefinition f = new FieldDefinition(paramAnnotation.name(),paramAnnotation.description(),BaseTypes.valueOf(paramAnnotation.baseType()));
                                    f.setAspects(AspectCollection.fromArray(paramAnnotation.aspects(), f.getBaseType()));
                                    f.setOrdinal(ordinal);
                                    serviceDefinition.getParameters().addFieldDefinition(f);
                                    ordinal++;
                                    //TODO Local Datashape
                                }
                            }
                        }

                        // Without @BrilabexServiceResult nothing sets the result type here; the
                        // NOTHING default applies only when the annotation is present but leaves
                        // baseType out.
                        BrilabexServiceResult internalResultDefinition = m.getAnnotation(BrilabexServiceResult.class);
                        if (internalResultDefinition != null) {
                            FieldDefinition result = new FieldDefinition(internalResultDefinition.name(),internalResultDefinition.description(),BaseTypes.valueOf(internalResultDefinition.baseType()));
                            result.setAspects(AspectCollection.fromArray(internalResultDefinition.aspects(),result.getBaseType()));
                            serviceDefinition.setResultType(result);
                            //TODO check for a DataShape...
                        }

                        // Services are put by name like events and properties; two methods at one
                        // level with the same service name are handled in getMethods order, and
                        // the JDK does not fix that order.
                        thingShape.getServiceDefinitions().put(serviceDefinition.getName(),serviceDefinition);
                    }
                }
            }
            if ( isIncludeSuperClasses ) {
                c = c.getSuperclass();
            }
            else {
                c = null;
            }
        }

        return thingShape;
    }
}
