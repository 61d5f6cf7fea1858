package com.brilabex.communications.client.things;

import com.brilabex.common.RESTAPIConstants;
import com.brilabex.common.exceptions.InvalidRequestException;
import com.brilabex.common.interfaces.IDataShapeDefinitionProvider;
import com.brilabex.common.processors.ReflectionProcessor;
import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.common.utils.MetadataUtilities;
import com.brilabex.common.utils.StringUtilities;
import com.brilabex.communications.client.ConnectedThingClient;
import com.brilabex.communications.client.ConnectionException;
import com.brilabex.communications.client.things.collections.ServiceProcessorCollection;
import com.brilabex.communications.client.things.events.EventSubscriptionCollection;
import com.brilabex.communications.client.things.properties.PropertySubscription;
import com.brilabex.communications.client.things.properties.PropertySubscriptionCollection;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.EventDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.metadata.IEntityDefinition;
import com.brilabex.metadata.PropertyDefinition;
import com.brilabex.metadata.ServiceDefinition;
import com.brilabex.metadata.ThingShapeDefinitionBase;
import com.brilabex.metadata.annotations.MetadataAnnotationParser;
import com.brilabex.metadata.collections.DataShapeDefinitionCollection;
import com.brilabex.metadata.collections.FieldDefinitionCollection;
import com.brilabex.relationships.RelationshipTypes;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.NamedObject;
import com.brilabex.types.collections.AspectCollection;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.events.EventOccurrence;
import com.brilabex.types.events.collections.PendingEvents;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.InfoTablePrimitive;
import com.brilabex.types.primitives.IntegerPrimitive;
import com.brilabex.types.primitives.LongPrimitive;
import com.brilabex.types.primitives.NumberPrimitive;
import com.brilabex.types.primitives.structs.VTQ;
import com.brilabex.types.properties.Property;
import com.brilabex.types.properties.PropertyValue;
import com.brilabex.types.properties.collections.PendingPropertyUpdatesByProperty;
import com.brilabex.types.properties.collections.PropertyCollection;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Representation of a virtual thing
 *
 */
public class VirtualThing extends NamedObject implements IEntityDefinition, IDataShapeDefinitionProvider {
    private static final Logger LOG = LoggerFactory.getLogger(VirtualThing.class);

    /**
     * Listeners notified of changes to a virtual thing's properties
     *
     */
    private final CopyOnWriteArrayList<VirtualThingPropertyChangeListener> listeners = new CopyOnWriteArrayList<VirtualThingPropertyChangeListener>();
    /**
     * Listeners missing from this map receive every property change; those present receive only
     * the names in their set.
     */
    private final HashMap<VirtualThingPropertyChangeListener, HashSet> listenerFilters = new HashMap<VirtualThingPropertyChangeListener, HashSet>();
    /**
     * Thing-wide filter, applied before the per-listener ones; an empty set means no filtering.
     */
    private final Set<String> eventFilter = new HashSet<String>();
    private ConnectedThingClient _client = null;
    private ThingShapeDefinitionBase _thingShape = new ThingShapeDefinitionBase();
    private DataShapeDefinitionCollection _dataShapeDefinitions = new DataShapeDefinitionCollection();
    /**
     * An empty identifier makes getBindingName fall back to the thing name.
     */
    private String _identifier = "";
    /**
     * Stays null until getBindingName first computes and caches it.
     */
    private String _bindingName = null;
    private boolean _isBound = false;
    private boolean _isEnabled = true;
    private PropertyCollection _properties = new PropertyCollection();
    /**
     * Only subscribed properties whose change passed the subscription check, or was forced, land
     * here.
     */
    private PendingPropertyUpdatesByProperty _pendingUpdates = new PendingPropertyUpdatesByProperty();
    private PendingEvents _pendingEvents = new PendingEvents();
    private PropertySubscriptionCollection _subscribedProperties = new PropertySubscriptionCollection();
    private EventSubscriptionCollection _subscribedEvents = new EventSubscriptionCollection();
    private ServiceProcessorCollection _serviceProcessors = new ServiceProcessorCollection();

    public VirtualThing() {}

    public VirtualThing(ConnectedThingClient client) {
        _client = client;
    }

    public VirtualThing(String name, String description) {
        super(name, description);
    }

    public VirtualThing(String name, String description, ConnectedThingClient client) {
        super(name, description);
        _client = client;
    }

    public VirtualThing(String name, String description, String identifier) {
        super(name, description);
        setIdentifier(identifier);
    }

    public VirtualThing(String name, String description, String identifier, ConnectedThingClient client) {
        super(name, description);
        setIdentifier(identifier);
        _client = client;
    }

    /**
     * Use this method to perform any logic required to synchronize the state of
     * the thing with the current state of the target system. It is responsible for
     * updating its properties with the current state of the managed device and,
     * if applicable, pushing changes to the server.
     */
    protected void synchronizeState() {}

    /**
     * Called after the entity has bound to the server.
     */
    protected void afterBinding() {}

    /**
     * Called after entity has unbound from the server.
     */
    protected void afterUnbinding() {}

    /**
     * Called after entity has been enabled.
     */
    protected void afterEnable() {}

    /**
     * Called after entity has been disabled.
     */
    protected void afterDisable() {}

    /**
     * Use this method to perform any logic for a scan request for entities of this type.  This might include
     * checking for new entities and adding them to the Client
     */
    public void processScanRequest() throws Exception {}


    /**
     * Returns the identifier for this object
     *
     * @return myIdentifier The identifier for the object
     */
    public String getIdentifier() {
        return _identifier;
    }

    /**
     * Sets the identifier for this object, this should be an identifier
     * typically used by remote third party system to uniquely identify this object.
     *
     * @param value
     *            The identifier to use for this object
     */
    public void setIdentifier(String value) {
        _identifier = value;
    }

    /**
     * Depending on how this object is setup (thing vs subscribed thing) the
     * name to use to bind to the ConnectedThingClient may be different. The
     * logic for determining what to use is be customized here and you may choose to base it on any other
     * additional information as needed.
     *
     * @return This binding name for this object
     */
    public String getBindingName() {
        // The binding name is computed once and then cached. A non-empty identifier gives "*" plus
        // the identifier, so "pump7" binds as "*pump7"; otherwise the thing name is used. Changing
        // the identifier or name after the first call does not change it.
        if (_bindingName == null) {
            if (StringUtilities.isNonEmpty(getIdentifier())) {
                _bindingName = "*" + getIdentifier();
            }
            else {
                _bindingName = getName();
            }
        }
        return _bindingName;
    }

    /**
     * Returns the client that this object is associated with
     *
     * @return client The client this virtual thing is connected to.
     */
    public ConnectedThingClient getClient() {
        return _client;
    }

    /**
     * Sets the client that this object is associated with.
     *
     * @param client The client instance this object is associated with
     */
    public void setClient(ConnectedThingClient client) {
        _client = client;
    }

    /**
     * Checks to see if this object has been bound to the ConnectedThingClient.
     * This does not indicate it is currently connected, just whether it has
     * been registered to bind once a connection is established.
     *
     * @return If the thing is bound
     */
    public boolean isBound() {
        return _isBound;
    }

    /**
     * Updates whether the thing is bound
     *
     * @param value
     */
    public void setBound(boolean value) {
        // The hooks run on every call, even when the bound state does not change.
        _isBound = value;
        if (_isBound) {
            this.afterBinding();
        }
        else {
            this.afterUnbinding();
        }
    }

    /**
     * Get whether this thing is enabled and available for requests
     *
     * @return enabled The enabled state
     */
    public boolean isEnabled() { return _isEnabled; }

    /**
     * Set whether to enable or disable the thing. Enabling the thing will result in it binding to the remote server.
     *
     * @param value The enabled state
     */
    public void setEnabled(boolean value) {
        _isEnabled = value;

        // If we are enabling the thing, bind it to the server
        if (_isEnabled) {
            try {
                // Any binding failure is logged, including having no client set, and
                // afterEnable still runs. Disabling does not unbind.
                getClient().bindThing(this);
            } catch (Exception e) {
                LOG.error("Unable To Bind Thing [" + getName() + "] : " + e.getMessage(), e);
            }
        }

        if (_isEnabled) {
            this.afterEnable();
        } else {
            this.afterDisable();
        }
    }

    /**
     * Returns the subscribed properties for this object
     *
     * @return the subscribed properties
     */
    public PropertySubscriptionCollection getPropertySubscriptions() {
        return _subscribedProperties;
    }

    /**
     * Returns the subscribes events for this object
     *
     * @return the subscribed events
     */
    public EventSubscriptionCollection getEventSubscriptions() {
        return _subscribedEvents;
    }

    public PendingPropertyUpdatesByProperty getPendingPropertyUpdates() {
        return _pendingUpdates;
    }

    public PendingEvents getPendingEvents() {
        return _pendingEvents;
    }

    public PropertyCollection getProperties() {
        return _properties;
    }

    public Property getProperty(String name) {
        return _properties.get(name);
    }

    public IPrimitiveType getCurrentPropertyValue(String name) {
        // The name must refer to a defined property, since getProperty returns null for unknown
        // names.
        return getProperty(name).getValue();
    }

    public boolean isFolded(Property property) {
        // A property whose definition has no isFolded aspect counts as folded.
        return property.getPropertyDefinition().getAspects().getBooleanAspect("isFolded", true);
    }

    public void setPropertyVTQ(String name, VTQ value, boolean forceChange) throws Exception {

        // Try and get the property, throw if we can't find it
        Property property = this.getProperty(name);
        if (property == null) {
            throw new Exception("Invalid Property: [" + name + "]");
        }

        // Store off the old value
        IPrimitiveType oldValue = property.getValue();
        property.setVTQ(value);

        if (name != null) {
            // Listeners are notified on every set. This happens whether or not the property is
            // subscribed and whether or not a push is queued.
            this.fireChangeEvent(property, value.getValue());
        }

        // Nothing is queued for a property without a subscription, even when forceChange is true.
        // The value is then only stored locally.
        if (_subscribedProperties.hasSubscription(name)) {
            PropertySubscription subscription = getPropertySubscriptions().getSubscription(name);
            boolean hasChanged = false;

            switch (subscription.getDataChangeType()) {
                case ALWAYS:
                    hasChanged = true;
                    break;
                case NEVER:
                    hasChanged = false;
                    break;
                case ON:
                    hasChanged = BaseTypes.isTrue(value.getValue());
                    break;
                case OFF:
                    // Only push the property update if we are moving to a false value
                    if (!BaseTypes.isTrue(value.getValue())) {
                        hasChanged = true;
                    }
                    else {
                        hasChanged = false;
                    }
                    break;
                case VALUE:
                    // For NUMBER, Double.equals treats two NaNs as equal, so a value that stays
                    // NaN is no change, while moving into or out of NaN always pushes. Otherwise
                    // the absolute difference must strictly exceed the threshold: with a threshold
                    // of 0.5, 10.0 to 10.5 does not push but 10.0 to 10.6 does.
                    if (property.getPropertyDefinition().getBaseType() == BaseTypes.NUMBER) { // If either value is NaN, change the state and push the property.
                        Double lastValue = ((NumberPrimitive) oldValue).getValue();
                        Double currentValue = ((NumberPrimitive) value.getValue()).getValue();
                        if (!lastValue.equals(currentValue)) {
                            if (lastValue.isNaN() || currentValue.isNaN()) {
                                hasChanged = true;
                            }
                            else {
                                Double difference = Math.abs(currentValue - lastValue);
                                Double limit = subscription.getDataChangeThreshold();
                                if (difference > limit) {
                                    hasChanged = true;
                                }
                                else {
                                    hasChanged = false;
                                }
                            }
                        }
                    }
                    else {
                        if (property.getPropertyDefinition().getBaseType() == BaseTypes.INTEGER) {
                            Integer lastValue = ((IntegerPrimitive) oldValue).getValue();
                            Integer currentValue = ((IntegerPrimitive) value.getValue()).getValue();
                            if (!lastValue.equals(currentValue)) {
                                Integer difference = Math.abs(currentValue - lastValue);
                                // The threshold is truncated to an int, so a threshold of 2.9 acts
                                // as 2: going from 5 to 7 does not push, but 5 to 8 does.
                                Integer limit = subscription.getDataChangeThreshold().intValue();
                                if (difference > limit) {
                                    hasChanged = true;
                                }
                                else {
                                    hasChanged = false;
                                }
                            }
                        }
                        else {
                            if (property.getPropertyDefinition().getBaseType() == BaseTypes.LONG) {
                                Long lastValue = ((LongPrimitive) oldValue).getValue();
                                Long currentValue = ((LongPrimitive) value.getValue()).getValue();
                                if (!lastValue.equals(currentValue)) {
                                    Long difference = Math.abs(currentValue - lastValue);
                                    // The threshold is truncated to a long, the same way as for
                                    // INTEGER.
                                    Long limit = subscription.getDataChangeThreshold().longValue();
                                    if (difference > limit) {
                                        hasChanged = true;
                                    }
                                    else {
                                        hasChanged = false;
                                    }
                                }
                            }
                            else {
                                // Other base types push on any compareTo difference, and always
                                // when there was no previous value.
                                if (oldValue == null || value.getValue().compareTo(oldValue.getValue()) != 0) {
                                    hasChanged = true;
                                } else {
                                    hasChanged = false;
                                }
                            }
                        }
                    }
                    break;
            }

            // forceChange overrides the data change type, including NEVER.
            if (hasChanged || forceChange) {

                // Folded properties keep only their latest pending update, others are queued
                if (property.isFolded()) {
                    getPendingPropertyUpdates().setPropertyUpdate(new PropertyValue(property));
                }
                else {
                    getPendingPropertyUpdates().queuePropertyUpdate(new PropertyValue(property));
                }
            }
        }
    }

    /**
     * Sets the specified property to the specified value
     *
     * @param name The name of the property
     * @param value The value to assign to the property
     * @throws Exception
     */
    public void setPropertyValue(String name, IPrimitiveType value) throws Exception {
        // A null value is ignored silently, even for an unknown property name.
        if (value != null) {
            // Check to see if we have the specified property
            Property property = this.getProperty(name);
            if (property == null) {
                throw new InvalidRequestException("Invalid Property: [" + name + "]", RESTAPIConstants.StatusCode.STATUS_NOT_FOUND);
            }

            // The value must be VTQ'd when passing in
            // Convert passed in value to the type it is supposed to be
            setPropertyVTQ(name, new VTQ(BaseTypes.ConvertToPrimitive(value, property.getPropertyDefinition().getBaseType())), false);
        }
    }

    /**
     * Sets the specified property to the specified value.
     *
     * @param name The name of the property
     * @param value The value to assign to the property, the given argument will be converted to the property's base type.
     * @throws Exception If property doesn't exist on thing or is an invalid value.
     */
    public void setProperty(String name, Object value) throws Exception {
        // A null value is ignored silently, even for an unknown property name.
        if (value != null) {
            // Check to see if we have the specified property
            Property property = this.getProperty(name);
            if (property == null) {
                throw new InvalidRequestException("Invalid Property: [" + name + "]", RESTAPIConstants.StatusCode.STATUS_NOT_FOUND);
            }

            // Convert passed in value to the type it is supposed to be
            setPropertyVTQ(name, new VTQ(BaseTypes.ConvertToPrimitive(value, property.getPropertyDefinition().getBaseType())), false);
        }
    }

    public void syncProperties() {
        // Every property is pushed with forceChange, so each subscribed property gets a pending
        // update regardless of its change type. A failure on one property is logged and the rest
        // still sync.
        for (final Property property : this.getProperties().values()) {
            try {
                this.forceProperty(property.getPropertyDefinition().getName(), property.getValue());
            } catch (Exception e) {
                LOG.error("Unable To Sync Property [" + property.getPropertyDefinition().getName() + "] : " + e.getMessage());
            }
        }
    }

    /**
     * Like setProperty, but a subscribed property is queued for push even when its change type
     * would not push the new value. A null value is ignored silently.
     */
    public void forceProperty(String name, Object value) throws Exception {
        if (value != null) {
            // Check to see if we have the specified property
            Property property = this.getProperty(name);
            if (property == null) {
                throw new InvalidRequestException("Invalid Property: [" + name + "]", RESTAPIConstants.StatusCode.STATUS_NOT_FOUND);
            }

            // Convert passed in value to the type it is supposed to be
            setPropertyVTQ(name, new VTQ(BaseTypes.ConvertToPrimitive(value, property.getPropertyDefinition().getBaseType())), true);
        }
    }

    /**
     * Queue an event for push if the event is subscribed. The event will be pushed
     * when the updateSubscribedEvents function is called.
     *
     * @param name The name of the event to push
     * @param time The time the event occurred
     * @param values The values of the event
     */
    public void queueEvent(String name, DateTime time, ValueCollection values) {
        // Events whose name is not subscribed are dropped, not held until a subscription appears.
        if (this.getEventSubscriptions().isSubscribed(name)) {
            _pendingEvents.addEvent(new EventOccurrence(name, time, values));
        }
    }

    /**
     * propertyName is not used; the occurrence queued is the same as in the overload without it.
     */
    public void queueEvent(String name, String propertyName, DateTime time, ValueCollection values) {
        if (this.getEventSubscriptions().isSubscribed(name)) {
            _pendingEvents.addEvent(new EventOccurrence(name, time, values));
        }
    }

    /**
     * Method used to initialize the remote thing
     *
     * @throws Exception
     */
    public void initialize() throws Exception {}

    /**
     * Method used to cleanly shutdown the device
     *
     * @throws Exception
     */
    public void shutdown() throws Exception {}

    public void initializeFromAnnotations() {
        try {
            // Get the internal shape from this class, pass true to announce the shape
            // by default
            this.setThingShape(MetadataAnnotationParser.createInternalShape(this.getClass(), true));

            // Setup service processors for the class
            for (ServiceDefinition serviceDefinition : this.getThingShape().getServiceDefinitions().values()) {
                ReflectionProcessor serviceProcessor = ReflectionProcessor.getInstance(this.getClass(), serviceDefinition);
                _serviceProcessors.put(serviceDefinition.getName(), serviceProcessor);
            }

            // Setup properties for the class
            for (PropertyDefinition propertyDefinition : this.getThingShape().getPropertyDefinitions().values()) {
                _properties.put(propertyDefinition.getName(), new Property(propertyDefinition));
            }
        } catch (Exception e) {
            // Annotation processing errors are logged
            LOG.error("Unable To Initialize Thing [" + getName() + "] From Annotations : " + e.getMessage(), e);
        }
    }

    @Override
    public ThingShapeDefinitionBase getMetadata() {
        return _thingShape;
    }

    /**
     * Gets the {@link com.brilabex.metadata.ThingShapeDefinitionBase} for this
     * object.
     *
     * @return myShape The shape definition for this object.
     */
    public ThingShapeDefinitionBase getThingShape() {
        return _thingShape;
    }

    /**
     * Sets this object to use the provided {@link com.brilabex.metadata.ThingShapeDefinitionBase}.
     *
     * @param thingShape
     *            The shape to use.
     */
    public void setThingShape(ThingShapeDefinitionBase thingShape) {
        _thingShape = thingShape;
    }

    /**
     * Adds a property to the thing shape
     *
     * @param name The name of the property
     * @param description Description to use for the property
     * @param baseType The data type the property should be
     * @param aspects The aspects to assign to the property
     */
    public void defineProperty(String name, String description, BaseTypes baseType, AspectCollection aspects) {
        PropertyDefinition propertyDefinition = new PropertyDefinition(name, description, baseType);
        if (aspects != null) {
            propertyDefinition.setAspects(aspects);
        }

        // Once defined the property should also be added to our thing shape and properties list
        this.getThingShape().getPropertyDefinitions().put(name, propertyDefinition);
        // A new Property replaces any existing one of that name, and with it the value the old one
        // held.
        _properties.put(name, new Property(propertyDefinition));
    }

    public void defineService(String name, String description, FieldDefinitionCollection parameterTypes, FieldDefinition resultType, AspectCollection aspects) {
        ServiceDefinition serviceDefinition = new ServiceDefinition(name, description);
        serviceDefinition.setParameters(parameterTypes);
        serviceDefinition.setResultType(resultType);
        if (aspects != null) {
            serviceDefinition.setAspects(aspects);
        }

        // Once defined the service should be added to our thing shape
        this.getThingShape().getServiceDefinitions().put(name, serviceDefinition);
    }

    /**
     * Adds a event to the thing shape
     *
     * @param name The desired event name
     * @param description The description for the event
     * @param dataShape The data shape to use with the event
     * @param aspects The aspects to assign to the event
     */
    public void defineEvent(String name, String description, String dataShape, AspectCollection aspects) {
        EventDefinition eventDefinition = new EventDefinition(name, description);
        eventDefinition.setDataShapeName(dataShape);
        if (aspects != null) {
            eventDefinition.setAspects(aspects);
        }

        this.getThingShape().getEventDefinitions().put(name, eventDefinition);
    }

    public void defineProperty(PropertyDefinition propertyDefinition) {
        this.getThingShape().getPropertyDefinitions().put(propertyDefinition.getName(), propertyDefinition);
        // A new Property replaces any existing one of that name, and with it the value the old one
        // held.
        _properties.put(propertyDefinition.getName(), new Property(propertyDefinition));
    }

    /**
     * Adds an event definition to the thing shape
     *
     * @param eventDefinition The definition of the event to add
     */
    public void defineEvent(EventDefinition eventDefinition) {
        this.getThingShape().getEventDefinitions().put(eventDefinition.getName(), eventDefinition);
    }

    /**
     * Adds a service definition to the thing shape
     *
     * @param serviceDefinition
     *            The definition of the service to add
     */
    public void defineService(ServiceDefinition serviceDefinition) {
        this.getThingShape().getServiceDefinitions().put(serviceDefinition.getName(), serviceDefinition);
    }

    /**
     * Defines a new {@link com.brilabex.metadata.DataShapeDefinition}
     *
     * @param name The name to use for the DataShapeDefinition
     * @param fields The fields to use for the DataShapeDefinition
     */
    public void defineDataShapeDefinition(String name, FieldDefinitionCollection fields) {
        DataShapeDefinition dataShapeDefinition = new DataShapeDefinition(fields);
        _dataShapeDefinitions.put(name, dataShapeDefinition);
    }

    // Framework methods

    public void handleSynchronizeState() {
        synchronizeState();
    }

    public void loadPropertySubscriptions() {
        if (_isBound) {
            // The collection is replaced before the server call. If the call fails, the thing has
            // no property subscriptions and pushes nothing until a later load succeeds. While
            // unbound the load is skipped and the previous subscriptions stay in place.
            _subscribedProperties = new PropertySubscriptionCollection();

            try {
                InfoTable subscriptions = _client.invokeService(RelationshipTypes.BrilabexEntityTypes.Things, this.getBindingName(), "GetPropertySubscriptions", new ValueCollection(), 60000);
                for (ValueCollection row : subscriptions.getRows()) {
                    String name = row.getStringValue("edgeName");
                    Double threshold = (Double) row.getValue("pushThreshold");
                    String type = row.getStringValue("pushType");
                    _subscribedProperties.addSubscription(name, new PropertySubscription(threshold, type));
                }
            } catch (Exception exception) {
                LOG.warn("Unable to get property subscriptions.  {}", exception.getMessage());
            }
        }
    }

    public void loadEventSubscriptions() {
        if (_isBound) {
            // As with properties, a failed load leaves no event subscriptions, so every queued
            // event is dropped until a later load succeeds.
            _subscribedEvents = new EventSubscriptionCollection();
            try {
                InfoTable subscriptions = _client.invokeService(RelationshipTypes.BrilabexEntityTypes.Things, this.getBindingName(), "GetEventSubscriptions", new ValueCollection(), 60000);
                for (ValueCollection collection : subscriptions.getRows()) {
                    String name = collection.getStringValue("edgeName");
                    _subscribedEvents.addSubscription(name);
                }
            } catch (Exception exception) {
                LOG.warn("Unable to get event subscriptions.  {}", exception.getMessage());
            }
        }
    }

    /**
     * Method to write the property value for the thing. This method will update the value in the property collection.
     *
     * @param propertyName       The name of the property that is being updated
     * @param parameters         The parameters given with the property
     * @throws Exception If property doesn't exist on thing or is an invalid value.
     */
    public final void handlePropertyWrite(String propertyName, ValueCollection parameters) throws Exception {

        // Check to see if the thing is enabled
        if (!isEnabled()) {
            throw new InvalidRequestException("Thing [" + getName() + "] is not enabled", RESTAPIConstants.StatusCode.STATUS_SERVICE_UNAVAILABLE);
        }
        if (propertyName.equals("*")) {
            // Each parameter key is written in turn. An unknown name throws after earlier
            // properties in the same request have already been written. Null values are skipped.
            for (String propToWrite : parameters.keySet()) {
                // Try and get the property we are attempting to write
                Property property = getProperty(propToWrite);
                if (property == null) {
                    throw new InvalidRequestException("Property [" + propToWrite + "] Does Not Exist On Thing [" + getName() + "]", RESTAPIConstants.StatusCode.STATUS_NOT_FOUND);
                }
                IPrimitiveType newValue = (IPrimitiveType) parameters.get(propToWrite);
                if (newValue != null) {
                    // processPropertyWrite runs before the value is stored, so an override can
                    // veto a write by throwing.
                    processPropertyWrite(property.getPropertyDefinition(), newValue);
                    setPropertyValue(propToWrite, newValue);
                }
            }
        } else {
            // Try and get the property we are attempting to write
            Property property = getProperty(propertyName);
            if (property == null) {
                throw new InvalidRequestException("Property [" + propertyName + "] Does Not Exist On Thing [" + getName() + "]", RESTAPIConstants.StatusCode.STATUS_NOT_FOUND);
            }
            IPrimitiveType newValue = (IPrimitiveType) parameters.get(propertyName);
            if (newValue != null) {
                // processPropertyWrite runs before the value is stored, so an override can veto a
                // write by throwing.
                processPropertyWrite(property.getPropertyDefinition(), newValue);
                setPropertyValue(propertyName, newValue);
            }
        }
    }

    /**
     * Method to read the property value for the thing
     *
     * @param propertyName
     *            The name of the property that is being read
     */

    public final InfoTable handlePropertyRead(String propertyName) throws Exception {
        // Check to see if the thing is enabled
        if (!isEnabled()) {
            throw new InvalidRequestException("Thing [" + getName() + "] is not enabled", RESTAPIConstants.StatusCode.STATUS_SERVICE_UNAVAILABLE);
        }

        InfoTable result = new InfoTable();
        ValueCollection values = new ValueCollection();

        if (propertyName.equals("*")) {
            for (Property property : getProperties().values()) {
                // processPropertyRead runs before the value is taken, so an override can refresh
                // the property first. With "*" the result has one field per property and a single
                // row.
                processPropertyRead(property.getPropertyDefinition());

                result.addField(property.getPropertyDefinition());
                values.put(property.getPropertyDefinition().getName(), property.getValue());
            }
        } else {
            // Try and get the property we are attempting to read
            Property property = getProperty(propertyName);
            if (property == null) {
                throw new InvalidRequestException("Property [" + propertyName + "] Does Not Exist On Thing [" + getName() + "]", RESTAPIConstants.StatusCode.STATUS_NOT_FOUND);
            }

            // processPropertyRead runs before the value is taken, so an override can refresh the
            // property first.
            processPropertyRead(property.getPropertyDefinition());

            result.addField(property.getPropertyDefinition());
            values.put(property.getPropertyDefinition().getName(), property.getValue());

        }
        result.addRow(values);

        return result;
    }

    /**
     * Method to process a requested service on the thing
     *
     * @param serviceName
     *            The name of the service that is being requested
     * @param parameters
     *            The parameters given with the request
     */
    public final InfoTable handleServiceRequest(String serviceName, ValueCollection parameters) throws Exception {
        // Check to see if the thing is enabled
        if (!isEnabled()) {
            throw new InvalidRequestException("Thing [" + getName() + "] is not enabled", RESTAPIConstants.StatusCode.STATUS_SERVICE_UNAVAILABLE);
        }

        // Try and get the service we are requesting
        ServiceDefinition serviceDefinition = getThingShape().getServiceDefinition(serviceName);
        if (serviceDefinition == null) {
            throw new InvalidRequestException("Service [" + serviceName + "] Does Not Exist On Thing [" + getName() + "]", RESTAPIConstants.StatusCode.STATUS_NOT_FOUND);
        }

        InfoTable table;

        // Process the service with a reflection processor if one exists, otherwise call
        // processServiceRequest
        ReflectionProcessor serviceProcessor = getServiceProcessor(serviceName);
        if (serviceProcessor != null) {
            if (parameters == null) {
                parameters = new ValueCollection();
            }

            // If the service has defaults on parameters and they are not filled in, add those to our parameters
            for (FieldDefinition parameter : serviceDefinition.getParameters().values()) {
                if (!parameters.containsKey(parameter.getName())) {
                    IPrimitiveType defaultValue = parameter.getDefaultValue();
                    if (defaultValue != null) {
                        parameters.put(parameter.getName(), defaultValue);
                    }
                }
            }

            table = serviceProcessor.processService(this, parameters);
        } else {
            table = processServiceRequest(serviceDefinition, parameters);
        }
        return table;
    }

    public ServiceProcessorCollection getServiceProcessors() {
        return _serviceProcessors;
    }

    public ReflectionProcessor getServiceProcessor(String serviceName) {
        return _serviceProcessors.get(serviceName);
    }

    /**
     * This is the handler for services without a reflection processor, such as those added through
     * defineService. It always throws not found, so a subclass must override it to serve such
     * services.
     */
    public InfoTable processServiceRequest(ServiceDefinition serviceDefinition, ValueCollection parameters) throws Exception {

        throw new InvalidRequestException("Service Handler For [" + serviceDefinition.getName() + "] Does Not Exist On Thing [" + getName() + "]",
                RESTAPIConstants.StatusCode.STATUS_NOT_FOUND);
    }

    /**
     * Performs any business logic for processing writes to properties on the thing
     *
     * @param propertyDefinition
     *            The definition of the property
     * @param value
     *            The value passed in
     * @throws Exception
     *             exception if the property can't be processed
     */
    public void processPropertyWrite(PropertyDefinition propertyDefinition, IPrimitiveType value) throws Exception {}

    /**
     * Performs any business logic for processing reads to properties on the thing
     *
     * @param propertyDefinition
     *            The definition of the property
     * @throws Exception
     *             exception if the property can't be processed
     */
    public void processPropertyRead(PropertyDefinition propertyDefinition) throws Exception {}

    public void updateSubscribedProperties(int timeout) throws TimeoutException, ConnectionException, Exception {
        if (this.getPendingPropertyUpdates().size() > 0) {
            ValueCollection parameters = new ValueCollection();
            // Updates are drained before the push. If the push fails, replacePropertyUpdates puts
            // them back, so they are retried on the next call rather than lost.
            PendingPropertyUpdatesByProperty propertyUpdates = getPendingPropertyUpdates().drainPendingPropertyUpdates();
            try {
                parameters.put("values", new InfoTablePrimitive(propertyUpdates.toInfoTable()));

                // The JSON dump is built only when trace logging is on, which avoids the
                // serialization cost otherwise.
                if (LOG.isTraceEnabled()) {
                    String valuesDump = parameters.toJSON().toString();
                    LOG.trace("PUSHING PROPERTIES = {}", valuesDump);
                }

                getClient().invokeService(RelationshipTypes.BrilabexEntityTypes.Things, getBindingName(), "UpdateSubscribedPropertyValues", parameters, timeout);
            } catch (Exception ex) {

                LOG.error("Unable To Update Subscribed Properties For " + getName() + " : " + ex.getMessage());
                // If we have an error here, stuff the pending property updates back into the list and try again later
                this.getPendingPropertyUpdates().replacePropertyUpdates(propertyUpdates);
            }
        }
    }

    public void updateSubscribedEvents(int timeout) throws TimeoutException, ConnectionException, Exception {
        if (this.getPendingEvents().size() > 0) {
            ValueCollection parameters = new ValueCollection();
            // Events are drained before the push and put back with replaceEvents if it fails, so
            // they are retried on the next call.
            PendingEvents pendingEvents = getPendingEvents().drainPendingEvents();
            try {
                parameters.put("values", new InfoTablePrimitive(pendingEvents.toInfoTable()));

                getClient().invokeService(RelationshipTypes.BrilabexEntityTypes.Things, getBindingName(), "ProcessRemoteEvents", parameters, timeout);
            } catch (Exception ex) {

                LOG.error("Unable To Update Subscribed Events For " + getName() + " : " + ex.getMessage());
                // If we have an error here, stuff the pending events back into the list and try again later
                this.getPendingEvents().replaceEvents(pendingEvents);
            }
        }
    }

    /**
     * Creates a new, empty VirtualThing. The contents of the JSON Object are not used.
     *
     * @param jsonObject
     *            The JSON Object containing the serialized object.
     * @return The newly created object.
     */
    public static VirtualThing fromJSON(JSONObject jsonObject) {
        return new VirtualThing();
    }

    /**
     * Returns a new, empty JSON Object.
     *
     * @return The JSONObject representing the object.
     */

    public JSONObject toJSON() {
        return JSONUtilities.createJSON();
    }

    public DataShapeDefinitionCollection getDataShapeDefinitions() {
        return _dataShapeDefinitions;
    }

    @Override
    public DataShapeDefinition getDataShapeDefinition(String name) {
        DataShapeDefinition dsd = getDataShapeDefinitions().get(name);
        // Locally defined data shapes take precedence; only names not defined here are looked up
        // through the client.
        if (dsd == null) {
            // Names unknown both here and to the client yield whatever the client returns for
            // them.
            dsd = getClient().getDataShapeDefinition(name);
        }
        return dsd;
    }

    public InfoTable createJSONMetadata() throws Exception {
        return MetadataUtilities.createJSONMetadata(this, this);
    }

    /**
     * Add a listener to a virtual thing.
     *
     * @param listener
     */
    public void addPropertyChangeListener(VirtualThingPropertyChangeListener listener) {
        addPropertyChangeListener(listener, null);
    }

    /**
     * Adds a listener for listening to the value changes of a property of a virtual thing.
     *
     * @param listener     A virtual thing listener that is notified when the value of the filtered properties change
     * @param filter       A list of property names the listener is notified for. Transmit null to create no filters.
     */
    public void addPropertyChangeListener(VirtualThingPropertyChangeListener listener, String[] filter) {
        // A listener added without a filter gets every change. Adding the same listener twice
        // registers it twice. A null filter leaves any earlier filter for that listener in place.
        listeners.add(listener);
        if (filter != null) {
            listenerFilters.put(listener, new HashSet<String>(Arrays.asList(filter)));
        }

    }

    /**
     * Remove a listener that is listening for property change events.
     */
    public void removePropertyChangeListener(VirtualThingPropertyChangeListener listener) {
        // The listener's filter entry is left in the map; clearPropertyEventFilter(listener)
        // removes it.
        listeners.remove(listener);
    }

    protected void fireChangeEvent(Property property, IPrimitiveType primitive) {
        // Two filters apply in turn: the thing-wide filter, where empty passes every property,
        // then the listener's own name set if it has one. Iterating the copy-on-write list lets
        // listeners be added or removed during notification.
        if ( eventFilter.size() == 0 || eventFilter.contains(property.getPropertyDefinition().getName()) ) {
            VirtualThingPropertyChangeEvent evt = new VirtualThingPropertyChangeEvent(this, property, primitive);
            for (VirtualThingPropertyChangeListener listener : listeners) {
                if (listenerFilters.keySet().contains(listener)) {
                    if (listenerFilters.get(listener).contains(property.getPropertyDefinition().getName())) {
                        listener.propertyChangeEventReceived(evt);
                    }
                } else {
                    listener.propertyChangeEventReceived(evt);
                }
            }
        }
    }

    public void setPropertyEventFilter(String[] propertyNames) {
        if ( propertyNames == null ) {
            throw new InvalidParameterException("propertyNames cannot be null.");
        }

        // An empty array clears the filter, which lets every property through rather than none.
        eventFilter.clear();
        for ( String propertyName : propertyNames ) {
            eventFilter.add(propertyName);
        }
    }

    public void clearPropertyEventFilter() {
        eventFilter.clear();
    }

    public void clearPropertyEventFilter(VirtualThingPropertyChangeListener listener) {
        // Without a filter entry the listener receives changes to every property.
        listenerFilters.remove(listener);
    }
}
