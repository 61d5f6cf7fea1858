/*
 * Adds a name, description, category and multi-row flag to an InfoTable and carries them through
 * clone, XML and JSON. Parsing reads the plain InfoTable form first, moves its data shape and rows
 * into a new ConfigurationTable through fromInfoTable, and then sets the four header values.
 * Writing lets InfoTable produce its part and then adds the header on top. The definition form
 * writes the header and data shape together.
 */
package com.brilabex.types;

import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.metadata.ICategorizedObject;
import com.brilabex.types.collections.ValueCollection;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A named InfoTable of settings; single-row tables keep their values in row 0. The XML and JSON
 * forms are the InfoTable forms plus name, description, category and isMultiRow.
 */
public class ConfigurationTable extends InfoTable implements INamedObject, ICategorizedObject {
	/**
	 * Header fields start as empty strings and false; fromJSON restores these same defaults when a
	 * key is missing.
	 */
	private String _name = "";
	private String _description = "";
	private String _category = "";
	private boolean _multiRow = false;

	public ConfigurationTable() {
		super();
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public void setName(String value) {
		_name = value;
	}

	@Override
	public String getDescription() {
		return _description;
	}

	@Override
	public void setDescription(String value) {
		_description = value;
	}

	@Override
	public String getCategory() {
		return _category;
	}

	@Override
	public void setCategory(String value) {
		_category = value;
	}

	public boolean isMultiRow() {
		return _multiRow;
	}

	public void setMultiRow(boolean value) {
		_multiRow = value;
	}

	@Override
	public ConfigurationTable clone() {
		ConfigurationTable table = new ConfigurationTable();
		table.setName(getName());
		table.setDescription(getDescription());
		table.setCategory(getCategory());
		table.setMultiRow(isMultiRow());
		// The data shape and each row are cloned through their own clone methods rather than
		// handed to the copy.
		table.setDataShape(getDataShape().clone());
		for (ValueCollection row : getRows()) {
			table.addRow(row.clone());
		}
		return table;
	}

	private static ConfigurationTable fromInfoTable(InfoTable it) {
		ConfigurationTable table = new ConfigurationTable();
		// The parsed table's shape and row collection are handed over as they are. The callers
		// then drop the temporary InfoTable.
		table.setDataShape(it.getDataShape());
		table.setRows(it.getRows());
		return table;
	}

	@Override
	public Element toXML(Document doc, String name) throws Exception {
		Element element = super.toXML(doc, name);
		element.setAttribute("name", getName());
		// A null description or category is written as an empty attribute.
		element.setAttribute("description", getDescription() != null ? getDescription() : "");
		element.setAttribute("category", getCategory() != null ? getCategory() : "");
		element.setAttribute("isMultiRow", Boolean.toString(isMultiRow()));
		return element;
	}

	public static ConfigurationTable fromXML(Element element) throws Exception {
		ConfigurationTable table = fromInfoTable(InfoTable.fromXML(element));
		// The DOM returns an empty string for a missing attribute, so absent header values read
		// back as empty. An empty isMultiRow parses as false, and only "true" in any letter case
		// gives true.
		table.setName(element.getAttribute("name"));
		table.setDescription(element.getAttribute("description"));
		table.setCategory(element.getAttribute("category"));
		table.setMultiRow(Boolean.parseBoolean(element.getAttribute("isMultiRow")));
		return table;
	}

	/**
	 * Shared by toJSON and toJSONDefinition, so both write the same four header keys.
	 */
	private JSONObject putHeader(JSONObject json) throws Exception {
		json.put("name", getName());
		json.put("description", getDescription());
		json.put("category", getCategory());
		json.put("isMultiRow", isMultiRow());
		return json;
	}

	@Override
	public JSONObject toJSON() throws Exception {
		return putHeader(super.toJSON());
	}

	/** The header and the data shape, without rows. */
	public JSONObject toJSONDefinition() throws Exception {
		JSONObject json = JSONUtilities.createJSON();
		// Only the shape goes under dataShape; no rows are written.
		json.put("dataShape", getDataShape().toJSON());
		return putHeader(json);
	}

	public static ConfigurationTable fromJSON(JSONObject json) throws Exception {
		ConfigurationTable table = fromInfoTable(InfoTable.fromJSON(json));
		// optString and optBoolean supply empty strings and false for missing keys, which match
		// the field defaults.
		table.setName(json.optString("name", ""));
		table.setDescription(json.optString("description", ""));
		table.setCategory(json.optString("category", ""));
		table.setMultiRow(json.optBoolean("isMultiRow", false));
		return table;
	}
}
