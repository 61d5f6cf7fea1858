package com.brilabex.communications.common.modules;

import com.brilabex.common.utils.SimplifiedConcurrentHashMap;
import com.brilabex.communications.common.ObjectToString;
import com.brilabex.communications.common.endpoints.CommunicationEndpoint;
import com.brilabex.communications.common.endpoints.EndpointBindingRegistry;
import com.brilabex.communications.common.endpoints.IEndpointBindingRegistryObserver;
import com.brilabex.communications.common.endpoints.IEndpointContainer;
import com.brilabex.communications.common.modules.CommunicationConfigConstants.DefaultValues;
import com.brilabex.types.collections.ConfigurationTableCollection;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CommunicationModuleBase provides the implementation for starting, stopping and configuring the CommunicationModule
 * as well as tracking and managing all of the CommunicationEndpoints associated with the module.
 * 
 * @see CommunicationEndpoint
 */
public abstract class CommunicationModuleBase implements IEndpointContainer {

    protected static Logger _logger = LoggerFactory.getLogger(CommunicationModuleBase.class);

    
    /*
     * Field Declarations
     */ 
    private boolean _isRunning = false;
    
    /**
     * Null until initialize() runs.
     */
    private ConfigurationTableCollection _configurator = null;
    /**
     * Start at 8192 and 1024 bytes from DefaultValues. Subclasses may change them through the
     * setters.
     */
    private int _maxBinaryMessageSize = DefaultValues.MaxBinaryMessageSize;
    private int _maxTextMessageSize = DefaultValues.MaxTextMessageSize;
    /**
     * Keyed by endpoint id. lookupEndpoint and removeEndpoint work against this map.
     */
    private SimplifiedConcurrentHashMap<Integer, CommunicationEndpoint> _endpoints = null;
    private EndpointBindingRegistry _bindingRegistry = new EndpointBindingRegistry();
    /**
     * A concurrent queue lets observers register or unregister while a fire loop iterates. The
     * loop is weakly consistent and throws no ConcurrentModificationException.
     */
    private ConcurrentLinkedQueue<IEndpointBindingRegistryObserver> _observers = new ConcurrentLinkedQueue<IEndpointBindingRegistryObserver>();

    /**
     * Creates an instance of the CommunicationModuleBase.
     */
    protected CommunicationModuleBase() {
        this._endpoints = new SimplifiedConcurrentHashMap<Integer, CommunicationEndpoint>();
    }

    /*
     * Getters and Setters
     */
    protected final boolean isRunning() {
        return this._isRunning;
    }

    protected void isRunning(boolean value) {
        this._isRunning = value;
    }

    protected ConfigurationTableCollection getConfiguration() {
        return this._configurator;
    }

    private void setConfiguration(ConfigurationTableCollection value) {
        this._configurator = value;
    }
    
    protected int getMaxBinaryMessageSize() {
        return _maxBinaryMessageSize;
    }

    protected void setMaxBinaryMessageSize(int value) {
        _maxBinaryMessageSize = value;
    }

    protected int getMaxTextMessageSize() {
        return _maxTextMessageSize;
    }

    protected void setMaxTextMessageSize(int value) {
        _maxTextMessageSize = value;
    }

    /**
     * Returns the name of the module
     * 
     * @return the simple class name of the module
     */
    protected String getName() {
        return this.getClass().getSimpleName();
    }

    /*
     * Public Methods
     */
    
    /**
     * Initializes the module to run with the provided configuration. This method must be called before started. 
     * 
     * @param configuration - the module configuration
     * @throws Exception
     */
    public final void initialize(ConfigurationTableCollection configuration) throws Exception {
        // The configuration is stored before initializeModule so the subclass can read it through
        // getConfiguration().
        this.setConfiguration(configuration);
        this.initializeModule();
    }

    /**
     * Starts the module. 
     * 
     * @throws Exception
     */
    public final void start() throws Exception {
        // startModule runs only when the module is not running, so a second start is a no-op apart
        // from the log line.
        try {
            if (!this.isRunning()) {
                this.startModule();
                // The flag is set only after startModule returns, so a failing startModule never
                // leaves the module marked running.
                this.isRunning(true);
            }
        } catch (Exception x) {
            this.isRunning(false);
            throw x;
        }
        if (_logger.isInfoEnabled()) {
        	_logger.info("Started {}", this);
        }
    }

    /**
     * Stops the module.
     * 
     * @throws Exception
     */
    public final void stop() throws Exception {
        // If stopModule throws, the flag stays true, and a later stop calls stopModule again.
        if (this.isRunning()) {
            stopModule();
            this.isRunning(false);
        }
        if (_logger.isInfoEnabled()) {
            _logger.info("Stopped {}", this);
        }
    }
    
    /**
     * Restarts the module.
     * 
     * @throws Exception
     */
    private final void restart() throws Exception {
        // stop runs first so that start sees isRunning false and calls startModule again.
        this.stop();
        this.start();
    }

    /*
     * Public Overrides
     */

    @Override
    public String toString() {
        ObjectToString buf = new ObjectToString(getClass().getSimpleName());
        buf.append("Running", this.isRunning());
        return buf.toString();
    }

    /*
     * Protected Methods
     */
    protected abstract void initializeModule() throws Exception;

    protected abstract void startModule() throws Exception;

    protected abstract void stopModule() throws Exception;
    
    /*
     * Endpoint Methods
     */
    protected SimplifiedConcurrentHashMap<Integer, CommunicationEndpoint> getEndpoints() {
        return this._endpoints;
    }
    
    /**
     * Returns the number of active sessions (appears the same as the number of connections).
     * 
     * @return number of active web sessions
     */
    public int getActiveWebsockets() {
    	// Sums open connections over all endpoints. Returns 0 when there are none.
    	int activeWebsockets = 0;
    	for(CommunicationEndpoint ep : getEndpoints().values()) {
    		activeWebsockets += ep.getOpenConnectionCount();	
    	}
    	return activeWebsockets;
    }
    
    /**
     * Returns the registry containing mappings of all the connected CommunicationEndpoints
     * 
     * @return EndpointBindingRegistry encapsulating all connected CommunicationEndpoints
     */
    @Override
    public EndpointBindingRegistry getEndpointBindingRegistry() {
        return _bindingRegistry;
    }
    
    private ConcurrentLinkedQueue<IEndpointBindingRegistryObserver> getContainerObservers() {
        return _observers;
    }
    
    /**
     * Returns the CommunicationEndpoint associated with the provided endpointId 
     * 
     * @param endpointId id of the endpoint
     * @return endpoint
     * @throws Exception
     */
    @Override
    public CommunicationEndpoint lookupEndpoint(Integer endpointId) throws Exception {
        // An unknown id throws instead of returning null.
        if(!getEndpoints().containsKey(endpointId)) {
            String errorMsg = String.format("could find CommunicationEndpoint with ID = %d", endpointId);
            throw new Exception(errorMsg);
        } else {
            CommunicationEndpoint endpoint = this.getEndpoints().get(endpointId);
            return endpoint;
        }
    }
    
    /**
     * Removes the provided endpointId from the list of endpoints.
     * 
     * @param endpointId - the endpoint id to remove
     * @throws Exception
     */
    @Override
    public void removeEndpoint(Integer endpointId) throws Exception {
    	if(_logger.isDebugEnabled()) {
    		_logger.debug("CommunicationEndpoint is being removed [endpoint id: {}]", endpointId);
    	}
    	
        // The map entry goes first, and bindings are cleared only if the id was present. A missing
        // id is logged, not thrown. Bindings cleared this way are not reported to observers; only
        // removeEndpointBinding fires endpointBindingRemoved.
        CommunicationEndpoint removedEndpoint = this.getEndpoints().remove(endpointId);
        if (removedEndpoint != null) {
            removeEndpointFromBindingRegistry(removedEndpoint);
        }
        else {
            _logger.error("Could not find CommunicationEndpoint [id: {}] for removal", endpointId);
        }
    }
    
    /**
     * Appends the observer to the list of observers. 
     * 
     * @param observer
     */
    @Override
    public void registerObserver( IEndpointBindingRegistryObserver observer ) {
    	// Duplicates are kept, so an observer added twice is notified twice.
    	getContainerObservers().add(observer);
    }
    
    /**
     * Removes the observer from the list of observers.
     * 
     * @param observer
     */
    @Override
    public void unregisterObserver( IEndpointBindingRegistryObserver observer ) {
    	// Removes one matching occurrence. An observer that was not registered only causes a
    	// warning.
    	boolean removed = getContainerObservers().remove(observer);
    	if(!removed) {
    		_logger.warn("Failed to removed EndpointContainerObserver");
    	}
    }
    
    /**
     * Adds a collection of bindings to the specified CommunicationEndpoint.
     * 
     * @param bindings to add
     * @param endpoint to add them to
     */
    protected void addEndpointRegistryBindings(List<String> bindings, CommunicationEndpoint endpoint) {
        // Bindings are added and announced one at a time, in list order.
        for(String target : bindings) {
            addEndpointRegistryBinding(target, endpoint);
        }
    }
    
    /**
     * Adds a single binding to the specified CommunicationEndpoint.
     * 
     * @param binding to add
     * @param endpoint to add it to
     */
    private void addEndpointRegistryBinding(String binding, CommunicationEndpoint endpoint) {
        if (_logger.isTraceEnabled()) {
            _logger.trace("Adding endpoint resolver entry [binding: {}, endpoint: {}]", binding, endpoint.getId());
        }
        // The registry is updated before observers are told, so they already see the new binding.
        getEndpointBindingRegistry().addBinding(binding, endpoint);
        fireEndpointRegistryBindingAdded(binding, endpoint);
    }
    
    /**
     * Removes a CommunicationEndpoint from the EndpointBindingRegistry
     * 
     * @param removedEndpoint the endpoint to be removed
     */
    protected void removeEndpointFromBindingRegistry(CommunicationEndpoint removedEndpoint) throws Exception {
    	getEndpointBindingRegistry().removeAllEndpointBindings(removedEndpoint);	
    }
    
    /**
     * Removes a collection of bindings from the binding registry
     * 
     * @param bindings The list of bindings to remove
     */
    @SuppressWarnings("unused")
	private void removeEndpointBindings(List<String> bindings) {
        for(String target : bindings) {
            removeEndpointBinding(target);
        }
    }
    
    /**
     * Removes a single binding from the binding registry
     * 
     * @param binding The binding to remove
     */
    protected void removeEndpointBinding(String binding) {
        if (_logger.isTraceEnabled()) {
            _logger.trace("Removing endpoint resolver entry [binding: {}]", binding);
        }
        // As with adding, the registry changes before observers are notified.
        getEndpointBindingRegistry().removeBinding(binding);
        fireEndpointRegistryBindingRemoved(binding);
    }
    
    /* Observer Implementation
     */
    
    /**
     * Notifies all registered observers of the new endpoint binding. 
     * 
     * @param target - the binding
     * @param endpoint	- the endpoint corresponding to the target
     */
    private void fireEndpointRegistryBindingAdded(String target, CommunicationEndpoint endpoint) {
        // The size check only avoids the debug log when there are no observers. size() walks the
        // whole queue.
        if(getContainerObservers().size() > 0) {
        	if(_logger.isDebugEnabled()) {
        		_logger.debug("Firing endpointBindingAdded event notification [binding id: {}, endpoint: {}]", target, endpoint);
        	}
        	
        	for(IEndpointBindingRegistryObserver o : getContainerObservers()) {
        		// An exception from one observer propagates to the caller and skips the remaining
        		// observers.
        		o.endpointBindingAdded(target, endpoint);
            }
        }
    }
    
    /**
     * Notifies all registered observers of the removed binding
     * 
     * @param target - the binding to remove
     */
    private void fireEndpointRegistryBindingRemoved(String target) {
        if(getContainerObservers().size() > 0) {
            if(_logger.isDebugEnabled()) {
                _logger.debug("Firing endpointBindingRemoved event notification [binding id: {}]", target);
            }
            for(IEndpointBindingRegistryObserver o : getContainerObservers()) {
                o.endpointBindingRemoved(target);
            }
        }
    }  
}
