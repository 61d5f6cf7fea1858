package com.brilabex.communications.common.endpoints;

/**
 * Interface specification for notifying clients of CommunicationEndpoint
 * events.
 *
 * Interfaces used to observe {@link CommunicationEndpoint}.
 *
 */
public interface ICommunicationEndpointObserver {

    /**
     * Notifies this observer that the supplied {@link CommunicationEndpoint}
     * has been opened.
     *
     * @param endpoint The communication endpoint that was opened.
     */
    public void endpointOpened(CommunicationEndpoint endpoint);

    /**
     * Notifies this observer that the supplied {@link CommunicationEndpoint}
     * has been closed.
     *
     * @param endpoint The communication endpoint that was closed.
     */
    public void endpointClosed(CommunicationEndpoint endpoint);
}
