/*
 * Holds configuration tables keyed by name and reads or writes single settings, which are stored
 * in the first row of each table. The readers look up the table, check that its data shape defines
 * the property, and fall back to the field's default value when the table has no rows. setValue
 * changes row 0 in place and throws for a missing table, an empty table or an unknown field. The
 * rest converts the collection to and from XML, JSON and a two-column InfoTable, and adds
 * per-table differences to the inherited ones.
 */
package com.brilabex.types.collections;

import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.diff.DifferenceCollection;
import com.brilabex.diff.IDiffableObject;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.relationships.RelationshipTypes;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.ConfigurationTable;
import com.brilabex.types.InfoTable;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.InfoTablePrimitive;
import com.brilabex.types.primitives.StringPrimitive;

import java.util.ArrayList;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stores a set of ConfigurationTables keyed by name
 *
 */
public final class ConfigurationTableCollection extends NamedObjectCollection<ConfigurationTable>
{
	public ConfigurationTableCollection()
	{
	}
	
	public ConfigurationTable getConfigurationTable(String name)
	{
		return this.get(name);
	}
	
	public Object getValue(String table, String property)
	{
		InfoTable foundTable = this.getConfigurationTable(table);
		if(foundTable != null && foundTable.getDataShape().getFieldDefinition(property) != null)
		{
			// With no rows, the field's default value is used if the field has one; otherwise the
			// value in the first row is returned, or null when the table is empty and the field
			// has no default.
			if(foundTable.getRowCount() <= 0 && foundTable.getDataShape().getFieldDefinition(property).getDefaultValue()!=null)
				return foundTable.getDataShape().getFieldDefinition(property).getDefaultValue().getValue();
			else
				return foundTable.getRowCount() > 0 ? foundTable.getRow(0).getValue(property) : null;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Works like getValue, but returns defaultValue when the table or field is missing, when the
	 * first row holds null, or when the table is empty and the field has no default value.
	 */
	public Object getValueWithDefault(String table, String property, Object defaultValue){
		InfoTable foundTable = this.getConfigurationTable(table);
		if(foundTable != null && foundTable.getDataShape().getFieldDefinition(property) != null)
		{
			if(foundTable.getRowCount() <= 0 && foundTable.getDataShape().getFieldDefinition(property).hasDefaultValue())
				return foundTable.getDataShape().getFieldDefinition(property).getDefaultValue().getValue();
			else{
				Object valueInTable = foundTable.getRowCount() > 0 ? foundTable.getRow(0).getValue(property) : null;
				return valueInTable == null ? defaultValue : valueInTable;
			}
		}
		else
		{
			return defaultValue;
		}		
	}
	
	public Boolean isMultiRow(String table){
		ConfigurationTable configTable = this.getConfigurationTable(table);
		// A table that is not in the collection counts as single-row.
		if(configTable == null)
			return false;
		else
			return configTable.isMultiRow();
	}

	/**
	 * Unlike getValue, this does not check the data shape and does not fall back to a field
	 * default; it returns the primitive in row 0, or null when the table is missing or empty.
	 */
	public IPrimitiveType getPrimitive(String table, String property) {
		InfoTable foundTable = this.getConfigurationTable(table);
		if(foundTable != null && foundTable.getRowCount() > 0)
			return foundTable.getRow(0).getPrimitive(property);	
		else
			return null;	
	}
		
	/**
	 * This allows one to set the value in the first record of the ConfigurationTable.
	 */
	public void setValue(String table, String property, Object value) throws Exception
	{
		ConfigurationTable foundTable = this.getConfigurationTable(table);
		if(foundTable != null)
		{
			if(foundTable.getRowCount() > 0)
			{
				// The primitive in row 0 is updated in place, and the incoming value is first
				// converted to the base type declared for the field, so the stored value keeps
				// that type.
				IPrimitiveType primitive = foundTable.getRow(0).getPrimitive(property);
				if(primitive != null)
				{			
					//Make sure we have the correct type of incoming data
					primitive.setValue(BaseTypes.ConvertToPrimitive(value, foundTable.getDataShape().getFieldDefinition(property).getBaseType()).getValue());
				}
				else
				{
					// Thrown when row 0 holds no primitive for the property.
					throw new Exception("Table [" + table + "] does not have a field named [" + property + "]");
				}
			}
			else // no data
			{
				throw new Exception("Table [" + table + "] does not have any data");
			}
		}
		else
		{			
			throw new Exception("Table [" + table + "] does not exist");
		}				
	}
	
	@Override
	public ConfigurationTableCollection clone()
	{
		ConfigurationTableCollection copy = new ConfigurationTableCollection();
		// The copy gets the same name and description and a clone of every table, keyed by each
		// table's own name rather than by its key in this collection.
		copy.setName(this.getName());
		copy.setDescription(this.getDescription());
		for(ConfigurationTable table : this.values())
		{
			copy.put(table.getName(), table.clone());
		}
		return copy;
	}
	
	public InfoTable toInfoTable(){
		InfoTable result = null;		
		try{
			result = new InfoTable();
			result.addField(new FieldDefinition("name", BaseTypes.STRING));
			result.addField(new FieldDefinition("configurationData", BaseTypes.INFOTABLE));
			
			// One row per table: the table's name and the table itself wrapped as an
			// InfoTablePrimitive.
			for(ConfigurationTable table : this.values()){
				ValueCollection values = new ValueCollection();			
				values.put("name", new StringPrimitive(table.getName()));
				values.put("configurationData", new InfoTablePrimitive(table));
				result.addRow(values);
			}			
		}
		catch(Exception ex)
		{
			// Any failure while building gives null rather than a partly filled table.
			result = null;
		}		
		return result;		
	}

    public static ConfigurationTableCollection fromXML(Element taskElement) throws Exception
    {
    	ConfigurationTableCollection configurationData = new ConfigurationTableCollection();
       
    	ArrayList<Element> alConfigurationTables = XMLUtilities.getChildElementsByTagName(taskElement, RelationshipTypes.BrilabexRelationshipTypes.ConfigurationTable.name());
		
    	for(Element eTable : alConfigurationTables)
		{
			// Entries are keyed by the element's name attribute, and tables for which
			// ConfigurationTable.fromXML returns null are skipped.
			String tableName = eTable.getAttribute("name");	
			ConfigurationTable table = ConfigurationTable.fromXML(eTable);
			if(table != null)
			{
				configurationData.put(tableName, table);
			}
		}	
		
        return configurationData;  
    }

    public Element toXML(Document doc, String tagName) throws Exception
    {
    	Element eInfoTables = doc.createElement(tagName);
    	
    	// Tables are written in the order getOrderedList returns.
    	for(ConfigurationTable item : this.getOrderedList())
        {
            Element eInfoTable = item.toXML(doc, RelationshipTypes.BrilabexRelationshipTypes.ConfigurationTable.name());
            eInfoTables.appendChild(eInfoTable);
        }    	
                
        return eInfoTables;
    }
    	
    public static ConfigurationTableCollection fromJSON(JSONObject jsonTables) throws Exception
    {    	
    	ConfigurationTableCollection configurationData = new ConfigurationTableCollection();
       
		if(jsonTables != null)
		{
			String[] keyNames = JSONObject.getNames(jsonTables);
			// JSONObject.getNames returns null for an object with no keys, so an empty or null
			// input gives an empty collection.
			if(keyNames != null)
			{
				for(String key : keyNames)
				{				
					JSONObject jsonTable = jsonTables.getJSONObject(key);			
					ConfigurationTable table = ConfigurationTable.fromJSON(jsonTable);
					if(table != null)
					{
						// Keyed by the name parsed into the table, not by the JSON key it was read
						// from.
						configurationData.put(table.getName(), table);
					}
				}
			}
		}	
        return configurationData;
    }
    
    public JSONObject toJSON() throws Exception
    {
    	JSONObject jsonTables = JSONUtilities.createJSON();   	
    	for(ConfigurationTable table : this.values())
		{
			JSONObject jsonTable = table.toJSON();
			// Each table is written under its own name, which matches how fromJSON keys the tables
			// it reads.
			jsonTables.put(table.getName(), jsonTable);			
		}
    	return jsonTables;
    }
    
    public JSONObject toJSONDefinition() throws Exception
    {
    	JSONObject jsonTables = JSONUtilities.createJSON();
    	    	
    	for(ConfigurationTable table : this.values())
		{
			// The layout matches toJSON, but each entry is the table's toJSONDefinition output.
			JSONObject jsonTable = table.toJSONDefinition();
			jsonTables.put(table.getName(), jsonTable);			
		}
    	return jsonTables;
    }
     
	@Override
	public DifferenceCollection getDifferences(IDiffableObject otherObj)
	{
		DifferenceCollection dc = super.getDifferences(otherObj);
		// Differences between the collections are added only when the other object is also a
		// ConfigurationTableCollection; otherwise only the inherited result is returned.
		if ( otherObj instanceof ConfigurationTableCollection )
		{
			ConfigurationTableCollection data = (ConfigurationTableCollection)otherObj;
			dc.addAll(this.getCollectionDifferences(data));
		}
		return dc;
	}
}
