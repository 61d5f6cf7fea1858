/*
 * Wraps one dispatching client endpoint together with a message processor and a connectivity
 * monitor, and turns entity operations (service calls, property reads and writes, VTQ updates,
 * events) into API request messages sent over that endpoint. Construction runs initialize, which
 * builds the endpoint, attaches a connection factory (the supplied one or one built from the
 * configurator), creates the processor with default handlers and prepares the monitor task without
 * starting it. start then starts the processor, re-attaches the factory and runs the monitor on a
 * daemon thread; shutdown closes the factory, disconnects, stops the monitor and stops the
 * processor. Each request method optionally forces a connection, fills a request context, sends it
 * with a timeout that falls back to the default, and turns an error result code into a
 * GenericHTTPException.
 */
package com.brilabex.communications.client;

import com.brilabex.common.RESTAPIConstants;
import com.brilabex.common.exceptions.GenericHTTPException;
import com.brilabex.common.utils.CollectionUtilities;
import com.brilabex.common.utils.StringUtilities;
import com.brilabex.common.utils.UniqueID;
import com.brilabex.communications.client.connection.IClientConnectionFactory;
import com.brilabex.communications.client.connection.netty.NettyClientConnectionFactory;
import com.brilabex.communications.client.endpoints.ClientCommunicationEndpoint;
import com.brilabex.communications.client.endpoints.DispatchingClientEndpoint;
import com.brilabex.communications.client.processor.ClientMessageProcessor;
import com.brilabex.communications.common.endpoints.monitor.ConnectivityMonitorTask;
import com.brilabex.communications.common.messaging.APIRequestMessage;
import com.brilabex.communications.common.messaging.RequestMessage;
import com.brilabex.communications.common.messaging.ResponseMessage;
import com.brilabex.communications.common.messaging.BrilabexMessage;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.relationships.RelationshipTypes;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.DatetimePrimitive;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.InfoTablePrimitive;
import com.brilabex.types.primitives.StringPrimitive;
import com.brilabex.types.primitives.VariantPrimitive;
import com.brilabex.types.primitives.structs.VTQ;
import com.brilabex.types.properties.collections.PendingPropertyUpdatesByProperty;
import com.brilabex.types.properties.collections.PendingPropertyUpdatesByThing;
import com.brilabex.types.properties.collections.PropertyValueList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The protected methods (initialize, initializeMessageProcessor, setMessageAuthentication,
 * sendRequest, getClientEndpoints) are the points a subclass can override to change setup,
 * authentication or how requests are sent.
 */
public abstract class BaseClient {
	/**
	 * Service invoked by readNamedProperties, which passes the wanted names as a one-column
	 * InfoTable parameter.
	 */
	public static final String GET_NAMED_PROPERTIES_SERVICE = "GetNamedPropertyValues";
	private static final Logger LOG = LoggerFactory.getLogger(BaseClient.class);
	/**
	 * Shared by every client instance; incrementAndGet means the first monitor thread is suffixed
	 * 1, the next 2, and so on across all clients.
	 */
	private static AtomicInteger _threadFactoryID = new AtomicInteger();
	/**
	 * One static shape shared by all instances; the keys writePropertyVTQ puts into each row must
	 * match these four field names exactly.
	 */
	private static DataShapeDefinition _namedVTQDataShape = new DataShapeDefinition();
	static {
		_namedVTQDataShape.addFieldDefinition(new FieldDefinition("name", BaseTypes.STRING));
		_namedVTQDataShape.addFieldDefinition(new FieldDefinition("time", BaseTypes.DATETIME));
		_namedVTQDataShape.addFieldDefinition(new FieldDefinition("value", BaseTypes.VARIANT));
		_namedVTQDataShape.addFieldDefinition(new FieldDefinition("quality", BaseTypes.STRING));
	}
	/**
	 * Created in initialize and set to null by disconnect; isConnected and checkConnection handle
	 * null, but the request methods read its id directly and so need a client that has not been
	 * disconnected.
	 */
	private ClientCommunicationEndpoint _endpoint;
	private ClientMessageProcessor _processor;
	private ConnectivityMonitorTask monitorTask;
	/**
	 * Either supplied by the constructor or built on first use by getClientConnectionFactory and
	 * then kept here, so later calls reuse the same factory.
	 */
	protected IClientConnectionFactory _customConnectionFactory = null;
	private ExecutorService _endpointMonitorService = null;
	/**
	 * False on construction, set true by shutdown and cleared again by start; isConnected reports
	 * false while it is true.
	 */
	private boolean _shutdown = false;
	
	private ClientConfigurator _config = null;

	/**
	 * Empty until initialize copies the configurator's name; hasGateway needs this and the type to
	 * be non-empty.
	 */
	private String _gatewayName = "";

	private String _gatewayType = "";

	/**
	 * Used by sendRequest whenever a caller passes a null or non-positive timeout.
	 */
	private int _defaultRequestTimeout = 60000;
	
	/**
	 * Because initialize runs inside this constructor, a subclass override of initialize or
	 * initializeMessageProcessor runs before the subclass's own field initializers and constructor
	 * body.
	 */
	public BaseClient(ClientConfigurator config) throws Exception {
		this._config = config;
		this.initialize();
	}
	
	/**
	 * The factory is stored before initialize so initialize can push X509 requirements into it and
	 * attach it instead of building a default one.
	 */
	public BaseClient(ClientConfigurator config, IClientConnectionFactory factory) throws Exception {
		this._config = config;
		this._customConnectionFactory = factory;
		this.initialize();
	}
	
	public ClientConfigurator getClientConfigurator() {
		return this._config;
	}
	
	public int getDefaultRequestTimeout() {
		return _defaultRequestTimeout;
	}

	/**
	 * Zero or negative values are ignored, so setDefaultRequestTimeout(0) leaves the previous
	 * value (60000 initially) in place.
	 */
	public void setDefaultRequestTimeout(int value) {
		if (value > 0) {
			_defaultRequestTimeout = value;
		}
	}
	
	/**
	 * The order matters: the endpoint must exist before the processor is attached to it and before
	 * the monitor task is built around it.
	 */
	protected void initialize() throws Exception {
		// X509 requirements are pushed only into a supplied Netty factory; a factory built from
		// the configurator gets its issuer and subject requirements through the builder instead.
		if (this._customConnectionFactory != null && this._customConnectionFactory instanceof NettyClientConnectionFactory) {
			if (_config.hasX509Requirements()) {
				NettyClientConnectionFactory nettyFactory = (NettyClientConnectionFactory) this._customConnectionFactory;
				nettyFactory.setX509Requirements(_config.getX509Requirements());
			}
		}
		
		// The endpoint id comes from the same global counter that also supplies request ids.
		this._endpoint = new DispatchingClientEndpoint(UniqueID.globalCounter(), this.getClientConfigurator());
		// Calling getClientConnectionFactory here builds and caches the default factory if none
		// was supplied.
		this._endpoint.setClientConnectionFactory(this.getClientConnectionFactory());
		this._gatewayName=this.getClientConfigurator().getName();
		this._gatewayType=this.getClientConfigurator().getType();
		
		// Runs after the endpoint exists because it sets the new processor on the endpoint.
		this.initializeMessageProcessor();
		
		this.getEndpoint().setName(this.getClientConfigurator().getName());
		
		// The monitor task is only created here; it does not run until start hands it to an
		// executor.
		this.monitorTask = new ConnectivityMonitorTask(this._endpoint, this._config.getReconnectInterval());
		this.monitorTask.setDutyCycleParameters(this._config.getDutyCyclePeriod(), this._config.getDutyCycleConnectedPercentage());
	}
	
	/**
	 * Thread pool sizing, thread timeout and queue size all come from the configurator; the
	 * default handlers are registered before the processor is attached, and later
	 * registerRequestHandler or registerResponseHandler calls go to this same processor.
	 */
	protected void initializeMessageProcessor(){
		// Create the message processor
		this._processor = new ClientMessageProcessor(this.getClientConfigurator().getMinThreads(), this.getClientConfigurator().getMaxThreads(), this.getClientConfigurator().getThreadTimeout(), this.getClientConfigurator().getQueueSize());
		
		// Set default request & response handlers
		this._processor.registerRequestHandler(new DefaultRequestHandler());
		this._processor.registerResponseHandler(new DefaultResponseHandler());
		
		// Set the message processor for the endpoint
		this._endpoint.setMessageProcessor(this._processor);		
	}
	
	/**
	 * Creates a client connection factory from the client configuration
	 */
	private IClientConnectionFactory createDefaultClientConnectionFactory() {
		ClientConfigurator config = this.getClientConfigurator();
		
		// Idle ping rate, connect and ping timeouts and the HTTP proxy settings are copied from
		// the configurator; the proxy port is passed on as an Integer.
		NettyClientConnectionFactory.Builder builder = new NettyClientConnectionFactory.Builder()
			.setIdlePingRate(config.getIdlePingRate())
			.setConnectTimeout(config.getConnectTimeout())
			.setPingTimeout(config.getPingTimeout())
			.useHttpProxy(config.getProxyHost(), Integer.valueOf(config.getProxyPort()), config.getProxyUser(), config.getProxyPass());
				
			// Issuer and subject requirements are applied on every build, with whatever values the
			// configurator returns.
			builder = builder
				.requireIssuerCN(config.getIssuerCN())
				.requireIssuerO(config.getIssuerO())
				.requireIssuerOU(config.getIssuerOU())
				.requireSubjectCN(config.getSubjectCN())
				.requireSubjectO(config.getSubjectO())
				.requireSubjectOU(config.getSubjectOU());
		
		return builder.build();
	}
	
	/**
	 * Synchronized so two threads cannot both see no factory and each build a default one; once
	 * built, every later call returns the cached factory.
	 */
	private synchronized IClientConnectionFactory getClientConnectionFactory() {
		IClientConnectionFactory factory;
		if (this._customConnectionFactory != null) {
			factory = this._customConnectionFactory;
		}
		else {
			this._customConnectionFactory = createDefaultClientConnectionFactory();
			factory = this._customConnectionFactory;
		}
		
		return factory;
	}
	
	public boolean isShutdown() {
		return this._shutdown;
	}
	
	public String getGatewayName() { return this._gatewayName; }
	
	public String getGatewayType() { return this._gatewayType; }
	
	/**
	 * True only when both the gateway name and the gateway type are non-empty.
	 */
	public boolean hasGateway() { return StringUtilities.isNonEmpty(_gatewayName) && StringUtilities.isNonEmpty(_gatewayType); }

	/**
	 * Null before start and again after shutdown.
	 */
	public ExecutorService getEndpointMonitor() {
		return this._endpointMonitorService;
	}
	
	public int getId() {
		return this._endpoint.getId();
	}
	
	public ClientCommunicationEndpoint getEndpoint() {
		return this._endpoint;
	}
	
	public void connect() throws Exception {
		this._endpoint.connect();
	}

	/**
	 * After this, getId and the request methods cannot use the endpoint, checkConnection throws
	 * ConnectionException and isConnected returns false.
	 */
	public void disconnect() throws Exception {
		this._endpoint.close();
		this._endpoint = null;
	}
	
	/**
	 * Resetting the duty cycle lets the monitor reconnect even while it is in its off period; the
	 * outcome of the wait is not checked, so the request goes ahead after at most the connect
	 * timeout whether or not a connection came up.
	 */
	private void forceConnect() {
		// Make sure we are connected before we start
		if(!this.isConnected()){
			LOG.debug("Duty cycle off. Force connecting to handle request.");
			monitorTask.resetDutyCycle();
			this.waitForConnection(this._config.getConnectTimeout());
		}
	}
	
	/**
	 * Same call without forcing a connection first.
	 */
	public InfoTable invokeService(RelationshipTypes.BrilabexEntityTypes entityType, String entityName, String service, ValueCollection parameters, Integer timeout) throws TimeoutException, ConnectionException,Exception {
		return this.invokeService(entityType, entityName, service, parameters, false, timeout);
	}

	/**
	 * Sends a POST on the Services characteristic with the service name as target and returns the
	 * result InfoTable; an error result code is thrown as GenericHTTPException, with the result
	 * message used for both message arguments.
	 */
	public InfoTable invokeService(RelationshipTypes.BrilabexEntityTypes entityType, String entityName, String service, ValueCollection parameters, boolean forceConnect, Integer timeout) throws TimeoutException, ConnectionException,Exception {
		// Make sure we are connected before we start
		if(forceConnect)
			this.forceConnect();
		
		// Do the process call
		APIRequestMessage message = new APIRequestMessage();
		// A session id is added only while the endpoint is authenticated; otherwise a warning is
		// logged and the message is sent without one.
		this.setMessageAuthentication(message);

		message.getRequestContext().setRequestId(UniqueID.globalCounter());
		message.getRequestContext().setEndpointId(this._endpoint.getId());
		message.getRequestContext().setMethod(RESTAPIConstants.Method.POST);
		message.getRequestContext().setEntityType(entityType);
		message.getRequestContext().setEntityName(entityName);
		message.getRequestContext().setCharacteristic(RESTAPIConstants.Characteristic.Services);
		message.getRequestContext().setTarget(service);
		message.getRequestContext().setParameters(parameters);
		
		// A null or non-positive timeout is replaced by the default inside sendRequest.
		ResponseMessage response = this.sendRequest(message, timeout);
		if(response.getResponseContext().getResultCode().isError())
			throw new GenericHTTPException(response.getResponseContext().getResultMessage(), response.getResponseContext().getResultMessage(), response.getResponseContext().getResultCode());
		
		return response.getResponseContext().getResult();		
	}	
	
	public void writeProperty(RelationshipTypes.BrilabexEntityTypes entityType, String entityName, String propertyName, IPrimitiveType value, Integer timeout) throws TimeoutException, ConnectionException,Exception {
		this.writeProperty(entityType, entityName, propertyName, value, false, timeout);
	}
	
	/**
	 * Wraps the single value in a one-entry collection, so it takes the same PUT path as a
	 * multi-property write.
	 */
	public void writeProperty(RelationshipTypes.BrilabexEntityTypes entityType, String entityName, String propertyName, IPrimitiveType value, boolean forceConnect, Integer timeout) throws TimeoutException, ConnectionException,Exception {
		ValueCollection propertyValues = new ValueCollection();
		propertyValues.put(propertyName, value);
		this.writeProperties(entityType, entityName, propertyValues, forceConnect, timeout);
	}
	
	public void writeProperties(RelationshipTypes.BrilabexEntityTypes entityType, String entityName, ValueCollection propertyValues, Integer timeout) throws TimeoutException, ConnectionException,Exception {
		this.writeProperties(entityType, entityName, propertyValues, false, timeout);
	}
	
	/**
	 * A PUT on Properties with target "*" writes every entry of propertyValues in one request; no
	 * result is returned, only errors are thrown.
	 */
	public void writeProperties(RelationshipTypes.BrilabexEntityTypes entityType, String entityName, ValueCollection propertyValues, boolean forceConnect, Integer timeout) throws TimeoutException, ConnectionException,Exception {
		// Make sure we are connected before we start
		if(forceConnect)
			this.forceConnect();
		
		// Do the process call
		APIRequestMessage message = new APIRequestMessage();
		this.setMessageAuthentication(message);

		message.getRequestContext().setRequestId(UniqueID.globalCounter());
		message.getRequestContext().setEndpointId(this._endpoint.getId());
		message.getRequestContext().setMethod(RESTAPIConstants.Method.PUT);
		message.getRequestContext().setEntityType(entityType);
		message.getRequestContext().setEntityName(entityName);
		message.getRequestContext().setCharacteristic(RESTAPIConstants.Characteristic.Properties);
		message.getRequestContext().setTarget("*");
		message.getRequestContext().setParameters(propertyValues);
		
		ResponseMessage response = this.sendRequest(message, timeout);
		if(response.getResponseContext().getResultCode().isError())
			throw new GenericHTTPException(response.getResponseContext().getResultMessage(), response.getResponseContext().getResultMessage(), response.getResponseContext().getResultCode());
	}	
	
	public void writePropertyVTQ(RelationshipTypes.BrilabexEntityTypes entityType, String entityName, String propertyName, VTQ value, Integer timeout) throws TimeoutException, ConnectionException,Exception {
		this.writePropertyVTQ(entityType, entityName, propertyName, value, false, timeout);
	}
	
	/**
	 * Builds a one-row table in the shared VTQ shape: the property name, the VTQ's time and value,
	 * and its quality as the enum constant's name string.
	 */
	public void writePropertyVTQ(RelationshipTypes.BrilabexEntityTypes entityType, String entityName, String propertyName, VTQ value, boolean forceConnect, Integer timeout) throws TimeoutException, ConnectionException,Exception {
		InfoTable propertyValues = new InfoTable();
		propertyValues.setDataShape(_namedVTQDataShape);
		
		ValueCollection values = new ValueCollection();
		values.put("name", new StringPrimitive(propertyName));
		values.put("time", new DatetimePrimitive(value.getTime()));
		values.put("value", new VariantPrimitive(value.getValue()));
		values.put("quality", new StringPrimitive(value.getQuality().name()));
		propertyValues.addRow(values);
		
		this.writePropertiesVTQ(entityType, entityName, propertyValues, forceConnect, timeout);
	}
	
	public void writePropertiesVTQ(RelationshipTypes.BrilabexEntityTypes entityType, String entityName, InfoTable propertyValues, Integer timeout) throws TimeoutException, ConnectionException,Exception {
		this.writePropertiesVTQ(entityType, entityName, propertyValues, false, timeout);
	}
	
	/**
	 * Sends the table as the "values" parameter of a POST to the entity's UpdatePropertyValues
	 * service.
	 */
	public void writePropertiesVTQ(RelationshipTypes.BrilabexEntityTypes entityType, String entityName, InfoTable propertyValues, boolean forceConnect, Integer timeout) throws TimeoutException, ConnectionException,Exception {
		// Make sure we are connected before we start
		if(forceConnect)
			this.forceConnect();
		
		// Do the process call
		APIRequestMessage message = new APIRequestMessage();
		this.setMessageAuthentication(message);

		message.getRequestContext().setRequestId(UniqueID.globalCounter());
		message.getRequestContext().setEndpointId(this._endpoint.getId());
		message.getRequestContext().setMethod(RESTAPIConstants.Method.POST);
		message.getRequestContext().setEntityType(entityType);
		message.getRequestContext().setEntityName(entityName);
		message.getRequestContext().setCharacteristic(RESTAPIConstants.Characteristic.Services);
		message.getRequestContext().setTarget("UpdatePropertyValues");
		
		ValueCollection params = new ValueCollection();
		params.put("values", new InfoTablePrimitive(propertyValues));
		message.getRequestContext().setParameters(params);
		
		ResponseMessage response = this.sendRequest(message, timeout);
		if(response.getResponseContext().getResultCode().isError())
			throw new GenericHTTPException(response.getResponseContext().getResultMessage(), response.getResponseContext().getResultMessage(), response.getResponseContext().getResultCode());
	}
	
	public void writePropertiesVTQ(RelationshipTypes.BrilabexEntityTypes entityType, PendingPropertyUpdatesByThing pendingUpdates, Integer timeout) throws TimeoutException, ConnectionException,Exception {
		this.writePropertiesVTQ(entityType, pendingUpdates, false, timeout);
	}
	
	/**
	 * Each thing with pending updates gets its own request to the Things entity type under the
	 * thing's name; a null pendingUpdates does nothing.
	 */
	public void writePropertiesVTQ(RelationshipTypes.BrilabexEntityTypes entityType, PendingPropertyUpdatesByThing pendingUpdates, boolean forceConnect, Integer timeout) throws TimeoutException, ConnectionException,Exception {
		if(pendingUpdates != null) {
			// For each thing with pending updates...
			for(String thingName : pendingUpdates.keySet()) {
				// Things whose pending updates are null or empty are skipped, so nothing is
				// drained or sent for them.
				if(CollectionUtilities.isNonEmpty(pendingUpdates.getPendingUpdates(thingName))) {
					// Drain the pending updates of all property items
					PendingPropertyUpdatesByProperty updates = pendingUpdates.drainPendingUpdates(thingName);
					
					// Attempt to send the update request
					ValueCollection parameters = new ValueCollection();
					parameters.put("values", new InfoTablePrimitive(updates.toInfoTable()));
					// If a thing's request fails, the drained lists are put back into their queues
					// and the exception is rethrown; things sent earlier in this loop stay sent
					// and later things are not tried in this call.
					try {
						this.invokeService(RelationshipTypes.BrilabexEntityTypes.Things, thingName, "UpdateSubscribedPropertyValues", parameters, forceConnect, timeout);
					} catch (Exception eUpdate) {
						// Upon failure, re-queue up the message for later
						for(String propertyKey : updates.keySet()) {
							PropertyValueList propertyUpdates = updates.get(propertyKey);
							// Relies on the thing still holding an entry for every property key
							// that was drained.
							pendingUpdates.getPendingUpdates(thingName).get(propertyKey).replaceInQueue(propertyUpdates);
						}
						
						// Push the error up the stack
						throw eUpdate;
					}
				}
			}
		}
	}
	
	public void fireEvent(RelationshipTypes.BrilabexEntityTypes entityType, String entityName, String eventName, ValueCollection eventPayload, Integer timeout) throws TimeoutException, ConnectionException,Exception {
		this.fireEvent(entityType, entityName, eventName, eventPayload, false, timeout);
	}
	
	/**
	 * Sends a POST on the Events characteristic with the event name as target and the payload as
	 * its parameters; only errors come back.
	 */
	public void fireEvent(RelationshipTypes.BrilabexEntityTypes entityType, String entityName, String eventName, ValueCollection eventPayload, boolean forceConnect, Integer timeout) throws TimeoutException, ConnectionException,Exception {
		// Make sure we are connected before we start
		if(forceConnect)
			this.forceConnect();
		
		// Do the process call
		APIRequestMessage message = new APIRequestMessage();
		this.setMessageAuthentication(message);

		message.getRequestContext().setRequestId(UniqueID.globalCounter());
		message.getRequestContext().setEndpointId(this._endpoint.getId());
		message.getRequestContext().setMethod(RESTAPIConstants.Method.POST);
		message.getRequestContext().setEntityType(entityType);
		message.getRequestContext().setEntityName(entityName);
		message.getRequestContext().setCharacteristic(RESTAPIConstants.Characteristic.Events);
		message.getRequestContext().setTarget(eventName);
		message.getRequestContext().setParameters(eventPayload);
		
		ResponseMessage response = this.sendRequest(message, timeout);
		if(response.getResponseContext().getResultCode().isError())
			throw new GenericHTTPException(response.getResponseContext().getResultMessage(), response.getResponseContext().getResultMessage(), response.getResponseContext().getResultCode());
	}
	
	/**
	 * Reading all properties is a single-property read with the wildcard target "*".
	 */
	public InfoTable readProperties(RelationshipTypes.BrilabexEntityTypes entityType, String entityName, Integer timeout) throws TimeoutException, ConnectionException,Exception{
		return this.readProperty(entityType, entityName, "*", false, timeout);
	}
	
	public InfoTable readProperties(RelationshipTypes.BrilabexEntityTypes entityType, String entityName, boolean forceConnect, Integer timeout) throws TimeoutException, ConnectionException,Exception{
		return this.readProperty(entityType, entityName, "*", forceConnect, timeout);
	}
	
	public InfoTable readNamedProperties(RelationshipTypes.BrilabexEntityTypes entityType, String entityName, List<String> propertyNames, Integer timeout) throws TimeoutException, ConnectionException,Exception{
		return this.readNamedProperties(entityType, entityName, propertyNames, false, timeout);
	}
	
	/**
	 * Builds a table with one string column "name" and one row per requested name in list order;
	 * an empty list sends a zero-row table, and a null list throws at the for-each.
	 */
	public InfoTable readNamedProperties(RelationshipTypes.BrilabexEntityTypes entityType, String entityName, List<String> propertyNames, boolean forceConnect, Integer timeout) throws TimeoutException, ConnectionException,Exception{
		ValueCollection params = new ValueCollection();
		InfoTable it = new InfoTable();
		it.getDataShape().addFieldDefinition(new FieldDefinition("name", BaseTypes.STRING));
		for(String propertyName: propertyNames){
			ValueCollection values = new ValueCollection();
			values.put("name", new StringPrimitive(propertyName));
			it.addRow(values);
		}
		
		params.put("propertyNames", new InfoTablePrimitive(it));
		
		return this.invokeService(entityType, entityName, BaseClient.GET_NAMED_PROPERTIES_SERVICE, params, forceConnect, timeout);
	}
	
	public InfoTable readProperty(RelationshipTypes.BrilabexEntityTypes entityType, String entityName, String property, Integer timeout) throws TimeoutException, ConnectionException,Exception{
		return this.readProperty(entityType, entityName, property, false, timeout);
	}
	
	/**
	 * Sends a GET on Properties with the property name (or "*") as target and no parameters,
	 * returning the result InfoTable.
	 */
	public InfoTable readProperty(RelationshipTypes.BrilabexEntityTypes entityType, String entityName, String property, boolean forceConnect, Integer timeout) throws TimeoutException, ConnectionException,Exception{
		// Make sure we are connected before we start
		if(forceConnect)
			this.forceConnect();
		
		// Do the process call
		APIRequestMessage message = new APIRequestMessage();
		this.setMessageAuthentication(message);

		message.getRequestContext().setRequestId(UniqueID.globalCounter());
		message.getRequestContext().setEndpointId(this._endpoint.getId());
		message.getRequestContext().setMethod(RESTAPIConstants.Method.GET);
		message.getRequestContext().setEntityType(entityType);
		message.getRequestContext().setEntityName(entityName);
		message.getRequestContext().setCharacteristic(RESTAPIConstants.Characteristic.Properties);
		message.getRequestContext().setTarget(property);
		
		ResponseMessage response = this.sendRequest(message, timeout);
		if(response.getResponseContext().getResultCode().isError())
			throw new GenericHTTPException(response.getResponseContext().getResultMessage(), response.getResponseContext().getResultMessage(), response.getResponseContext().getResultCode());
		
		return response.getResponseContext().getResult();		
	}
 	
	/**
	 * Used by every request method; a subclass can override it to authenticate messages
	 * differently.
	 */
	protected void setMessageAuthentication(BrilabexMessage message) {
		if(this.getEndpoint().isAuthenticated()) {
			Integer sessionId = this.getEndpoint().getBrilabexSessionId();
			message.getContext().setSessionId(sessionId);
		}
		else
			LOG.warn("Unable to set message authentication because Client CommunicationEndpoint is not authenticated");
	}
	
	public void registerRequestHandler(IRequestHandler handler) {
		this._processor.registerRequestHandler(handler);
	}
	
	public void registerResponseHandler(IResponseHandler handler) {
		this._processor.registerResponseHandler(handler);
	} 
	
	/**
	 * Distinguishes a client with no endpoint (after disconnect) from one whose endpoint exists
	 * but is not connected.
	 */
	public void checkConnection() throws ConnectionException {
		if(this._endpoint == null)
			throw new ConnectionException("Client does not have an endpoint connected");
		
		if(!this._endpoint.isConnected())
			throw new ConnectionException("Client is not connected");
	}
	
	public boolean isConnected() {
		// False while shut down or after disconnect; otherwise the endpoint's own state.
		return (this.isShutdown() || this.getEndpoint() == null) ? false: this.getEndpoint().isConnected();
	}
	
	/**
	 * Polls every 500 ms until connected or until the deadline passes, so a timeout of 2000 checks
	 * about four times; a zero or negative timeout returns false without checking.
	 */
	public boolean waitForConnection(int timeout) {
		long expire = System.currentTimeMillis() + timeout;
		while(System.currentTimeMillis() < expire) {
			if(this.isConnected())
				return true;
			
			// Otherwise, need to wait for connection
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
				LOG.warn("Thread interrupted while waiting for connection.");
				// Restores the interrupt flag so callers further up can still see the
				// interruption, then gives up.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * For example, a timeout of null, 0 or -5 becomes the default (60000 unless changed), while
	 * 3000 is passed through unchanged.
	 */
	protected ResponseMessage sendRequest(RequestMessage message, Integer timeout) throws TimeoutException, ConnectionException,Exception{
		// Check to see if the timeout value isn't being given, if so then we use the default timeout.
		Integer integer = ((timeout==null) || (timeout<=0) ? getDefaultRequestTimeout() : timeout);
		// Single endpoint send request
		ResponseMessage resp = this._endpoint.sendRequest(message, integer);
		return resp;
	}
	
	/**
	 * Always a one-element list holding the current endpoint, which is null after disconnect.
	 */
	protected List<ClientCommunicationEndpoint> getClientEndpoints(){
		ArrayList<ClientCommunicationEndpoint> endpoints = new ArrayList<ClientCommunicationEndpoint>();
		endpoints.add(this.getEndpoint());
		return endpoints;
	}
	
	/**
	 * Re-attaching the factory reuses the cached one; _shutdown is cleared only after the
	 * processor and monitor have been started.
	 */
	public void start() throws Exception {
		// Start the message processor
		this._processor.start();
		
		// Re-apply the connection factory to the endpoint
		this._endpoint.setClientConnectionFactory(this.getClientConnectionFactory());
		
		// Start endpoint monitor
		this.startEndpointMonitor();

		this._shutdown = false;
		
	}
	
	/**
	 * The factory is closed before disconnect nulls the endpoint it is read from;
	 * stopEndpointMonitor reads the executor directly, so shutdown expects start to have run
	 * first.
	 */
	public void shutdown() throws Exception {
		this._endpoint.getClientConnectionFactory().close();
		this.disconnect();
		
		// Stop the endpoint monitor
		this.stopEndpointMonitor();
		
		// Stop the message processor
		this._processor.shutdown();

		this._shutdown = true;
	}
	
	/**
	 * A new single-thread executor is created on each start; a failure is logged and not rethrown,
	 * so start still completes.
	 */
	private void startEndpointMonitor() {
		try {
			// Start endpoint monitor thread
			this._endpointMonitorService = Executors.newSingleThreadExecutor(new EndpointMonitorThreadFactory());
			this.getEndpointMonitor().execute(this.monitorTask);
		} catch (Exception x) {
			LOG.error("ERROR occurred trying to start CommunicationEndpoint Monitor: {}", x.toString());
		}	
	}
	
	private void stopEndpointMonitor() {
		LOG.info("CommunicationEndpoint Monitor - STOPPING...");
		// shutdownNow interrupts the monitor thread running the task.
		this.getEndpointMonitor().shutdownNow();
		this._endpointMonitorService = null;
		LOG.info("CommunicationEndpoint Monitor - OFF");
	}
	
	/**
	 * Monitor threads are daemons, so they never keep the JVM alive on their own, and each gets a
	 * numbered name from the shared counter.
	 */
	private class EndpointMonitorThreadFactory implements ThreadFactory {

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r);
			thread.setName("Client-EndpointMonitor-" + Integer.toString(_threadFactoryID.incrementAndGet()));
			thread.setDaemon(true);
			return thread;
		}
	}
	
	/**
	 * Registered by default; it only logs the incoming request and leaves the response as it was.
	 */
	private class DefaultRequestHandler implements IRequestHandler {

		@Override
		public void handleRequest(APIRequestMessage request, ResponseMessage response) throws Exception {
			LOG.warn("Using default request handler. {}", request);
		}
		
	}

	/**
	 * Registered by default; it ignores every response it is given.
	 */
	private class DefaultResponseHandler implements IResponseHandler {

		@Override
		public void handleResponse(ResponseMessage message) throws Exception {
		}
		
	}
}
