package com.brilabex.diff;

import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.INamedObject;
import com.brilabex.types.InfoTable;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A named list of differences. Each check adds a CHANGE whose object type is the owner's class
 * name and whose change names the property and the owner.
 */
@SuppressWarnings("serial")
public class DifferenceCollection extends ArrayList<Difference> implements INamedObject {
	private String _name = "";
	private String _description = "";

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

	public void checkStringDifference(String mine, String other, String propertyName, INamedObject owner) {
		checkDifference(mine, other, propertyName, owner);
	}

	public void checkDifference(Object mine, Object other, String propertyName, INamedObject owner) {
		if (!Objects.equals(mine, other)) {
			add(new Difference(Difference.DiffType.CHANGE, owner.getClass().getSimpleName(),
					new ChangeDifference(propertyName, owner.getName(), mine, other)));
		}
	}

	/** Nested differences of two diffable members, added as one CHANGE named after the property. */
	public void checkCollectionDifference(IDiffableObject mine, IDiffableObject other, String propertyName, INamedObject owner) {
		DifferenceCollection nested;
		if (mine == null || other == null) {
			if (mine == other)
				return;
			nested = new DifferenceCollection();
		} else {
			nested = mine.getDifferences(other);
			if (nested.isEmpty())
				return;
		}
		nested.setName(propertyName);
		nested.setDescription(owner.getName());
		add(new Difference(Difference.DiffType.CHANGE, owner.getClass().getSimpleName(), nested));
	}

	/** One row per difference, as Difference.toValueCollection gives it. */
	public InfoTable toInfoTable() {
		InfoTable table = new InfoTable();
		table.addField(new FieldDefinition("name", BaseTypes.STRING));
		table.addField(new FieldDefinition("description", BaseTypes.STRING));
		table.addField(new FieldDefinition("difference", BaseTypes.INFOTABLE));
		table.addField(new FieldDefinition("diffType", BaseTypes.STRING));
		table.addField(new FieldDefinition("diffObjectType", BaseTypes.STRING));
		for (Difference difference : this) {
			table.addRow(difference.toValueCollection());
		}
		return table;
	}
}
