/*
 * Keeps one subscription per property name in a concurrent map, so callers on different threads
 * can register and look up subscriptions at the same time.
 */
package com.brilabex.communications.client.things.properties;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's push rules, keyed by property name.
 */
public class PropertySubscriptionCollection {
    private final ConcurrentHashMap<String, PropertySubscription> subscriptions = new ConcurrentHashMap<String, PropertySubscription>();

    public void addSubscription(String propertyName, PropertySubscription subscription) {
        // A second subscription for the same name replaces the first.
        subscriptions.put(propertyName, subscription);
    }

    public boolean hasSubscription(String propertyName) {
        return subscriptions.containsKey(propertyName);
    }

    /**
     * Returns null for a property with no subscription.
     */
    public PropertySubscription getSubscription(String propertyName) {
        return subscriptions.get(propertyName);
    }
}
