/*
 * Keeps items in an insertion-ordered map keyed by name, gives the collection its own name and
 * description, and compares two collections. getDifferences covers only the name and description.
 * getCollectionDifferences walks both maps to report removed, added and changed items, and
 * recurses into items that can diff themselves. Subclasses join the two results, as
 * FieldDefinitionCollection does.
 */
package com.brilabex.types.collections;

import com.brilabex.diff.Difference;
import com.brilabex.diff.DifferenceCollection;
import com.brilabex.diff.IDiffableObject;
import com.brilabex.diff.NamedDifferenceObject;
import com.brilabex.types.INamedObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A named map of items keyed by name, kept in insertion order.
 */
@SuppressWarnings("serial")
public class NamedObjectCollection<T> extends LinkedHashMap<String, T> implements INamedObject, IDiffableObject {
	private String _name = "";
	private String _description = "";

	public NamedObjectCollection() {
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

	/** The items sorted by key. */
	public ArrayList<T> getOrderedList() {
		// Copying into a TreeMap sorts by case-sensitive string order: keys b, A and a come out as
		// A, a, b.
		return new ArrayList<T>(new TreeMap<String, T>(this).values());
	}

	/** Name and description changes only; see getCollectionDifferences for the items. */
	@Override
	public DifferenceCollection getDifferences(IDiffableObject other) {
		DifferenceCollection difference = new DifferenceCollection();
		// Any other kind of object yields an empty collection rather than an error.
		if (other instanceof NamedObjectCollection) {
			NamedObjectCollection<?> otherCollection = (NamedObjectCollection<?>) other;
			difference.checkStringDifference(getName(), otherCollection.getName(), "name", this);
			difference.checkStringDifference(getDescription(), otherCollection.getDescription(), "description", this);
		}
		return difference;
	}

	/**
	 * Items only in this collection are REMOVEs, items only in the other are ADDs, and diffable
	 * items in both with differences are CHANGEs holding their own differences.
	 */
	public DifferenceCollection getCollectionDifferences(NamedObjectCollection<T> other) {
		DifferenceCollection difference = new DifferenceCollection();
		for (Map.Entry<String, T> entry : entrySet()) {
			T mine = entry.getValue();
			// Keys are compared exactly, so a name that differs only in case counts as one removal
			// plus one addition.
			if (!other.containsKey(entry.getKey())) {
				difference.add(new Difference(Difference.DiffType.REMOVE, typeName(mine), named(entry.getKey(), mine)));
			} else if (mine instanceof IDiffableObject && other.get(entry.getKey()) instanceof IDiffableObject) {
				DifferenceCollection nested = ((IDiffableObject) mine).getDifferences((IDiffableObject) other.get(entry.getKey()));
				if (!nested.isEmpty()) {
					// The nested collection takes the item's key as its name, so the change can be
					// traced back to that item.
					nested.setName(entry.getKey());
					difference.add(new Difference(Difference.DiffType.CHANGE, typeName(mine), nested));
				}
			}
		}
		// This second pass only looks for keys missing here; keys present in both maps were
		// handled in the first pass.
		for (Map.Entry<String, T> entry : other.entrySet()) {
			if (!containsKey(entry.getKey())) {
				difference.add(new Difference(Difference.DiffType.ADD, typeName(entry.getValue()), named(entry.getKey(), entry.getValue())));
			}
		}
		return difference;
	}

	private static String typeName(Object item) {
		// A null item has no class, so its type name is empty.
		return item == null ? "" : item.getClass().getSimpleName();
	}

	private static INamedObject named(String key, Object item) {
		// Items that are not named objects are wrapped with their key and type name, so every ADD
		// and REMOVE carries a name.
		return item instanceof INamedObject ? (INamedObject) item : new NamedDifferenceObject(key, typeName(item), item);
	}
}
