/*
 * Keeps field definitions in the name-keyed, insertion-ordered map inherited from
 * NamedObjectCollection, and builds that map from XML child elements or from the values of a JSON
 * object. Each add stores the field under its own name, so a second field with the same name
 * replaces the first. The ordered views copy the values and sort them by ordinal. Differences join
 * the inherited name and description check with per-field added, removed and changed entries.
 */
package com.brilabex.metadata.collections;

import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.diff.DifferenceCollection;
import com.brilabex.diff.IDiffableObject;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.relationships.RelationshipTypes;
import com.brilabex.types.collections.NamedObjectCollection;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Field definitions keyed by field name. The ordered views sort by ordinal; fields with equal
 * ordinals keep the order they were added in.
 */
@SuppressWarnings("serial")
public class FieldDefinitionCollection extends NamedObjectCollection<FieldDefinition> {

	public FieldDefinitionCollection() {
		super();
	}

	public void addFieldDefinition(FieldDefinition field) {
		put(field.getName(), field);
	}

	public FieldDefinition getFieldDefinition(String name) {
		return get(name);
	}

	public boolean containsEntity(String name) {
		return containsKey(name);
	}

	@Override
	public ArrayList<FieldDefinition> getOrderedList() {
		ArrayList<FieldDefinition> list = new ArrayList<FieldDefinition>(values());
		// Overrides the base class's key-sorted view. List.sort is stable and the map keeps
		// insertion order, so ties stay in the order added: fields a, b and c with ordinals 2, 1
		// and 1 come out as b, c, a.
		list.sort(Comparator.comparing(FieldDefinition::getOrdinal));
		return list;
	}

	public ArrayList<FieldDefinition> getOrderedFields() {
		return getOrderedList();
	}

	public ArrayList<FieldDefinition> getOrderedFieldsByOrdinal() {
		return getOrderedList();
	}

	/** Name and description changes plus added, removed and changed fields. */
	@Override
	public DifferenceCollection getDifferences(IDiffableObject other) {
		DifferenceCollection difference = super.getDifferences(other);
		if (other instanceof FieldDefinitionCollection)
			difference.addAll(getCollectionDifferences((FieldDefinitionCollection) other));
		return difference;
	}

	public static FieldDefinitionCollection fromXML(Element element) throws Exception {
		FieldDefinitionCollection fields = new FieldDefinitionCollection();
		// Each child element named after the FieldDefinition relationship type becomes one field,
		// keyed by the name it parses to rather than by its position.
		for (Element eField : XMLUtilities.getChildElementsByTagName(element, RelationshipTypes.BrilabexRelationshipTypes.FieldDefinition.name())) {
			fields.addFieldDefinition(FieldDefinition.fromXML(eField));
		}
		return fields;
	}

	public static FieldDefinitionCollection fromJSON(JSONObject json) throws Exception {
		FieldDefinitionCollection fields = new FieldDefinitionCollection();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			// The JSON keys are used only to reach each value. The map key is the name inside the
			// parsed field, so a JSON key that differs from that name is not kept.
			fields.addFieldDefinition(FieldDefinition.fromJSON(json.getJSONObject(keys.next())));
		}
		return fields;
	}
}
