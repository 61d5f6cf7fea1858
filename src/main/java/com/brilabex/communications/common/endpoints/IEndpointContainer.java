package com.brilabex.communications.common.endpoints;

/**
 * Interface specification for parent containers of CommunicationEndpoints.
 *
 */
public interface IEndpointContainer
{
	/**
	 * Finds the communications endpoint specified by the endpoint id specified.
	 *
	 * @param id The id of the endpoint to look up.
	 * @return   The endpoint with the specified id.
	 * @throws Exception Thrown if any errors prevent for looking up the endpoint.
	 */
    public CommunicationEndpoint lookupEndpoint(Integer id) throws Exception;


    /**
     * Removes the Communication Endpoint Object specified by the endpoint id
     * specified
     *
     * @param id The id for the endpoint to be removed.
     * @throws Exception Thrown if any errors are encountered while removing
     * the endpoint.
     */
    public void removeEndpoint(Integer id) throws Exception;


    /**
     * Obtains the endpoint binding registry currently in use by the container.
     *
     * @return An instance of {@link EndpointBindingRegistry}.
     */
    public EndpointBindingRegistry getEndpointBindingRegistry();


    /**
     * Registers the specified {@link IEndpointBindingRegistryObserver} instance
     * with the container.
     *
     * @param observer An implementation of the
     *                {@link IEndpointBindingRegistryObserver} interface which
     *                the container is to register.
     */
    public void registerObserver(IEndpointBindingRegistryObserver observer);


    /**
     * De-registers the specified {@link IEndpointBindingRegistryObserver}
     * instance from the container.
     *
     * @param observer An implementation of the
     *                {@link IEndpointBindingRegistryObserver} interface which
     *                the container intends to de-register.
     */
    public void unregisterObserver(IEndpointBindingRegistryObserver observer);
}
