package com.brilabex.types.properties.collections;

import com.brilabex.types.collections.GenericObjectCollection;
import com.brilabex.types.properties.Property;

/**
 * A thing's properties keyed by name.
 */
@SuppressWarnings("serial")
public class PropertyCollection extends GenericObjectCollection<Property> {
}
