package com.brilabex.communications.client.things.collections;

import com.brilabex.common.processors.ReflectionProcessor;
import com.brilabex.types.collections.GenericObjectCollection;

/**
 * The processors of a thing's annotated services, keyed by service name.
 */
public class ServiceProcessorCollection extends GenericObjectCollection<ReflectionProcessor> {
}
