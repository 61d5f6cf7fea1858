/*
 * Records which event names have been subscribed in a concurrent set, so threads can add and test
 * names at once; adding a name again keeps one entry.
 */
package com.brilabex.communications.client.things.events;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Names of the events the server subscribed to.
 */
public class EventSubscriptionCollection {
    private final Set<String> events = ConcurrentHashMap.newKeySet();

    public void addSubscription(String eventName) {
        events.add(eventName);
    }

    public boolean isSubscribed(String eventName) {
        return events.contains(eventName);
    }
}
