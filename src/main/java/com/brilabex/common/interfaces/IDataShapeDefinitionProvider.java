package com.brilabex.common.interfaces;

import com.brilabex.metadata.DataShapeDefinition;

/**
 * Something that can look up data shapes by name.
 */
public interface IDataShapeDefinitionProvider {
	DataShapeDefinition getDataShapeDefinition(String name);
}
