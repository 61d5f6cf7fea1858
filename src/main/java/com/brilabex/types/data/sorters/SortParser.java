/*
 * Builds a SortCollection holding one GenericSorter per JSON array element, in array order, which
 * becomes the tie-breaking priority.
 */
package com.brilabex.types.data.sorters;

import com.brilabex.metadata.DataShapeDefinition;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SortParser {
	private SortParser() {
	}

	public static SortCollection ParseSorts(JSONArray jsonSorts,
			DataShapeDefinition dataShape) throws JSONException {

		SortCollection sorts = null;
		// A missing array yields null, not an empty collection, so Query.processQuery skips
		// sorting altogether.
		if (jsonSorts == null) {
			return null;
		}

		sorts = new SortCollection();
		int nSorts = jsonSorts.length();

		for (int rowNo = 0; rowNo < nSorts; rowNo++) {
			JSONObject jsonSort = jsonSorts.getJSONObject(rowNo);

			// A missing fieldName makes getString throw JSONException, while omitted isAscending
			// and isCaseSensitive both default to true.
			String fieldName = jsonSort.getString("fieldName");
			boolean isAscending = jsonSort.optBoolean(
					"isAscending", GenericSorter.ASCENDING);

			boolean isCaseSensitive = jsonSort.optBoolean(
					"isCaseSensitive", Boolean.TRUE);

			sorts.addSort(new GenericSorter(fieldName, isAscending,
					isCaseSensitive));
		}

		return sorts;
	}
}
