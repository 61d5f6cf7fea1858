package com.brilabex.communications.client.things;

import com.brilabex.types.collections.GenericObjectCollection;

import java.util.HashSet;

/**
 * The client's virtual things, keyed by binding name.
 */
public class VirtualThingCollection extends GenericObjectCollection<VirtualThing> {
    public HashSet<String> getBindingNames() {
        return new HashSet<String>(keySet());
    }
}
