/*
 * Stand-in for the platform's edge WebSocket endpoint /Brilabex/WS, built from the SDK's own
 * message classes so both sides agree by construction. It accepts the app key it is given and
 * refuses others, records bindings, sends property reads/writes and service calls to bound
 * things and returns their answers (Java API: request; REST: GET/PUT
 * /Brilabex/Edge/Things/<thing>/Properties/<p>, POST /Brilabex/Edge/Things/<thing>/Services/<s>),
 * and answers the edge's own calls by keeping what it is sent. It is a CommunicationModuleBase:
 * its endpoints, binding registry and observers are the SDK's server-side helpers.
 */
package standin;

import com.brilabex.common.RESTAPIConstants.Characteristic;
import com.brilabex.common.RESTAPIConstants.Method;
import com.brilabex.common.RESTAPIConstants.StatusCode;
import com.brilabex.common.exceptions.GenericHTTPException;
import com.brilabex.common.utils.FastByteArrayOutputStream;
import com.brilabex.common.utils.UniqueID;
import com.brilabex.communications.common.connections.IConnection;
import com.brilabex.communications.common.contexts.APIRequestContext;
import com.brilabex.communications.common.contexts.BindRequestContext;
import com.brilabex.communications.common.contexts.ResponseContext;
import com.brilabex.communications.common.endpoints.CommunicationEndpoint;
import com.brilabex.communications.common.messaging.APIRequestMessage;
import com.brilabex.communications.common.messaging.AuthRequestMessage;
import com.brilabex.communications.common.messaging.BindRequestMessage;
import com.brilabex.communications.common.messaging.BrilabexMessage;
import com.brilabex.communications.common.messaging.BrilabexMessageFactory;
import com.brilabex.communications.common.messaging.RequestMessage;
import com.brilabex.communications.common.messaging.ResponseMessage;
import com.brilabex.communications.common.modules.CommunicationConfigConstants;
import com.brilabex.communications.common.modules.CommunicationConfigurationBuilderBase;
import com.brilabex.communications.common.modules.CommunicationModuleBase;
import com.brilabex.communications.common.security.NotAuthorizedException;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.relationships.RelationshipTypes;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ConfigurationTableCollection;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.NumberPrimitive;
import com.brilabex.types.primitives.StringPrimitive;
import com.brilabex.types.primitives.VariantPrimitive;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.util.CharsetUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class EdgeHub extends CommunicationModuleBase {
    public static final String WS_PATH = "/Brilabex/WS";
    public static final String REST_PREFIX = "/Brilabex/Edge/";

    /** One call the edge made: entity, characteristic, target and what it sent. */
    public static final class Call {
        public final String entity;
        public final Characteristic characteristic;
        public final String target;
        public final ValueCollection params;

        Call(String entity, Characteristic characteristic, String target, ValueCollection params) {
            this.entity = entity;
            this.characteristic = characteristic;
            this.target = target;
            this.params = params;
        }
    }

    /** The hub's settings: the common configuration table of the SDK's communication modules. */
    public static class Settings extends CommunicationConfigurationBuilderBase {
        @Override
        public ConfigurationTableCollection build() {
            ConfigurationTableCollection tables = new ConfigurationTableCollection();
            tables.put(CommunicationConfigConstants.CommonConfigTable, getCommonTable());
            return tables;
        }
    }

    private final String appKey;
    private final Map<String, BindRequestContext> binds = new ConcurrentHashMap<>();
    private final Map<String, ValueCollection> properties = new ConcurrentHashMap<>();
    private final Map<String, InfoTable> propertySubscriptions = new ConcurrentHashMap<>();
    private final Map<String, InfoTable> eventSubscriptions = new ConcurrentHashMap<>();
    private final List<Call> calls = new CopyOnWriteArrayList<>();
    private int timeout;

    public EdgeHub(String appKey) throws Exception {
        this(appKey, new Settings());
    }

    public EdgeHub(String appKey, Settings settings) throws Exception {
        this.appKey = appKey;
        initialize(settings.build());
    }

    /** The hub waits connectTimeout ms for an edge's answer. */
    @Override
    protected void initializeModule() {
        timeout = (Integer) getConfiguration().getValue(CommunicationConfigConstants.CommonConfigTable, CommunicationConfigConstants.ConnectTimeout);
    }

    @Override
    protected void startModule() {
    }

    @Override
    protected void stopModule() {
        for (CommunicationEndpoint endpoint : getEndpoints().values()) {
            endpoint.close();
        }
    }

    /** Starts the module and adds the WebSocket endpoint and the REST relay to the server. */
    public PlatformServer register(PlatformServer server) throws Exception {
        start();
        return server.webSocket(WS_PATH, request -> new EdgeSession()).http(REST_PREFIX, this::rest);
    }

    public boolean isBound(String binding) {
        return getEndpointBindingRegistry().hasBinding(binding);
    }

    /** The last bind request that named the binding (names, gateway name and type). */
    public BindRequestContext getBind(String binding) {
        return binds.get(binding);
    }

    /** What the edge stored on a thing (property pushes and writes), by property name. */
    public ValueCollection getProperties(String thing) {
        return properties.computeIfAbsent(thing, k -> new ValueCollection());
    }

    public List<Call> getCalls() {
        return calls;
    }

    /** Subscribes to a property of a thing; the edge loads it on NotifyPropertyUpdate. */
    public void subscribeProperty(String thing, String property, String pushType, double threshold) {
        InfoTable table = propertySubscriptions.computeIfAbsent(thing, k -> table("edgeName", BaseTypes.STRING,
                "pushThreshold", BaseTypes.NUMBER, "pushType", BaseTypes.STRING));
        ValueCollection row = new ValueCollection();
        row.put("edgeName", new StringPrimitive(property));
        row.put("pushThreshold", new NumberPrimitive(threshold));
        row.put("pushType", new StringPrimitive(pushType));
        table.addRow(row);
    }

    public void subscribeEvent(String thing, String event) {
        ValueCollection row = new ValueCollection();
        row.put("edgeName", new StringPrimitive(event));
        eventSubscriptions.computeIfAbsent(thing, k -> table("edgeName", BaseTypes.STRING)).addRow(row);
    }

    /** Sends a request to the edge that bound the thing and returns its answer. */
    public ResponseContext request(Method method, String thing, Characteristic characteristic, String target, ValueCollection params) throws Exception {
        CommunicationEndpoint edge = getEndpointBindingRegistry().findEndpointForBinding(thing);
        if (edge == null) {
            ResponseContext notBound = new ResponseContext();
            notBound.setResultCode(StatusCode.STATUS_NOT_FOUND);
            notBound.setResultMessage("Thing [" + thing + "] is not bound");
            return notBound;
        }
        APIRequestMessage message = new APIRequestMessage();
        APIRequestContext context = message.getRequestContext();
        context.setRequestId(UniqueID.globalCounter());
        context.setEndpointId(edge.getId());
        context.setSessionId(edge.getBrilabexSessionId());
        context.setMethod(method);
        context.setEntityType(RelationshipTypes.BrilabexEntityTypes.Things);
        context.setEntityName(thing);
        context.setCharacteristic(characteristic);
        context.setTarget(target);
        context.setParameters(params != null ? params : new ValueCollection());
        return edge.sendRequest(message, timeout).getResponseContext();
    }

    private FullHttpResponse rest(FullHttpRequest http) throws Exception {
        APIRequestContext uri = new APIRequestContext();
        String path = http.getUri().split("\\?")[0];
        uri.initializeFromURI("/Brilabex/" + path.substring(REST_PREFIX.length()), http.getMethod().name(), null, null, null);
        ValueCollection params = new ValueCollection();
        String body = http.content().toString(CharsetUtil.UTF_8).trim();
        if (!body.isEmpty()) {
            JSONObject json = new JSONObject(body);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.get(key);
                BaseTypes type = value instanceof Number ? BaseTypes.NUMBER : value instanceof Boolean ? BaseTypes.BOOLEAN
                        : value instanceof JSONObject ? BaseTypes.JSON : BaseTypes.STRING;
                params.put(key, BaseTypes.ConvertToPrimitive(value, type));
            }
        }
        ResponseContext answer = request(uri.getMethod(), uri.getEntityName(), uri.getCharacteristic(), uri.getTarget(), params);
        JSONObject json = answer.getResultCode().isError() ? new JSONObject().put("error", answer.getResultMessage())
                : answer.getResult() != null ? answer.getResult().toJSON() : new JSONObject();
        return PlatformServer.response(HttpResponseStatus.valueOf(answer.getResultCode().httpCode()), "application/json; charset=UTF-8", json.toString());
    }

    private static InfoTable table(Object... nameTypePairs) {
        InfoTable table = new InfoTable();
        for (int i = 0; i < nameTypePairs.length; i += 2) {
            table.addField(new FieldDefinition((String) nameTypePairs[i], (BaseTypes) nameTypePairs[i + 1]));
        }
        return table;
    }

    private static IPrimitiveType unwrap(IPrimitiveType value) {
        return value instanceof VariantPrimitive ? (IPrimitiveType) value.getValue() : value;
    }

    private InfoTable readProperties(String thing, List<String> names) {
        ValueCollection stored = getProperties(thing);
        ValueCollection row = new ValueCollection();
        for (String name : names != null ? names : new ArrayList<>(stored.keySet())) {
            if (stored.containsKey(name)) {
                row.put(name, stored.get(name));
            }
        }
        return row.toInfoTable();
    }

    /** Answers one request the edge sent; returns the result table or null. */
    private InfoTable answer(APIRequestContext request) throws Exception {
        String thing = request.getEntityName();
        String target = request.getTarget();
        ValueCollection params = request.getParameters();
        calls.add(new Call(thing, request.getCharacteristic(), target, params));
        if (request.getCharacteristic() == Characteristic.Properties) {
            if (request.getMethod() == Method.PUT) {
                getProperties(thing).putAll(params);
                return null;
            }
            if (!target.equals("*") && !getProperties(thing).containsKey(target)) {
                throw new GenericHTTPException("Property [" + target + "] Does Not Exist On Thing [" + thing + "]", StatusCode.STATUS_NOT_FOUND);
            }
            return readProperties(thing, target.equals("*") ? null : List.of(target));
        }
        if (request.getCharacteristic() != Characteristic.Services) {
            return null;
        }
        switch (target) {
            case "GetPropertySubscriptions":
                return propertySubscriptions.getOrDefault(thing, table("edgeName", BaseTypes.STRING, "pushThreshold", BaseTypes.NUMBER, "pushType", BaseTypes.STRING));
            case "GetEventSubscriptions":
                return eventSubscriptions.getOrDefault(thing, table("edgeName", BaseTypes.STRING));
            case "UpdateSubscribedPropertyValues":
            case "UpdatePropertyValues":
                for (ValueCollection row : ((InfoTable) params.getValue("values")).getRows()) {
                    getProperties(thing).put(row.getStringValue("name"), unwrap(row.getPrimitive("value")));
                }
                return null;
            case "GetNamedPropertyValues":
                List<String> names = new ArrayList<>();
                for (ValueCollection row : ((InfoTable) params.getValue("propertyNames")).getRows()) {
                    names.add(row.getStringValue("name"));
                }
                return readProperties(thing, names);
            default:
                return null;
        }
    }

    /** The hub's side of one edge connection. */
    private class EdgeSession extends SimpleChannelInboundHandler<WebSocketFrame> {
        private final HubEndpoint endpoint = new HubEndpoint();

        @Override
        public void handlerAdded(ChannelHandlerContext ctx) {
            endpoint.channel = ctx.channel();
            endpoint.registerConnection(endpoint.connection);
            endpoint.registerContainer(EdgeHub.this);
            getEndpoints().put(endpoint.getId(), endpoint);
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, WebSocketFrame frame) throws Exception {
            if (frame instanceof PingWebSocketFrame) {
                ctx.writeAndFlush(new PongWebSocketFrame(frame.content().retain()));
            } else if (frame instanceof CloseWebSocketFrame) {
                ctx.close();
            } else if (frame instanceof BinaryWebSocketFrame) {
                ByteBuf content = frame.content();
                byte[] bytes = new byte[content.readableBytes()];
                content.readBytes(bytes);
                endpoint.messageReceived(BrilabexMessageFactory.fromBinary(bytes));
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            endpoint.unregisterConnection(endpoint.connection);
        }
    }

    private class HubEndpoint extends CommunicationEndpoint {
        Channel channel;
        final IConnection connection = new IConnection() {
            private String id = "hub-" + UniqueID.globalCounter();
            public void setId(String value) { id = value; }
            public String getId() { return id; }
            public void setCommunicationEndpoint(CommunicationEndpoint endpoint) { }
            public boolean isConnected() { return channel.isActive(); }
            public void sendBinaryMessage(FastByteArrayOutputStream bytes) { sendBinaryMessage(bytes.toByteArray()); }
            public void sendBinaryMessage(byte[] data) { channel.writeAndFlush(new BinaryWebSocketFrame(Unpooled.wrappedBuffer(data))); }
            public void sendTextMessage(String message) { throw new UnsupportedOperationException(); }
            public void ping() { channel.writeAndFlush(new PingWebSocketFrame()); }
            public void close() { channel.close(); }
        };

        HubEndpoint() {
            super(generateID());
        }

        @Override
        public boolean isClientEndpoint() {
            return false;
        }

        @Override
        public void messageReceived(BrilabexMessage message) throws Exception {
            if (message instanceof ResponseMessage) {
                var sync = getPendingOutboundRequests().get((long) message.getContext().getRequestId());
                if (sync != null) {
                    sync.addMessage((ResponseMessage) message);
                }
                return;
            }
            if (message instanceof AuthRequestMessage) {
                AuthRequestMessage auth = (AuthRequestMessage) message;
                auth.getRequestContext().initializeFromBinary(auth.getContent());
                if (appKey.equals(auth.getRequestContext().getClaims().getClaims().get("appKey"))) {
                    setBrilabexSessionId(UniqueID.globalCounter());
                    sendResponse(new ResponseMessage(auth.getContext().getRequestId(), auth.getContext().getEndpointId(), getBrilabexSessionId(), StatusCode.STATUS_SUCCESS));
                } else {
                    sendResponse(new NotAuthorizedException(auth, StatusCode.STATUS_UNAUTHORIZED, "Invalid app key").getErrorResponse());
                }
                return;
            }
            if (!isAuthenticated()) {
                sendResponse(new NotAuthorizedException((RequestMessage) message, StatusCode.STATUS_UNAUTHORIZED, "Connection is not authenticated").getErrorResponse());
                return;
            }
            if (message instanceof BindRequestMessage) {
                BindRequestMessage bind = (BindRequestMessage) message;
                bind.getRequestContext().initializeFromBinary(bind.getContent());
                if (bind.getRequestContext().getMethod() == Method.BINDREQUEST) {
                    addEndpointRegistryBindings(bind.getRequestContext().getNames(), this);
                    bind.getRequestContext().getNames().forEach(name -> binds.put(name, bind.getRequestContext()));
                } else {
                    bind.getRequestContext().getNames().forEach(EdgeHub.this::removeEndpointBinding);
                }
                sendResponse(new ResponseMessage(bind.getContext().getRequestId(), bind.getContext().getEndpointId(), getBrilabexSessionId(), StatusCode.STATUS_SUCCESS));
            } else if (message instanceof APIRequestMessage) {
                APIRequestMessage request = (APIRequestMessage) message;
                if (request.isMultipart()) {
                    var sync = checkPendingInboundRequest(request);
                    request = sync.addMessage(request);
                    if (request == null) {
                        return;
                    }
                    getPendingInboundRequests().remove(sync.getSyncRequestId());
                }
                ResponseMessage response = new ResponseMessage(request.getContext().getRequestId(), request.getContext().getEndpointId(), getBrilabexSessionId(), StatusCode.STATUS_SUCCESS);
                try {
                    request.getRequestContext().initializeFromBinary(request.getContent());
                    response.getResponseContext().setResult(answer(request.getRequestContext()));
                } catch (GenericHTTPException e) {
                    response.getResponseContext().setResultCode(e.getStatusCode());
                    response.getResponseContext().setResultMessage(e.getMessage());
                } catch (Exception e) {
                    response.getResponseContext().setResultCode(StatusCode.STATUS_INTERNAL_ERROR);
                    response.getResponseContext().setResultMessage(String.valueOf(e));
                }
                sendResponse(response);
            }
        }
    }
}
