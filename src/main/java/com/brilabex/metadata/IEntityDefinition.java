package com.brilabex.metadata;

import com.brilabex.types.INamedObject;

/**
 * A named entity described by a thing shape.
 */
public interface IEntityDefinition extends INamedObject {
	ThingShapeDefinitionBase getMetadata();
}
