/*
 * Chains several sorters into one comparator: resolveFields hands the data shape to each, and
 * compare asks them in the order they were added, so earlier sorters win and later ones only break
 * ties.
 */
package com.brilabex.types.data.sorters;

import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.types.collections.ValueCollection;

import java.util.ArrayList;

public final class SortCollection implements ISort {

	private ArrayList<ISort> sorters = new ArrayList<ISort>();

	public void addSort(ISort sort) {
		sorters.add(sort);
	}
	
	public void clearSorts() {
		sorters.clear();
	}

	public ArrayList<ISort> getSorters() {
		return sorters;
	}

	@Override
	public String getFieldName() {
		return null;
	}

	@Override
	public void setFieldName(String value) {
		return;
	}

	@Override
	public boolean isAscending() {
		return false;
	}

	@Override
	public void setAscending(boolean value) {
		return;

	}

	@Override
	public void resolveFields(DataShapeDefinition fields) {
		for (ISort sort : sorters) {
			sort.resolveFields(fields);
		}
	}

	@Override
	public boolean isCaseSensitive() {
		return true;
	}

	@Override
	public int compare(ValueCollection row1, ValueCollection row2) {

		// With no sorters, or when every sorter reports equal, the rows compare as 0.
		int result = 0;
		for (ISort sort : sorters) {
			result = sort.compare(row1, row2);
			if (result != 0) {
				break;
			}
		}
		return result;
	}
}
