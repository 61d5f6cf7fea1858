/*
 * Groups a thing's property, service and event definitions in three name-keyed collections. The
 * fields are final and created with the object, so the getters never return null, and callers
 * change definitions by editing the returned collections.
 */
package com.brilabex.metadata;

import com.brilabex.types.collections.NamedObjectCollection;

/**
 * The properties, services and events of a thing, each keyed by name.
 */
public class ThingShapeDefinitionBase {
	private final NamedObjectCollection<PropertyDefinition> _propertyDefinitions = new NamedObjectCollection<PropertyDefinition>();
	private final NamedObjectCollection<ServiceDefinition> _serviceDefinitions = new NamedObjectCollection<ServiceDefinition>();
	private final NamedObjectCollection<EventDefinition> _eventDefinitions = new NamedObjectCollection<EventDefinition>();

	public NamedObjectCollection<PropertyDefinition> getPropertyDefinitions() {
		return _propertyDefinitions;
	}

	public NamedObjectCollection<ServiceDefinition> getServiceDefinitions() {
		return _serviceDefinitions;
	}

	public NamedObjectCollection<EventDefinition> getEventDefinitions() {
		return _eventDefinitions;
	}

	public ServiceDefinition getServiceDefinition(String name) {
		// Searches only services; properties and events are reached through their collection
		// getters.
		return _serviceDefinitions.get(name);
	}
}
