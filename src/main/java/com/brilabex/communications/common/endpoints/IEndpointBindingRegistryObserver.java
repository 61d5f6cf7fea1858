package com.brilabex.communications.common.endpoints;

/**
 * Told when a binding name is added to or removed from a container's binding registry.
 */
public interface IEndpointBindingRegistryObserver {
    void endpointBindingAdded(String binding, CommunicationEndpoint endpoint);

    void endpointBindingRemoved(String binding);
}
