/*
 * Reads an entity's thing shape and turns its property, service and event definitions into one
 * JSON object keyed by name. It resolves each event's data shape through the provider and returns
 * the result as a one-row InfoTable. The private named helper builds the common name, description,
 * category and local-only keys shared by service and event entries.
 */
package com.brilabex.common.utils;

import com.brilabex.common.interfaces.IDataShapeDefinitionProvider;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.EventDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.metadata.IEntityDefinition;
import com.brilabex.metadata.PropertyDefinition;
import com.brilabex.metadata.ServiceDefinition;
import com.brilabex.metadata.ThingShapeDefinitionBase;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.JSONPrimitive;

import org.json.JSONObject;

/**
 * Describes an entity's thing shape as JSON.
 */
public final class MetadataUtilities {
	private MetadataUtilities() {
	}

	/**
	 * A one-row table whose JSON field "result" holds name, description, propertyDefinitions,
	 * serviceDefinitions (with parameterDefinitions and resultType), eventDefinitions, and
	 * dataShapeDefinitions for every event data shape the provider knows.
	 */
	public static InfoTable createJSONMetadata(IEntityDefinition entity, IDataShapeDefinitionProvider shapes) throws Exception {
		// Everything after this reads from this one shape, so the output reflects its definitions
		// when the method runs.
		ThingShapeDefinitionBase shape = entity.getMetadata();
		JSONObject json = JSONUtilities.createJSON();
		json.put("name", entity.getName());
		json.put("description", entity.getDescription());

		JSONObject properties = JSONUtilities.createJSON();
		// Each entry is keyed by property name, so a later definition with the same name replaces
		// an earlier one in the JSON.
		for (PropertyDefinition property : shape.getPropertyDefinitions().values()) {
			properties.put(property.getName(), property.toJSON().put("category", property.getCategory()).put("isLocalOnly", property.isLocalOnly()));
		}
		json.put("propertyDefinitions", properties);

		JSONObject services = JSONUtilities.createJSON();
		for (ServiceDefinition service : shape.getServiceDefinitions().values()) {
			JSONObject jsonService = named(service.getName(), service.getDescription(), service.getCategory(), service.isLocalOnly());
			jsonService.put("isOpen", service.isOpen()).put("isPrivate", service.isPrivate()).put("isAllowOverride", service.isAllowOverride());
			jsonService.put("aspects", service.getAspects().toJSON());
			JSONObject parameters = JSONUtilities.createJSON();
			for (FieldDefinition parameter : service.getParameters().values()) {
				parameters.put(parameter.getName(), parameter.toJSON());
			}
			jsonService.put("parameterDefinitions", parameters);
			FieldDefinition result = service.getResultType();
			// A service without a result type is still described with a resultType, using a field
			// named "result" of type NOTHING, so readers can always expect that key.
			jsonService.put("resultType", result != null ? result.toJSON() : new FieldDefinition("result", BaseTypes.NOTHING).toJSON());
			services.put(service.getName(), jsonService);
		}
		json.put("serviceDefinitions", services);

		JSONObject events = JSONUtilities.createJSON();
		JSONObject dataShapes = JSONUtilities.createJSON();
		for (EventDefinition event : shape.getEventDefinitions().values()) {
			JSONObject jsonEvent = named(event.getName(), event.getDescription(), event.getCategory(), event.isLocalOnly());
			jsonEvent.put("dataShape", event.getDataShapeName()).put("isInvocable", event.isInvocable()).put("isPropertyEvent", event.isPropertyEvent());
			jsonEvent.put("aspects", event.getAspects().toJSON());
			events.put(event.getName(), jsonEvent);
			// The lookup is skipped when there is no provider or the event names no data shape. A
			// name the provider cannot resolve is also left out of dataShapeDefinitions.
			DataShapeDefinition dataShape = shapes != null && event.getDataShapeName() != null ? shapes.getDataShapeDefinition(event.getDataShapeName()) : null;
			if (dataShape != null) {
				// Events sharing a data shape write the same key again, so each shape appears once
				// in the output.
				dataShapes.put(event.getDataShapeName(), dataShape.toJSON());
			}
		}
		json.put("eventDefinitions", events);
		json.put("dataShapeDefinitions", dataShapes);

		// The whole description travels as a single JSON value in field "result" of a one-row
		// table.
		InfoTable table = new InfoTable();
		table.addField(new FieldDefinition("result", BaseTypes.JSON));
		ValueCollection row = new ValueCollection();
		row.put("result", new JSONPrimitive(json));
		table.addRow(row);
		return table;
	}

	/**
	 * org.json's put removes the key when given a null value, so a null name, description or
	 * category leaves that key out of the object.
	 */
	private static JSONObject named(String name, String description, String category, boolean localOnly) throws Exception {
		return JSONUtilities.createJSON().put("name", name).put("description", description).put("category", category).put("isLocalOnly", localOnly);
	}
}
