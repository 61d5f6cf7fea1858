package com.brilabex.communications.common.endpoints;

import com.brilabex.common.utils.SimplifiedConcurrentHashMap;
import com.brilabex.communications.common.ObjectToString;
import com.brilabex.communications.common.connections.IConnection;
import com.brilabex.communications.common.coordination.RequestSynchronizationContext;
import com.brilabex.communications.common.coordination.ResponseSynchronizationContext;
import com.brilabex.communications.common.messaging.APIRequestMessage;
import com.brilabex.communications.common.messaging.AuthRequestMessage;
import com.brilabex.communications.common.messaging.RequestMessage;
import com.brilabex.communications.common.messaging.ResponseMessage;
import com.brilabex.communications.common.messaging.BrilabexMessage;
import com.brilabex.communications.common.protocol.PacketCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for one side of a link. It holds the registered connections and the session id, plus two
 * tables: one pairs outbound requests with their responses, the other tracks inbound requests by
 * packet activity. Subclasses decide the client role and message handling.
 */
public abstract class CommunicationEndpoint
{
    private static Logger _logger = LoggerFactory.getLogger(CommunicationEndpoint.class);

    /**
     * We'll remove the DeadRequests that have been idle for more than this amount of time
     */
    private static int DEAD_REQUEST_REMOVAL_TIME = 60000;

    /**
     * We'll scan for Dead Requests at least this often in milliseconds
     */
    private static int DEAD_REQUEST_CHECK_FREQUENCY = 60000;

    /**
     * We generate IDs according to the static incrementing int
     */
    private static AtomicInteger _idGenerator = new AtomicInteger();

    /**
     * We'll use a simple defaultObserver if one is not specified
     */
    private static DefaultObserver _defaultObserver = new DefaultObserver();

    /**
     * The number of milliseconds we will wait for a synchronous request to finish
     */
    private static int SYNCHRONOUS_TIMEOUT = 60 * 1000;


    /**
     * Id and session id are boxed, so a caller can set them to null; isAuthenticated checks for
     * that.
     */
    private Integer _id = -1;
    private String _name = null;
    private Integer _brilabexSessionId = -1; // a negative value means not authenticated
    private IMessageProcessor _messageProcessor = null;
    /**
     * Starts as the shared no-op observer rather than null. unregisterEndpointObserver sets it to
     * null, which is why callers check hasEndpointObserver first.
     */
    private ICommunicationEndpointObserver _observer = _defaultObserver;
    /**
     * Milliseconds, used by the sendRequest overload without a timeout; default 60000.
     */
    private int  _timeout = SYNCHRONOUS_TIMEOUT;
    /**
     * Set at construction, so the first dead-request scan can happen only after a full check
     * interval.
     */
    private long _lastCleanupScan = System.currentTimeMillis();
    /**
     * Copy-on-write, so the loops in close and ping see a snapshot and are unaffected by
     * connections added or removed meanwhile.
     */
    private List<IConnection> _connections = new CopyOnWriteArrayList<IConnection>();
    private IEndpointContainer _container = null;

    private int _maxBinaryMessageSize = 8192; // default to 8K
    private int _maxTextMessageSize = 1024; // default to 1K

    /**
     * A Map for tracking messages Response messages associated with SynchronizingContext
     */
    private SimplifiedConcurrentHashMap<Long,ResponseSynchronizationContext> _pendingOutboundRequests = new SimplifiedConcurrentHashMap<Long,ResponseSynchronizationContext>();
    
    /**
     * A Map for tracking messages that have requests to us from the remote endpoint.
     */
    private SimplifiedConcurrentHashMap<Long,RequestSynchronizationContext> _pendingInboundRequests = new SimplifiedConcurrentHashMap<Long,RequestSynchronizationContext>();

    protected CommunicationEndpoint()
    {
    }

    /**
     * 
     * @param id
     */
    protected CommunicationEndpoint(Integer id)
    {
        this.setId(id);
    }

    /**
    *
    * @return the maxBinaryMessageSize
    */
    public int getMaxBinaryMessageSize()
    {
        return _maxBinaryMessageSize;
    }

    /**
     * Setter for the max binary message size
     * 
     * @param value
     */
    public void setMaxBinaryMessageSize(int value)
    {
        _maxBinaryMessageSize = value;
    }

    /**
     *
     * @return maxTextMessageSize value
     */
    public int getMaxTextMessageSize()
    {
        return _maxTextMessageSize;
    }

    /**
     * Setter for the max text message size
     * 
     * @param value
     */
    public void setMaxTextMessageSize(int value)
    {
        _maxTextMessageSize = value;
    }
    
    /**
     * 
     * @return _pendingOutboundRequests
     */
    protected SimplifiedConcurrentHashMap<Long,ResponseSynchronizationContext> getPendingOutboundRequests() {
		return _pendingOutboundRequests;
	}
	

	/**
	 * 
	 * @return _pendingInboundRequests
	 */
	protected SimplifiedConcurrentHashMap<Long,RequestSynchronizationContext> getPendingInboundRequests() {
		return _pendingInboundRequests;
	}
	
	
    /**
     * Returns the pending inbound sync context for the message, creating and registering one if none exists.
     */
    protected RequestSynchronizationContext checkPendingInboundRequest(APIRequestMessage message)
    {
        // Keyed by the compound id, so every packet of the same inbound request resolves to one
        // context.
        long contextId = message.getContext().getCompoundId();
        RequestSynchronizationContext sync;
        
        // Lookup and insert run under the map's lock, so two callers of this method with the same
        // id cannot each create a context and overwrite the other's.
        synchronized(getPendingInboundRequests())
        {
            if (getPendingInboundRequests().containsKey(contextId)) 
            {
                sync = getPendingInboundRequests().get(contextId);
            }
            else {
                sync = new RequestSynchronizationContext(message);
                getPendingInboundRequests().put(contextId, sync);
            }
            
            return sync;
        }
    }

    
    /**
     * Generates the next endpoint id, wrapping back to the start when the maximum int value is reached.
     */
    public static synchronized int generateID()
    {
        // The counter is reset before incrementing, so after 2147483647 the next id is 2 rather
        // than a negative overflow; the first id ever returned is 1. The method lock keeps reset
        // and increment together.
        _idGenerator.compareAndSet(Integer.MAX_VALUE, 1);

        int generatedID = _idGenerator.incrementAndGet();
        if (_logger.isDebugEnabled()) {
            _logger.debug("Generating Endpoint ID [{}]", generatedID);
        }

        return generatedID;
    }


    public boolean hasPendingRequests()
    {
        return !_pendingOutboundRequests.isEmpty() || !_pendingInboundRequests.isEmpty();
    }


    public Integer getId()
    {
        return this._id;
    }


    protected void setId(Integer value)
    {
        this._id = value;
    }


    public String getName()
    {
        return this._name;
    }


    public void setName(String value)
    {
        this._name = value;
    }


    /**
     * A session id of 0 or more counts as authenticated; null or any negative value does not.
     */
    public boolean isAuthenticated()
    {
        boolean isAuthenticated = false;

        //if valid session - consider it authenticated
        if (this.getBrilabexSessionId() != null
                && this.getBrilabexSessionId() > -1)
        {
            isAuthenticated = true;
        }

        return isAuthenticated;
    }


    public Integer getBrilabexSessionId()
    {
        return this._brilabexSessionId;
    }


    public void setBrilabexSessionId(Integer value)
    {
        this._brilabexSessionId = value;
    }


    protected void cleanupDeadRequests()
    {
        //check frequency for clean-up
        long now = System.currentTimeMillis();
        // Scans run only when this method is called and more than 60000 ms have passed since the
        // last scan. A dead context can therefore linger until about two minutes after its last
        // packet, or longer between calls.
        long diff = now - this._lastCleanupScan;
        if (diff > DEAD_REQUEST_CHECK_FREQUENCY)
        {
            if (_logger.isTraceEnabled()) {
                _logger.trace("checking for dead requests [endpoint id: {}]", getId());
            }

            //ok, let's get started - set up a list to keep dead requests
            ArrayList<RequestSynchronizationContext> requestsToRemove =
                    new ArrayList<RequestSynchronizationContext>();

            //iterate over each of the pending sync contexts
            for (RequestSynchronizationContext syncContext : this.getPendingInboundRequests().values())
            {
                //get the time that the last packet was received
                long lastPacketTime = syncContext.getLastPacketTime();

                //determine if we found a dead group
                long deadWindow = now - lastPacketTime;
                // A context is dead when its last packet is more than 60000 ms old; e.g. a packet
                // at t=0 makes it removable from t=60001.
                if (deadWindow > DEAD_REQUEST_REMOVAL_TIME)
                {
                    if (_logger.isWarnEnabled()) {
                        _logger.warn("Dead RequestSynchronizationContext found [request id: {}]", syncContext.getSyncRequestId());
                    }

                    //we have found a dead request will remove it
                    requestsToRemove.add(syncContext);
                }
            }

            //iterate over requests to remove
            for (RequestSynchronizationContext syncContext : requestsToRemove)
            {
                this.getPendingInboundRequests().remove(Long.valueOf(syncContext.getSyncRequestId()));
            }

            //reset scan date/tracking
            this._lastCleanupScan = now;
        }
    }


    public void close()
    {
    	// Connections are closed but not removed from the list here. A connection that fails to
    	// close is logged and the rest are still closed.
    	synchronized(this)
    	{
            if (_logger.isDebugEnabled()) {
                _logger.debug("[Endpoint id: {}] closing", getId());
            }
    
            for (IConnection connection : getConnections())
            {
                try
                {
                    connection.close();
                }
                catch (Exception e)
                {
                    _logger.error("Error attempting to close connection {}: ", connection, e);
                }
            }
    	}
    }


    public boolean isConnected()
    {
        // Needs both a registered connection and a valid session; either alone reports not
        // connected.
        return (getOpenConnectionCount() > 0 && this.isAuthenticated());
    }


    private IEndpointContainer getContainer()
    {
        return _container;
    }


    public void registerContainer(IEndpointContainer value)
    {
        _container = value;
    }


    /**
     * Unregisters the current container.
     */
    public void unregisterContainer()
    {
        _container = null;
    }


    public boolean hasContainer()
    {
        return this.getContainer() != null;
    }


    protected List<IConnection> getConnections()
    {
    	return _connections;
    }


    public int getOpenConnectionCount()
    {
        // Counts registered connections; whether each is still open is not checked here.
        return this.getConnections().size();
    }


    public void registerConnection(IConnection connection)
    {
    	synchronized(this)
    	{
            // The list accepts duplicates, so a connection registered twice appears twice and is
            // picked twice as often by getConnection.
            boolean added = this.getConnections().add(connection);
            
            if (added)
            {
                if (_logger.isDebugEnabled()) {
                    _logger.debug("[Endpoint id: {}, connection id: {}] added Connection", getId(), connection.getId());
                }
            }
            else
            {
                _logger.error("[Endpoint id: {}, connection id: {}] FAILED to add Connection", getId(), connection.getId());
            }
    	}
    }


    /**
     * Removes the connection; when no connections remain, notifies the observer and removes this endpoint from its container.
     *
     * @param connection
     * @throws Exception
     */
    public void unregisterConnection(IConnection connection)
        throws Exception
    {
        synchronized(this)
        {
            // Removes only the first matching entry.
            boolean removed = this.getConnections().remove(connection);
            
            if (removed)
            {
                if (_logger.isDebugEnabled()) {
                    _logger.debug("[Endpoint id: {}, connection id: {}] removed Connection", getId(), connection.getId());
                }

                // now that the connection is removed, let's see if we should clean anything else up
                int openConnectionCount = 0;
                try
                {
                    openConnectionCount = this.getOpenConnectionCount();
                }
                catch(Exception eGetCount)
                {
                    _logger.error("Unable To Get Open Connection Count on [endpoint id: {}] : {}", getId(),
                            eGetCount.getMessage());
                }

                // If reading the count fails, it stays 0 and the endpoint is handled as having no
                // connections left.
                if (openConnectionCount == 0)
                {
                    if (_logger.isInfoEnabled()) {
                        _logger.info("All Connections are closed [endpoint id: {}]", getId());
                    }

                    // if we have an observer then let's notify it
                    if (this.hasEndpointObserver())
                    {
                        try
                        {
                            // Observer failures are logged and swallowed so that container removal
                            // still happens.
                            this.getEndpointObserver().endpointClosed(this);
                        }
                        catch (Exception e)
                        {
                            if (_logger.isInfoEnabled()) {
                                _logger.info("Error notifying CommunicationEndpoint Observer of Closed on Endpoint [id: {}]", this.getId());
                            }
                        }
                    }

                    // if we have a container then let's remove this object from the container
                    if (this.hasContainer())
                    {
                        if (_logger.isInfoEnabled()) {
                            _logger.info("Notifying CommunicationEndpoint Container to remove Endpoint [id: {}]", this.getId());
                        }
                        try
                        {
                            // Runs after the observer has been told. A failure here is rethrown as
                            // a plain Exception carrying only the message text.
                            this.getContainer().removeEndpoint(this.getId());
                        }
                        catch (Exception e)
                        {
                            String errorMsg = String.format("Error Removing Communication Endpoint From Container [id: %d, error: %s]",
                                            this.getId(), e.getMessage());

                            _logger.error(errorMsg);

                            throw new Exception(errorMsg);
                        }
                    }
                }
            }
            else
            {
                _logger.error(
                        "[Endpoint id: {}, connection id: {}, connection name: {}] FAILED to remove Connection - was not found",
                        getId(), connection.getId(), getName());
            }
        }
    }

    private void releaseConnection(IConnection connection)
    {
    }


    /**
     * Returns a randomly chosen open connection.
     *
     * @throws Exception if no open connections are available
     */
    public IConnection getConnection()
        throws Exception
    {
        /*
         * Connections may be closed and removed concurrently, so the count and the lookup by index
         * are performed while holding the lock on this endpoint.
         */
    	if (_logger.isTraceEnabled()) {
    		_logger.trace("attempting to acquire LOCK on CommunicationEndpoint [endpoint id: {}]", this.getId());
    	}
    	
        synchronized(this)
        {
        	if (_logger.isTraceEnabled()) {
        		_logger.trace("LOCK acquired successfully on CommunicationEndpoint [endpoint id: {}]", this.getId());
        	}

            int lo=0;
            int hi=this.getConnections().size();

            // nextInt(lo, hi) rejects an empty range, so an empty list is turned into this
            // exception first.
            if (hi <= 0)
            {
                throw new Exception("No open connections were available on endpoint " + this.getId());
            }
            
            // get a random index within the open connections list, between lo (inclusive) and hi (exclusive)
            int randomIndex = ThreadLocalRandom.current().nextInt(lo, hi);
            // E.g. with three connections the index is 0, 1 or 2, each equally likely. Holding the
            // lock keeps the size read and get together, since register and unregister lock the
            // same object.
            IConnection connection = this.getConnections().get(randomIndex);
            
            if (_logger.isTraceEnabled()) {
            	_logger.trace("using websocket connection [endpoint id: {}, connection index: {}]", this.getId(), randomIndex);
            }
            
            return connection;
        }
    }


    public void sendMessage(BrilabexMessage message) throws Exception
    {
    	if (_logger.isTraceEnabled()) {
    		_logger.trace("[msg id: {}] attempting to get available websocket connection", message.getContext().getRequestId());
    	}
    	
    	// get a random connection from our list of open connections
        IConnection connection = getConnection();
        
        try
        {
        	// Messages up to 8192 bytes go in one write; from 8193 bytes on they are split through
        	// PacketCollection.
        	if (message.getMessageSize() <= 8192)
            {
        		// send the message whole
        		if (_logger.isTraceEnabled()) {
        			_logger.trace("[msg id: {}] sending single-packet message", message.getContext().getRequestId());
        		}
        		
                message.writeContent(connection);
            }
            else
            {
                //create messages from the packet object
                PacketCollection packets = new PacketCollection(message);
                
                if (_logger.isTraceEnabled()) {
                	_logger.trace("[msg id: {}] sending multi-packet message", message.getContext().getRequestId());
                }
                
                packets.sendMessages(connection);
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            this.releaseConnection(connection);
        }
    }


    public void sendResponse(ResponseMessage message) throws Exception
    {
        if (_logger.isTraceEnabled()) {
            _logger.trace("sending response message [{}]", message);
        }

        this.sendMessage(message);
    }


    public ResponseMessage sendRequest(RequestMessage message)
        throws TimeoutException, Exception
    {
        // Uses the endpoint's timeout, in milliseconds.
        return this.sendRequest(message, this.getTimeout());
    }


    public ResponseMessage sendRequest(RequestMessage message, int timeout)
        throws TimeoutException, Exception
    {
        // The request id becomes the key the response is matched on.
        Long syncContextKey = Long.valueOf(message.getContext().getRequestId());
        return this.sendRequest(message, timeout, syncContextKey.longValue());
    }


    /**
     * 
     * @param message
     * @param timeout
     * @param syncContextKey - used primarily for connection authorization when the its not actually known yet
     * @return
     * @throws Exception
     */
    public ResponseMessage sendRequest(RequestMessage message, int timeout, long syncContextKey)
        throws TimeoutException, Exception
    {
        ResponseMessage response = null;

        //create a sync object
        ResponseSynchronizationContext sync = new ResponseSynchronizationContext(message);
        // The context is registered before the message is sent, so a response arriving immediately
        // still finds it. The finally block removes the key on success, timeout or send failure.
        try
        {
            //add the sync object to our outbound requests table
            ResponseSynchronizationContext orphanedSyncContext = this.getPendingOutboundRequests().put(syncContextKey, sync);
            // A context already under the same key is replaced; its waiter never gets a response
            // and ends by timeout.
            if (orphanedSyncContext != null)
            {
                Object[] logParams = {orphanedSyncContext.getSyncRequestId(), syncContextKey, message};
                _logger.warn("Response SynchronizationContext [key: {}] has been OPRHANED by new Request [new key: {}] {}  **NOTE** If there was a pending request, it will time out.", logParams);
            }


            if (_logger.isDebugEnabled()) {
                _logger.debug("Sending synchronous message, waiting for response [sync key: {}, message: {}]", syncContextKey, message);
            }

            //send the message using the transport layer
            this.sendMessage(message);

            //wait for the SyncObject to signal that the response is complete
            if (!sync.await(timeout, TimeUnit.MILLISECONDS))
            {
                // On expiry the caller gets TimeoutException and no response.
                throw new TimeoutException("Timed out " + message);
            }

            //get the message from the sync object
            response = sync.getResponse();
        }
        finally
        {
            //clean up
            this.getPendingOutboundRequests().remove(syncContextKey);
        }

        // Reached only when the await succeeded, and after the table entry has been removed.
        response.populateFromMessage();
        
        return response;
    }


    /**
     * Same pairing as sendRequest, but written straight to the given connection. This bypasses the
     * random pick and the 8192-byte split in sendMessage, and the key is always the request id.
     */
    protected ResponseMessage sendConnectionAuthRequest(IConnection connection, AuthRequestMessage message, int timeout)
        throws TimeoutException, Exception
    {
        ResponseMessage response = null;

        //create a sync object
        ResponseSynchronizationContext sync = new ResponseSynchronizationContext(message);
        Long syncContextKey = Long.valueOf(message.getContext().getRequestId());
        try
        {
            //add the sync object to our outbound requests table
            ResponseSynchronizationContext orphanedSyncContext = this.getPendingOutboundRequests().put(syncContextKey, sync);
            if (orphanedSyncContext != null)
            {
                Object[] logParams = {orphanedSyncContext.getSyncRequestId(), syncContextKey, message};
                _logger.warn("Response SynchronizationContext [key: {}] has been OPRHANED by new Request [new key: {}] {}  **NOTE** If there was a pending request, it will time out.", logParams);
            }


            if (_logger.isDebugEnabled()) {
                _logger.debug("Sending connection authentication message, waiting for response [sync key: {}, message: {}]", syncContextKey, message);
            }

            //send the message directly on the supplied connection rather than through sendMessage()
            message.writeContent(connection);

            //wait for the SyncObject to signal that the response is complete
            if (!sync.await(timeout, TimeUnit.MILLISECONDS))
            {
                throw new TimeoutException("Timed out " + message);
            }

            //get the message from the sync object
            response = sync.getResponse();
        }
        finally
        {
            //clean up
            this.getPendingOutboundRequests().remove(syncContextKey);
        }

        response.populateFromMessage();
        
        return response;
    }
    
    /**
     * Sends Ping to the remote host.
     */
    public void ping() throws Exception {
        // Pings every registered connection in turn; the first exception stops the loop and
        // reaches the caller.
        for(IConnection connection : getConnections()){
            connection.ping();
        }
    }

    public void setMessageProcessor(IMessageProcessor value)
    {
        this._messageProcessor = value;
    }


    protected IMessageProcessor getMessageProcessor()
    {
        return this._messageProcessor;
    }


    protected boolean hasEndpointObserver()
    {
        return this._observer != null;
    }


    public void registerEndpointObserver(ICommunicationEndpointObserver value)
    {
        _observer = value;
    }


    /**
     * Unregisters the current Observer.
     */
    public void unregisterEndpointObserver()
    {
        _observer = null;
    }


    protected ICommunicationEndpointObserver getEndpointObserver()
    {
        return _observer;
    }


    public int getTimeout()
    {
        return this._timeout;
    }


    public void setTimeout(int value)
    {
        this._timeout = value;
    }


    @Override
    public String toString()
    {
        ObjectToString buf = new ObjectToString(this.getClass().getSimpleName());
        buf.append("id", this.getId());
        buf.append("isConnected", this.isConnected());
        buf.append("open connections", this.getOpenConnectionCount());

        return buf.toString();
    }


    public abstract boolean isClientEndpoint();


    /**
     *
     * @param message
     * @throws Exception
     */
    public abstract void messageReceived(BrilabexMessage message) throws Exception;


    /**
     * Observer that ignores all endpoint events.
     */
    private static class DefaultObserver implements ICommunicationEndpointObserver
    {
        @Override
        public void endpointOpened(CommunicationEndpoint endpoint)
        {
        }


        @Override
        public void endpointClosed(CommunicationEndpoint endpoint)
        {
        }
    }
}
