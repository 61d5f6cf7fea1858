package com.brilabex.metadata.collections;

import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.types.collections.GenericObjectCollection;

/**
 * Data shape definitions keyed by name.
 */
@SuppressWarnings("serial")
public class DataShapeDefinitionCollection extends GenericObjectCollection<DataShapeDefinition> {
}
