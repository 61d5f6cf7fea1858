package com.brilabex.common.processors;

import com.brilabex.common.utils.InfoTableUtilities;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.metadata.ServiceDefinition;
import com.brilabex.metadata.annotations.BrilabexServiceParameter;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.IPrimitiveType;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binds services to methods of runtime classes and invokes them through reflection
 */
public final class ReflectionProcessor {

	private static final Logger LOG = LoggerFactory.getLogger(ReflectionProcessor.class);

	/**
	 * Per-class cache of Class.getMethods(), which lists public methods including inherited ones,
	 * filled in getMethods.
	 */
	private static Map<Class<?>, Method[]> _methodsMap = new ConcurrentHashMap<Class<?>, Method[]>();
	/**
	 * Outer key is the runtime class. The inner map is keyed by service name and holds one bound
	 * processor per service.
	 */
	private static Map<Class<?>, Map<String, ReflectionProcessor>> _reflectionProcessorMap = new ConcurrentHashMap<Class<?>, Map<String, ReflectionProcessor>>();

	/**
	 * The array of parameter types
	 */
	private Class<?>[] _parameterTypes = null;

	/**
	 * The array of parameter names
	 */
	private String[] _parameterNames = new String[0];

	/**
	 * The base types of the parameters
	 */
	private BaseTypes[] _baseTypes = new BaseTypes[0];

	/**
	 * The default values of the parameters
	 */
	private Object[] _defaultValues = new Object[0];

	/**
	 * The result type
	 */
	private BaseTypes _resultType = BaseTypes.NOTHING;

	/**
	 * The result name
	 */
	private String _resultName = "";

	/**
	 * The method invoked
	 */
	private Method _method = null;

	/**
	 * The constructor
	 * 
	 * @param clazz
	 *            The class
	 * @param serviceDefinition
	 *            The service definition
	 * @throws Exception
	 */
	private ReflectionProcessor(Class<?> clazz, ServiceDefinition serviceDefinition) throws Exception {

		// Initialise the method invoker
		init(clazz, serviceDefinition);

	}

	/**
	 * Gets the instance of the processor for a single method
	 * 
	 * @param clazz
	 *            The class
	 * @param serviceDefinition
	 *            The service definition
	 * @return The instance
	 */
	public static ReflectionProcessor getInstance(Class<?> clazz, ServiceDefinition serviceDefinition) throws Exception {

		// Initialise our . . .
		initAndCache(clazz, serviceDefinition, null);

		// Return the one for the call
		return _reflectionProcessorMap.get(clazz).get(serviceDefinition.getName());

	}

	/**
	 * Initialises and caches the method processor
	 * 
	 * @param clazz
	 *            The class
	 * @param serviceDefinition
	 *            The service definition
	 * @param processor
	 *            The processor
	 * @throws Exception
	 */
	private static void initAndCache(Class<?> clazz, ServiceDefinition serviceDefinition, ReflectionProcessor processor) throws Exception {

		// Make sure we are reentrant
		if (!_reflectionProcessorMap.containsKey(clazz) || !_reflectionProcessorMap.get(clazz).containsKey(serviceDefinition.getName())) {

			// Get the service based on the class
			Map<String, ReflectionProcessor> classMap = _reflectionProcessorMap.get(clazz);

			// Drop the shields . . .
			if (classMap == null) {
				synchronized (_reflectionProcessorMap) {
					classMap = _reflectionProcessorMap.get(clazz);
					if (classMap == null) {
						classMap = new ConcurrentHashMap<String, ReflectionProcessor>();
						_reflectionProcessorMap.put(clazz, classMap);
					}
				}
			}

			// Again, make sure we are reentrant . .
			if (!classMap.containsKey(serviceDefinition.getName())) {

				// Synch the cache . . .
				synchronized (classMap) {

					// Create the service, if required
					if (processor == null) {
						// getInstance always passes null, so a new processor is built here. Its
						// constructor throws when no method matches, so nothing is cached and the
						// exception reaches getInstance.
						processor = new ReflectionProcessor(clazz, serviceDefinition);
					}

					// Add this to the service
					classMap.put(serviceDefinition.getName(), processor);

				}

			}

		}

	}

	/**
	 * Initialises the class
	 * 
	 * @param clazz
	 *            The class
	 * @param serviceDefinition
	 *            The service definition
	 * @throws Exception
	 */
	private void init(Class<?> clazz, ServiceDefinition serviceDefinition) throws Exception {

		// Get the methods
		Method[] methods = getMethods(clazz);

		// Iterate across the methods
		for (Method m : methods) {

			// Is this the method we want to interact with?
			if (m.getName().equals(serviceDefinition.getName())) {

				// Capture the method for this run
				_method = m;

				// And allow access
				_method.setAccessible(true);

				// Capture the parameter types
				_parameterTypes = _method.getParameterTypes();
				// Methods are matched by name only. Class.getMethods returns no particular order,
				// so with overloads the bound method is whichever comes first. The arrays are
				// sized to the Java parameter count, so index i is the method's i-th parameter.
				// Unannotated parameters keep a null name, base type and default.
				_parameterNames = new String[_parameterTypes.length];
				_baseTypes = new BaseTypes[_parameterTypes.length];
				_defaultValues = new Object[_parameterTypes.length];

				// Capture the result type
				FieldDefinition result = serviceDefinition.getResultType();

				if (result != null) {
					_resultType = result.getBaseType();
					_resultName = result.getName();
				} else {
					_resultType = BaseTypes.NOTHING;
					_resultName = "???";
				}

				// Capture the parameter names, base types and default values from the annotations
				Annotation[][] parameterAnnotations = m.getParameterAnnotations();
				// argIndex advances once per parameter, annotated or not, so positions stay
				// aligned with the method signature.
				int argIndex = 0;

				for (Annotation[] annotations : parameterAnnotations) {
					for (Annotation annotation : annotations) {
						if (annotation instanceof BrilabexServiceParameter) {
							BrilabexServiceParameter paramAnnotation = (BrilabexServiceParameter) annotation;
							_parameterNames[argIndex] = paramAnnotation.name();
							// Enum valueOf throws IllegalArgumentException when the annotation's
							// baseType is not a constant name, which aborts binding.
							_baseTypes[argIndex] = BaseTypes.valueOf(paramAnnotation.baseType());

							FieldDefinition fd = serviceDefinition.getParameters().getFieldDefinition(_parameterNames[argIndex]);

							if (fd != null && fd.getDefaultValue() != null) {
								_defaultValues[argIndex] = fd.getDefaultValue().clone().getValue();
							} else {
								_defaultValues[argIndex] = null;
							}
						}
					}
					argIndex++;
				}

				// Break out of the loop . . .
				break;

			}

		}

		// Make sure we got something . . .
		if (_method == null) {
			// No public method of that name exists on the class or its supertypes.
			throw new Exception("Unable to bind service [" + serviceDefinition.getName() + "] to method on class [" + clazz.getName() + "]");
		}

	}

	/**
	 * Gets the methods lists from the class
	 * 
	 * @param clazz
	 *            The class
	 * @return The methods
	 */
	private Method[] getMethods(Class<?> clazz) {

		// Make sure we're reentrant
		if (!_methodsMap.containsKey(clazz)) {
			synchronized (_methodsMap) {

				// Make sure we're reentrant
				if (!_methodsMap.containsKey(clazz)) {

					// Capture in the method parameters
					_methodsMap.put(clazz, clazz.getMethods());

				}

			}
		}

		// Return the method list (array)
		return _methodsMap.get(clazz);

	}

	/**
	 * Invokes the method for this requested service.
	 * 
	 * @param serviceProvider
	 *            The service provider
	 * @param params
	 *            The parameters
	 * @return The info table
	 * @throws Exception
	 */
	public InfoTable processService(Object serviceProvider, ValueCollection params) throws Exception {

		// Create our arg list
		Object[] arglist = new Object[_parameterTypes.length];

		// With null params every argument stays null; defaults are applied only when a collection
		// is passed. Method.invoke rejects null for a primitive parameter with
		// IllegalArgumentException.
		if (params != null) {

			// Update the parameters
			for (int i = 0; i < _parameterNames.length; i++) {

				// Get the argument from the parameter list
				Object oValue = params.getValue(_parameterNames[i]);

				// Did we get the value?
				if (oValue != null) {
					// The value is converted to the annotated base type, then cast to the Java
					// parameter type unless that type is primitive, where invoke unboxes it. A
					// mismatch throws ClassCastException.
					Object converted = BaseTypes.ConvertToPrimitive(oValue, _baseTypes[i]).getValue();
					arglist[i] = _parameterTypes[i].isPrimitive() ? converted : _parameterTypes[i].cast(converted);
				} else {

					// Get the default value
					oValue = _defaultValues[i];

					// If it is not null set it
					if (oValue != null) {
						arglist[i] = _parameterTypes[i].isPrimitive() ? oValue : _parameterTypes[i].cast(oValue);
					} else { // Set the value to null

						arglist[i] = _parameterTypes[i].cast(null);
					}

				}
			}
		}

		Object retobj;

		// Execute the service
		try {
			retobj = _method.invoke(serviceProvider, arglist);
		} catch (InvocationTargetException eInvoke) {

			// InvocationTargetException wraps whatever the service itself threw.
			Throwable cause = eInvoke.getCause();

			// Check class def not found
			boolean isErrorToTrap = (cause instanceof NoClassDefFoundError) || (cause instanceof IllegalAccessError) || (cause instanceof VerifyError)
					|| (cause instanceof NoSuchMethodError) || (cause instanceof NullPointerException);

			// Linkage errors and NullPointerException get a diagnostic log entry, but they are
			// still rethrown below.
			if (isErrorToTrap == true) {
				ReflectionProcessorExtensionException rpee = new ReflectionProcessorExtensionException(cause.getMessage(), cause);
				LOG.error(rpee.getMessage(), rpee);
			}

			if (cause instanceof Exception) {
				// Exceptions are rethrown as-is so callers see the service's own exception type.
				throw (Exception) cause;
			}

			// Errors other than exceptions are reported as a plain Exception carrying only the
			// message.
			throw new Exception(cause.getMessage());
		}

		InfoTable table;

		// Is the return value null?
		if (retobj == null) {
			// A null return yields an empty table, so callers never receive null.
			table = new InfoTable();
		} else if (retobj instanceof InfoTable) {
			// We got back an infotable
			table = (InfoTable) retobj;
		} else if (_resultType != BaseTypes.NOTHING) {

			// Convert to a primitive
			IPrimitiveType returnObject = BaseTypes.ConvertToPrimitive(retobj, _resultType);

			// Convert to an infotable
			table = InfoTableUtilities.createInfoTableFromPrimitive(_resultName, returnObject);

		} else {
			// A non-null, non-table result is discarded when the service declares no result type.
			table = new InfoTable();
		}

		return table;

	}

	/**
	 * sets a field with the passed name to the passed value
	 * 
	 * @param object
	 *            - object to set a value on
	 * @param fieldName
	 *            - name of the object's field to set
	 * @param fieldValue
	 *            value to set
	 * @return {@code true} if field was set, otherwise {@code false}
	 */
	public static boolean set(Object object, String fieldName, Object fieldValue) {

		boolean success = true;
		Class<?> clazz = object.getClass();

		// The walk goes up the superclass chain so private fields declared in superclasses can be
		// reached. The first class declaring the name wins.
		while (clazz != null) {
			try {
				Field field = clazz.getDeclaredField(fieldName);
				field.setAccessible(true);
				field.set(object, fieldValue);
				break;

			} catch (NoSuchFieldException e) {
				clazz = clazz.getSuperclass();
			} catch (Exception e) {
				// Any other reflective failure, such as a value of the wrong type, becomes an
				// unchecked IllegalStateException.
				throw new IllegalStateException(e);
			}
		}

		// clazz is null only when the chain ran out without finding the field.
		if (clazz == null) {
			success = false;
		}

		return success;
	}

	/**
	 * Gets an object's field
	 * 
	 * @param object
	 *            - the object containing field
	 * @param fieldName
	 *            - the name of the field
	 * @return the object's field, {@code null} if the value was not found
	 */
	public static <E> E get(Object object, String fieldName) {

		E value = null;
		Class<?> clazz = object.getClass();

		while (clazz != null) {
			try {
				Field field = clazz.getDeclaredField(fieldName);
				field.setAccessible(true);
				// The cast is unchecked, so a wrong E fails later at the caller's assignment. A
				// null result means either that the field is missing or that it holds null.
				value = (E) field.get(object);
				break;

			} catch (NoSuchFieldException e) {
				clazz = clazz.getSuperclass();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		return value;
	}
}
