package com.brilabex.communications.client.things;

/**
 * Told of each local property change of a virtual thing that passes its filters.
 */
public interface VirtualThingPropertyChangeListener {
    void propertyChangeEventReceived(VirtualThingPropertyChangeEvent evt);
}
