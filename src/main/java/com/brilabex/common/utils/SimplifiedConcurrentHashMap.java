package com.brilabex.common.utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * ConcurrentHashMap used for the endpoint and request registries.
 */
@SuppressWarnings("serial")
public class SimplifiedConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V> {
	public SimplifiedConcurrentHashMap() {
		super();
	}
}
