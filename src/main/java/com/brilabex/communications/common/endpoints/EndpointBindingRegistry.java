package com.brilabex.communications.common.endpoints;

import com.brilabex.common.utils.CollectionUtilities;
import com.brilabex.common.utils.SimplifiedConcurrentHashMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Two-way index between binding names and endpoints: each binding maps to one endpoint, and each
 * endpoint id maps to the set of its bindings. Every change must keep both directions in step.
 */
public final class EndpointBindingRegistry {
	private static Logger _logger = LoggerFactory.getLogger(EndpointBindingRegistry.class);
	
	private ConcurrentHashMap<String,CommunicationEndpoint> _bindingToEndpointMap = new SimplifiedConcurrentHashMap<String,CommunicationEndpoint>();
	private ConcurrentHashMap<Integer,HashSet<String>> _endpointToBindingMap = new SimplifiedConcurrentHashMap<Integer,HashSet<String>>();

	public ConcurrentHashMap<String,CommunicationEndpoint> getBindingToEndpointMap() {
		return this._bindingToEndpointMap;
	}	
		
	
	private ConcurrentHashMap<Integer,HashSet<String>> getEndpointToBindingMap() {
		return this._endpointToBindingMap;
	}
	
	
	/**
	 * 
	 * @param binding
	 * @param endpoint
	 */
	public void addBinding(String binding, CommunicationEndpoint endpoint)
	{
		//get a working reference to the Binding
		String bindName = binding;
		
		if (binding.charAt(0) == '*')
		{
			bindName = bindName.substring(1);
		}

		//determine if there is an existing CommunicationEndpoint associated with
		//this mapping - if so, we need to remove the entry
		CommunicationEndpoint existingEndpoint = this.getBindingToEndpointMap().put(bindName, endpoint);
		// put replaces the old owner in one step, and the old owner's set must then lose the
		// binding or it would still list a name that points elsewhere. E.g. "a" on endpoint 1,
		// then addBinding("a", ep2): the map gives ep2, set 1 loses "a", set 2 gains it.
		if(existingEndpoint != null)
		{
			if (_logger.isInfoEnabled()) {
				_logger.info("Replacing an existing CommunicationEndpoint binding registry entry [binding: {}, existing ep: {}]", bindName, existingEndpoint);
			}
	
			// remove the old EndpointToBindings entry for the existing Endpoint before adding the new one
			HashSet<String> bindings = this.getEndpointToBindingMap().get(existingEndpoint.getId());
			if (bindings != null) {
				bindings.remove(bindName);
			}
		}
		

		// add this Endpoint to the EndpointToBinding map if it's not already there
		HashSet<String> bindings = this.getEndpointToBindingMap().get(endpoint.getId());
		// Plain HashSet created on first binding and keyed by endpoint id, so endpoints sharing an
		// id share one set.
		if(bindings == null)
		{
			bindings = new HashSet<String>();
			this.getEndpointToBindingMap().put(endpoint.getId(), bindings);
		}
		
		
		// add this binding to the set of EndpointBindings, which is a one-to-many map of Endpoint to Bindings
		bindings.add(bindName);
	}
		
	
	/**
	 * 
	 * @param bindings
	 * @param endpoint
	 */
	public void addBindings(List<String> bindings, CommunicationEndpoint endpoint)
	{
		for(String binding : bindings)
		{
			this.addBinding(binding, endpoint);
		}
	}
	
	/**
	 * 
	 * @param binding
	 */
	public void removeBinding(String binding)
	{
		// A wildcard binding is stored without its marker, so it is removed the same way.
		if (binding.charAt(0) == '*')
		{
			binding = binding.substring(1);
		}

		if (_logger.isDebugEnabled()) {
			_logger.debug("preparing to remove BindingToEndpoint entry [binding: {}]", binding);
		}
		
		// remove the binding from the BindingToEndpoint map. We get back the RemovedEndpoint object (if there was one)
		CommunicationEndpoint endpointBinding = this.getBindingToEndpointMap().remove(binding);
		
		// Only the set of the endpoint that held the binding is touched. An emptied set stays in
		// the map, and hasBindingsForEndpoint treats it as no bindings.
		if(endpointBinding != null)
		{
			if (_logger.isDebugEnabled()) {
				_logger.debug("checking if RemovedEndpoint has EndpointToBinding bindings for removal " 
						+ "[endpoint id: {}, binding: {}]", endpointBinding.getId(), binding);
			}
			
			HashSet<String> bindings = this.getEndpointToBindingMap().get(endpointBinding.getId());
			
			if(bindings != null)
			{
				if (_logger.isDebugEnabled()) {
					_logger.debug("removing EndpointToBinding binding that was found for RemovedEndpoint" 
							+ " [endpoint id: {}, binding: {}]", endpointBinding.getId(), binding);
				}
				
				// remove the specified binding from the set of bindings for the endpoint
				boolean removed = bindings.remove(binding);
				
				if (!removed && _logger.isDebugEnabled()) {
					_logger.debug("Binding NOT FOUND in EndpointToBinding bindings [endpoint id: {}, binding: {}]", 
							endpointBinding.getId(), binding);
				}
			}			
		}
		else
		{
			// we didn't find an active entry for the target
			_logger.warn("Unable to remove CommunicationEndpoint binding entry [target: {}], no entry found", binding);	
		}
	}
	
	public HashSet<String> getEndpointBindings(CommunicationEndpoint endpoint)
	{
		// Returns the live set, not a copy, or null if the endpoint has no entry.
		return this.getEndpointToBindingMap().get(endpoint.getId());
	}
		
	
	/**
	 * 
	 * @param binding
	 * @return
	 */
	public CommunicationEndpoint findEndpointForBinding(String binding)
	{
		return this.getBindingToEndpointMap().get(binding);
	}
	
	
	public void clear()
	{
		// The two clears are separate steps, so a reader in between can see one map empty and the
		// other not.
		this.getBindingToEndpointMap().clear();
		this.getEndpointToBindingMap().clear();
	}
	
	
	/**
	 * 
	 * @param binding
	 * @return
	 */
	public boolean hasBinding(String binding)
	{
		return this.getBindingToEndpointMap().containsKey(binding);
	}
	
	
	public boolean hasBindingsForEndpoint(CommunicationEndpoint endpoint)
	{
		return (CollectionUtilities.isNonEmpty(this.getEndpointToBindingMap().get(endpoint.getId()))); 
	}
	
	
	/**
	 * Removes every binding of the endpoint and the endpoint's own entry.
	 *
	 * @return the endpoint's former bindings, or null if it had none
	 */
	public HashSet<String> removeAllEndpointBindings(CommunicationEndpoint endpoint)
	{
		if (_logger.isDebugEnabled()) {
			_logger.debug("removing ALL EndpointToBinding bindings for [endpoint id: {}]", endpoint.getId());
		}
		
		HashSet<String> bindings = this.getEndpointToBindingMap().get(endpoint.getId());
		
		if (bindings != null)
		{
			if (_logger.isDebugEnabled()) {
				_logger.debug("iterating over [# {}] bindings for removal", bindings.size());
			}
			
			// Copied first because removeBinding removes from this same set, and changing a
			// HashSet while iterating it throws ConcurrentModificationException.
			List<String> bindingsToRemove = new ArrayList<String>();
			for (String binding: bindings) {
				bindingsToRemove.add(binding);
			}
			bindings = new HashSet<String>(bindingsToRemove);
			
			for (String binding: bindingsToRemove)
			{
				this.removeBinding(binding);
			}
		}
		
		if (_logger.isDebugEnabled()) {
			_logger.debug("removing Endpoint from EndpointToBinding [endpoint id: {}]", endpoint.getId());
		}
		
		this.getEndpointToBindingMap().remove(endpoint.getId());		
		// This is a copy taken before the loop drained the live set, so it holds the former bindings.
		return bindings;
	}	
	
	
	public CommunicationEndpoint getFirstEndpoint()
	{
		// Map order is unspecified, so "first" is any bound endpoint; null when there are no
		// bindings.
		Iterator<CommunicationEndpoint> iterator = this.getBindingToEndpointMap().values().iterator();
		
		CommunicationEndpoint endpoint = null;
		if (iterator.hasNext()) {
			endpoint = iterator.next();
		}
		
		return endpoint;
	}
}
