package com.brilabex.common.utils;

import com.brilabex.metadata.ICategorizedObject;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.IAspectContainer;
import com.brilabex.types.INamedObject;
import com.brilabex.types.collections.AspectCollection;
import com.brilabex.types.constants.Aspects;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class should be used to read and write authored entities
 */
public final class SerializationUtilities {
	/*
	 * Private constructor to force static usage
	 */
	private SerializationUtilities() {
	}

	/**
	 * Writes the supplied entitie's aspect collection to the supplied XML
	 * element.
	 * 
	 * @param element
	 *            Element to write to
	 * @param entity
	 *            Aspect container to be written to the element
	 */
	public static void writeAspectsToXML(Element element, IAspectContainer entity) {
		// write out the aspect collection
		for (String aspectName : entity.getAspects().keySet()) {
			// Each aspect becomes one attribute whose qualified name starts with "aspect". This is
			// the prefix readAspectsFromXML filters on, so the two must stay in step. Values are
			// written as plain strings.
			element.setAttribute(Aspects.createQualifiedName("aspect", aspectName), entity.getAspects().getPrimitive(aspectName).getStringValue());
		}
	}

	/**
	 * Writes the supplied entitie's aspect collection to the supplied JSONObject
	 * 
	 * @param jsonObject
	 *            JSONObject to write to
	 * @param entity
	 *            Aspect container to be written to the JSONObject
	 */
	public static void writeAspectsToJSON(JSONObject jsonObject, IAspectContainer entity) throws Exception {
		// write out the aspect collection
		jsonObject.put("aspects", entity.getAspects().toJSON());
	}

	/**
	 * Read aspects from XML
	 * 
	 * @param element
	 *            Element to read from
	 * @param entity
	 *            Aspect container
	 * @param baseType
	 *            Base type used for type-specific aspects
	 * @throws Exception
	 */
	public static void readAspectsFromXML(Element element, IAspectContainer entity, BaseTypes baseType) throws Exception {
		// set up the aspect collection
		entity.setAspects(new AspectCollection());
		// The collection is replaced first, so aspects the entity held before are discarded, not
		// merged.
		NamedNodeMap attributes = element.getAttributes();

		// Loop through the XML
		// Check for any aspect attributes
		for (int i = 0; i < attributes.getLength(); i++) {
			Node node = attributes.item(i);

			// get the aspect names
			String propName = node.getNodeName();
			// Every attribute whose name starts with "aspect" is treated as an aspect and must
			// split into at least two parts. Other attributes are ignored.
			if (!propName.startsWith("aspect"))
				continue;

			// The names are qualified
			// break out the aspect name
			String aspect = Aspects.splitQualifiedName(propName)[1];

			// get the aspect value
			String oValue = element.getAttribute(propName);
			// Type-specific aspects take the entity's base type; all others use the type
			// registered for that aspect name.
			if (Aspects.isTypeSpecific(aspect))
				entity.getAspects().put(aspect, BaseTypes.ConvertToPrimitive(oValue, baseType));
			else
				entity.getAspects().put(aspect, BaseTypes.ConvertToPrimitive(oValue, Aspects.getAspectType(aspect)));
		}
	}

	/**
	 * Read aspects from JSONObject
	 * 
	 * @param jsonObject
	 *            The JSONObject to read from
	 * @param entity
	 *            Aspect container
	 * @param baseType
	 *            Base type used for type-specific aspects
	 * 
	 * @throws Exception
	 */
	public static void readAspectsFromJSON(JSONObject jsonObject, IAspectContainer entity, BaseTypes baseType) throws Exception {
		// set up the aspect collection
		entity.setAspects(new AspectCollection());

		// get the aspects json object if available
		JSONObject jsonAspects = jsonObject.optJSONObject("aspects");
		// optJSONObject yields null when "aspects" is absent or not an object. The entity then
		// keeps the empty collection set above.
		if (jsonAspects != null) {
			entity.setAspects(AspectCollection.fromJSON(jsonAspects, baseType));
		}
	}

	/**
	 * Read aspects from XML
	 * 
	 * @param element
	 *            Element to read from
	 * @param entity
	 *            Aspect container
	 * @throws Exception
	 */
	public static void readAspectsFromXML(Element element, IAspectContainer entity) throws Exception {
		// With no base type given, type-specific aspect values are converted as strings.
		readAspectsFromXML(element, entity, BaseTypes.STRING);
	}

	/**
	 * Read aspects from JSONObject
	 * 
	 * @param jsonObject
	 *            The JSONObject to read from
	 * @param entity
	 *            Aspect container
	 * 
	 * @throws Exception
	 */
	public static void readAspectsFromJSON(JSONObject jsonObject, IAspectContainer entity) throws Exception {
		// With no base type given, type-specific aspect values are converted as strings.
		readAspectsFromJSON(jsonObject, entity, BaseTypes.STRING);
	}

	/**
	 * Writes the name and description of the supplied entity to the supplied XML
	 * element
	 * 
	 * @param element
	 *            Element to be written to
	 * @param entity
	 *            INamedObject
	 */
	public static void writeNameToXML(Element element, INamedObject entity) {
		element.setAttribute("name", entity.getName());
		element.setAttribute("description", entity.getDescription());
	}

	/**
	 * Reads the name and description of the supplied entity from the supplied XML
	 * element
	 * 
	 * @param element
	 *            Element to read from
	 * @param entity
	 *            INamedObject
	 */
	public static void readNameFromXML(Element element, INamedObject entity) {
		// A DOM getAttribute on an absent attribute returns an empty string. So a missing name
		// becomes "" and a missing description sets the description to "". The name is trimmed;
		// the description is kept as written.
		entity.setName(element.getAttribute("name").trim());
		String sDescription = element.getAttribute("description");
		if (sDescription != null)
			entity.setDescription(sDescription);
	}

	/**
	 * Writes the category of the supplied entity to the supplied XML
	 * element
	 * 
	 * @param element
	 *            Element to be written to
	 * @param entity
	 *            ICategorizedObject
	 */
	public static void writeCategoryToXML(Element element, ICategorizedObject entity) {
		element.setAttribute("category", entity.getCategory());
	}

	/**
	 * Reads the category of the supplied entity from the supplied XML
	 * element
	 * 
	 * @param element
	 *            Element to read from
	 * @param entity
	 *            ICategorizedObject
	 */
	public static void readCategoryFromXML(Element element, ICategorizedObject entity) {
		// Unlike readCategoryFromJSON, the category read from XML is not trimmed.
		String sCategory = element.getAttribute("category");
		if (sCategory != null)
			entity.setCategory(sCategory);
	}

	/**
	 * Writes the name and description of the supplied entity to the supplied
	 * JSONObject
	 * 
	 * @param jsonObject
	 *            JSONObject to be written to
	 * @param entity
	 *            INamedObject
	 */
	public static void writeNameToJSON(JSONObject jsonObject, INamedObject entity) throws Exception {
		// In org.json, putting a null value removes the key. A null name or description is
		// therefore simply absent, and the readers fall back to "".
		jsonObject.put("name", entity.getName());
		jsonObject.put("description", entity.getDescription());
	}

	/**
	 * Reads the name and description of the supplied entity from the supplied
	 * JSONObject
	 * 
	 * @param jsonObject
	 *            JSONObject to read from
	 * @param entity
	 *            INamedObject
	 */
	public static void readNameFromJSON(JSONObject jsonObject, INamedObject entity) throws Exception {
		// optString gives "" for a missing name, so the name is never null after this call.
		entity.setName(jsonObject.optString("name").trim());
		entity.setDescription(jsonObject.optString("description", ""));
	}

	/**
	 * Writes the category of the supplied entity to the supplied JSON
	 * Object
	 */
	public static void writeCategoryToJSON(JSONObject jsonObject, ICategorizedObject entity) throws Exception {
		jsonObject.put("category", entity.getCategory());
	}

	/**
	 * Reads the category of the supplied entity from the supplied JSON
	 * Object
	 */
	public static void readCategoryFromJSON(JSONObject jsonObject, ICategorizedObject entity) throws Exception {
		// Missing category reads as "", and surrounding whitespace is stripped.
		entity.setCategory(jsonObject.optString("category", "").trim());
	}
}
