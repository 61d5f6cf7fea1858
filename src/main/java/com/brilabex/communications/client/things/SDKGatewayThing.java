/*
 * Exposes a gateway virtual thing with two annotated services. One returns a table of every thing
 * registered on the client, with a name and a description column. The other returns a fixed
 * protocol version number. The constructor reads the annotations only after the VirtualThing
 * superclass has been built.
 */
package com.brilabex.communications.client.things;

import com.brilabex.communications.client.ConnectedThingClient;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.metadata.annotations.BrilabexServiceDefinition;
import com.brilabex.metadata.annotations.BrilabexServiceResult;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.StringPrimitive;

public class SDKGatewayThing extends VirtualThing {

	public SDKGatewayThing(String thingName, ConnectedThingClient binder) {
		// The thing name is passed as both the name and the description.
		super(thingName, thingName, binder);
		initializeFromAnnotations();
	}

	@BrilabexServiceDefinition(name = "GetRegisteredThings",    description = "Get registered things")
    @BrilabexServiceResult(name = "result", description = "Result", baseType = "INFOTABLE")
	public InfoTable GetRegisteredThings() {
		// Both columns are declared before any row is added, so each row's keys "name" and
		// "description" must match these field names.
		InfoTable it = new InfoTable();
		it.addField(new FieldDefinition("name",       BaseTypes.STRING));
		it.addField(new FieldDefinition("description",BaseTypes.STRING));
				
	    // One row is added per entry in the client's thing map, in that map's iteration order. An
	    // empty map gives a table with columns and no rows.
	    for (VirtualThing thing : this.getClient().getThings().values()) {
	    	ValueCollection vC = new ValueCollection();
	    	vC.put("name",        new StringPrimitive(thing.getName()));
	    	vC.put("description", new StringPrimitive(thing.getDescription()));
	    	it.addRow(vC);
	    }

		return it;
	} 

	@BrilabexServiceDefinition(name = "GetSoftwareVersion",  description = "Get protocol software version")
	@BrilabexServiceResult(name = "result", description = "Result", baseType = "INTEGER")
	public Integer GetSoftwareVersion() {
		// Always 1, whatever the client or its things.
		return new Integer(1);
	}

}
