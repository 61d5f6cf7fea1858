/*
 * Keeps a registry of virtual things, keyed by binding name, and named data shape definitions. It
 * binds and unbinds those things with the server over the endpoint, and answers API requests made
 * to them. The constructor registers the client as endpoint observer and request handler, so each
 * time the endpoint opens, endpointOpened binds every registered thing. Incoming requests go
 * through handleRequest, which finds the thing by entity name and routes the call to the thing,
 * the tunnel manager or the content loader. Every bind and unbind overload funnels into its List
 * form, which sends one BindRequestMessage and sets each thing's bound flag only on a success
 * code.
 */
package com.brilabex.communications.client;

import com.brilabex.common.RESTAPIConstants;
import com.brilabex.common.exceptions.GenericHTTPException;
import com.brilabex.common.exceptions.InvalidRequestException;
import com.brilabex.common.interfaces.IDataShapeDefinitionProvider;
import com.brilabex.common.utils.CollectionUtilities;
import com.brilabex.common.utils.StringUtilities;
import com.brilabex.common.utils.UniqueID;
import com.brilabex.communications.client.connection.IClientConnectionFactory;
import com.brilabex.communications.client.things.SDKGatewayThing;
import com.brilabex.communications.client.things.VirtualThing;
import com.brilabex.communications.client.things.VirtualThingCollection;
import com.brilabex.communications.client.things.contentloader.ContentLoader;
import com.brilabex.communications.client.things.tunnels.TunnelManager;
import com.brilabex.communications.common.CommonServiceNames;
import com.brilabex.communications.common.contexts.APIRequestContext;
import com.brilabex.communications.common.endpoints.CommunicationEndpoint;
import com.brilabex.communications.common.endpoints.ICommunicationEndpointObserver;
import com.brilabex.communications.common.messaging.APIRequestMessage;
import com.brilabex.communications.common.messaging.BindRequestMessage;
import com.brilabex.communications.common.messaging.ResponseMessage;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.metadata.collections.DataShapeDefinitionCollection;
import com.brilabex.metadata.collections.FieldDefinitionCollection;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.NumberPrimitive;
import com.brilabex.types.primitives.StringPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectedThingClient extends BaseClient implements IRequestHandler, IDataShapeDefinitionProvider,
        ICommunicationEndpointObserver {
    private static final Logger LOG = LoggerFactory.getLogger(ConnectedThingClient.class);

    /**
     * Filled by bindThing and emptied by unbindThing; handleRequest looks things up here by entity
     * name, so a request for a name not in it fails with not found.
     */
    private VirtualThingCollection _virtualThings = new VirtualThingCollection();
    /**
     * Filled by defineDataShapeDefinition and read by name through getDataShapeDefinition.
     */
    private DataShapeDefinitionCollection _dataShapeDefinitions = new DataShapeDefinitionCollection();
    /**
     * Stays null unless tunnels are enabled in the configuration; handleRequest answers tunnel
     * service calls with not-implemented in that case.
     */
    private TunnelManager _tunnelManager;
    /**
     * Stays null unless the content loader is enabled; content loader service calls are then
     * answered with not-implemented.
     */
    private ContentLoader _contentLoader;

    public ConnectedThingClient(ClientConfigurator config, IClientConnectionFactory factory) throws Exception {
        super(config, factory);

        if (config.isTunnelsEnabled()) {
            _tunnelManager = new TunnelManager(config);
        }
        if (config.isContentLoaderEnabled()) {
            _contentLoader = new ContentLoader();
        }

        // The gateway thing enters the collection like any other, so the bind-all on endpoint open
        // includes it; bindThing only sends a request now if the endpoint is already connected.
        if (hasGateway()) { // We got the gateway stuff in the config, so drop the SDK thing in
            SDKGatewayThing sdkThing = new SDKGatewayThing(getGatewayName(), this);
            bindThing(sdkThing);
        }
        // Without this registration endpointOpened is never called, and things added while
        // disconnected would never be bound.
        getEndpoint().registerEndpointObserver(this);
        registerRequestHandler(this);
    }

    public ConnectedThingClient(ClientConfigurator config) throws Exception {
        this(config, null);
    }

    @Override
    public void start() throws Exception {
        super.start();
    }

    @Override
    public void shutdown() throws Exception {
        // The inner finally shuts the tunnel manager down even when unbinding throws; the outer
        // catch only logs an Exception from either step, so super.shutdown still runs.
        try {
            try {
                unbindAllThings();
            } finally {
                if (_tunnelManager != null) {
                    _tunnelManager.shutdown();
                }
            }
        } catch (Exception e) {
            LOG.warn("Unable To unbind things.  Error: " + e.getMessage());
        }
        super.shutdown();
    }

    /**
     * Returns the field itself, so definitions put into the result are visible to
     * getDataShapeDefinition.
     */
    public DataShapeDefinitionCollection getDataShapeDefinitions() {
        return _dataShapeDefinitions;
    }

    @Override
    public DataShapeDefinition getDataShapeDefinition(String name) {
        return this.getDataShapeDefinitions().get(name);
    }

    public VirtualThingCollection getThings() {
        return _virtualThings;
    }

    public VirtualThing getThing(String boundName) {
        return _virtualThings.get(boundName);
    }

    /**
     * The thing is put in the collection before the bind request, because bind marks success
     * through getThing; if the request fails the exception propagates and the thing stays
     * registered but unbound.
     */
    public void bindThing(VirtualThing thing) throws Exception {
        _virtualThings.put(thing.getBindingName(), thing);
        if (getEndpoint().isConnected()) {
            bind(thing.getBindingName());
        }
    }

    /**
     * Removal happens before the request, so a failed unbind still leaves the thing out of the
     * collection, and unbind cannot reset its bound flag.
     */
    public void unbindThing(VirtualThing thing) throws Exception {
        _virtualThings.remove(thing.getBindingName());
        if (getEndpoint().isConnected()) {
            unbind(thing.getBindingName());
        }
    }

    /**
     * Does nothing while disconnected or with no things; the endpoint-open callback relies on this
     * to bind everything at once.
     */
    public void bindAllThings() throws Exception {
        if (getEndpoint().isConnected() && CollectionUtilities.isNonEmpty(_virtualThings)) {
            bind(_virtualThings.getBindingNames());
        }
    }

    public void unbindAllThings() throws Exception {
        if (getEndpoint().isConnected() && CollectionUtilities.isNonEmpty(_virtualThings)) {
            unbind(_virtualThings.getBindingNames());
        }
    }

    public void defineDataShapeDefinition(String name, FieldDefinitionCollection fields) {
        DataShapeDefinition dataShapeDefinition = new DataShapeDefinition(fields);
        this._dataShapeDefinitions.put(name, dataShapeDefinition);
    }

    /**
     * The thing must exist before any dispatch, giving not found otherwise; a function type other
     * than INVOKE, WRITE or QUERY matches no case, so no result is set and nothing is thrown.
     */
    @Override
    public void handleRequest(APIRequestMessage request, ResponseMessage response) throws Exception {
        APIRequestContext context = request.getRequestContext();

        String thingName = context.getEntityName();
        VirtualThing thing = getThing(thingName);
        if (thing == null) {
            throw new InvalidRequestException("Thing [" + thingName + "] Does Not Exist", RESTAPIConstants.StatusCode.STATUS_NOT_FOUND);
        }

        switch (context.getFunctionType()) {
            case INVOKE:
                // Services and Events share one dispatch path; any other characteristic on an
                // INVOKE is a bad request.
                if (context.getCharacteristic() == RESTAPIConstants.Characteristic.Services ||
                        context.getCharacteristic() == RESTAPIConstants.Characteristic.Events) {
                    // The fixed names are checked first, then tunnel services, then content loader
                    // services, and only then the thing's own services, so a thing service sharing
                    // one of those names is never reached.
                    if (context.getTarget().equals("GetMetadata")) {
                        response.getResponseContext().setResult(thing.createJSONMetadata());
                    }
                    else if (context.getTarget().equals("NotifyPropertyUpdate")) {
                        // Subscriptions are reloaded before the state sync; no result is set on
                        // the response.
                        thing.loadPropertySubscriptions();
                        thing.loadEventSubscriptions();
                        thing.handleSynchronizeState();
                    }
                    else if (context.getTarget().equals("GetEdgeThings")) {
                        response.getResponseContext().setResult(getEdgeThings());
                    }
                    else {
                        // If this is a tunneling service request, pass it straight to the TunnelManager.
                        if (CommonServiceNames.TunnelServices.contains(context.getTarget())) {
                            // Both the configuration flag and a constructed manager are required;
                            // either missing gives not-implemented.
                            if (!getClientConfigurator().isTunnelsEnabled() || _tunnelManager == null) {
                                throw new GenericHTTPException(thingName + " does not support tunneling.", RESTAPIConstants.StatusCode.STATUS_NOT_IMPLEMENTED);
                            }
                            response.getResponseContext().setResult(_tunnelManager.handleServiceRequest(context.getTarget(), context.getParameters()));
                        }
                        // If this is a content loader request, pass it to the ContentLoader.
                        else if (CommonServiceNames.ContentLoaderServices.contains(context.getTarget())) {
                            if (!getClientConfigurator().isContentLoaderEnabled() || _contentLoader == null) {
                                throw new GenericHTTPException(thingName + " does not support content loading.", RESTAPIConstants.StatusCode.STATUS_NOT_IMPLEMENTED);
                            }
                            response.getResponseContext().setResult(_contentLoader.handleServiceRequest(context.getTarget(), context.getParameters()));
                        }
                        else {
                            response.getResponseContext().setResult(thing.handleServiceRequest(context.getTarget(), context.getParameters()));
                        }
                    }
                }
                else {
                    throw new InvalidRequestException("Invalid Invocation Request on [" + context.getEntityName() + "] for [" + context.getCharacteristic() + "]", RESTAPIConstants.StatusCode.STATUS_BAD_REQUEST);
                }
                break;
            // Only property writes are accepted, and a successful write sets no result.
            case WRITE:
                if (context.getCharacteristic() == RESTAPIConstants.Characteristic.Properties) {
                    thing.handlePropertyWrite(context.getTarget(), context.getParameters());
                }
                else {
                    throw new InvalidRequestException("Invalid Write Request on [" + context.getEntityName() + "] for [" + context.getCharacteristic() + "]", RESTAPIConstants.StatusCode.STATUS_BAD_REQUEST);
                }
                break;
            // Reads are only supported for properties and return whatever the thing reports for
            // the target name.
            case QUERY:
                if (context.getCharacteristic() == RESTAPIConstants.Characteristic.Properties) {
                    response.getResponseContext().setResult(thing.handlePropertyRead(context.getTarget()));
                }
                else {
                    throw new InvalidRequestException("Invalid Read Request on [" + context.getEntityName() + "] for [" + context.getCharacteristic() + "]", RESTAPIConstants.StatusCode.STATUS_BAD_REQUEST);
                }
                break;
        }
    }

    /**
     * Wraps one name in a list so the single List overload builds the request.
     */
    public void bind(String thing) throws Exception {
        List<String> bindings = new ArrayList<String>();
        bindings.add(thing);
        bind(bindings);
    }

    public void bind(HashSet<String> things) throws Exception {
        List<String> bindings = new ArrayList<String>();
        bindings.addAll(things);
        bind(bindings);
    }

    /**
     * Each request gets a new id from the global counter; the gateway name and type are attached
     * only when both are non-empty in the configuration.
     */
    public void bind(List<String> things) throws Exception {
        BindRequestMessage bind = new BindRequestMessage();
        bind.getRequestContext().setRequestId(UniqueID.globalCounter());
        bind.getRequestContext().setMethod(RESTAPIConstants.Method.BINDREQUEST);
        bind.getRequestContext().setNames(things);

        // If this is a gateway, indicate that we want to bind all the things under the gateway name
        if (StringUtilities.isNonEmpty(getClientConfigurator().getName()) &&
                StringUtilities.isNonEmpty(getClientConfigurator().getType())) {
            bind.getRequestContext().setGatewayName(getClientConfigurator().getName());
            bind.getRequestContext().setGatewayType(getClientConfigurator().getType());
            // The gateway name goes into the names sent with the request, so the gateway is bound
            // together with its things.
            bind.getRequestContext().getNames().add(bind.getRequestContext().getGatewayName()); // Bind the gateway as well
        }

        ResponseMessage response = getEndpoint().sendRequest(bind);

        // Only the success code counts; any other code throws with the server message and no bound
        // flags change. On success each name in the argument is looked up with getThing and marked
        // bound.
        if (response.getResponseContext().getResultCode() == RESTAPIConstants.StatusCode.STATUS_SUCCESS) {
            // set bound states to true
            for (String thingName : things) {
                this.getThing(thingName).setBound(true);
            }
        }
        else {
            throw new Exception("Could not bind things: " + response.getResponseContext().getResultMessage());
        }
    }

    public void unbind(String thing) throws Exception {
        unbind(Arrays.asList(new String[]{thing}));
    }

    public void unbind(HashSet<String> things) throws Exception {
        unbind(Arrays.asList(things.toArray(new String[]{})));
    }

    /**
     * Unlike bind, this adds no gateway name or type to the request.
     */
    public void unbind(List<String> things) throws Exception {
        BindRequestMessage bind = new BindRequestMessage();
        bind.getRequestContext().setRequestId(UniqueID.globalCounter());
        bind.getRequestContext().setMethod(RESTAPIConstants.Method.UNBINDREQUEST);
        bind.getRequestContext().setNames(things);

        ResponseMessage response = getEndpoint().sendRequest(bind);

        // On success each still-registered thing is marked unbound; a failure code throws with the
        // server message.
        if (response.getResponseContext().getResultCode() == RESTAPIConstants.StatusCode.STATUS_SUCCESS) {
            for (String thingName : things) {
                // the thing may already have been removed from the collection (see unbindThing)
                VirtualThing thing = this.getThing(thingName);
                if (thing != null) {
                    thing.setBound(false);
                }
            }
        }
        else {
            throw new Exception("Could not unbind things: " + response.getResponseContext().getResultMessage());
        }
    }

    /**
     * A failed bind is only logged, so the endpoint's open callback never sees the exception; the
     * things stay unbound until the next open or an explicit bindAllThings.
     */
    @Override
    public void endpointOpened(CommunicationEndpoint endpoint) {
        LOG.info("Communications Endpoint Opened");
        try {
            bindAllThings();
        } catch (Exception e) {
            LOG.error("Unable To Bind Things: " + e.getMessage());
        }
    }

    @Override
    public void endpointClosed(CommunicationEndpoint endpoint) {
        LOG.info("Communications Endpoint Closed");
    }

    /**
     * Builds one row per registered thing name with the same fixed values: host localhost, port 0,
     * empty path and proto, keepalive 0. For things A and B the table has two rows, differing only
     * in name.
     */
    private InfoTable getEdgeThings() {
        InfoTable it = new InfoTable();
        it.addField(new FieldDefinition("name", BaseTypes.STRING));
        it.addField(new FieldDefinition("host", BaseTypes.STRING));
        it.addField(new FieldDefinition("port", BaseTypes.NUMBER));
        it.addField(new FieldDefinition("path", BaseTypes.STRING));
        it.addField(new FieldDefinition("proto", BaseTypes.STRING));
        it.addField(new FieldDefinition("keepalive", BaseTypes.NUMBER));

        for (String name : _virtualThings.getNames()) {
            ValueCollection row = new ValueCollection();
            row.put("name", new StringPrimitive(name));
            row.put("host", new StringPrimitive("localhost"));
            row.put("port", new NumberPrimitive(0));
            row.put("path", new StringPrimitive(""));
            row.put("proto", new StringPrimitive(""));
            row.put("keepalive", new NumberPrimitive(0));
            it.addRow(row);
        }

        return it;
    }
}
