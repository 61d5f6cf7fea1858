package com.brilabex.types.data.queries;

import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.types.InfoTable;
import com.brilabex.types.data.filters.FilterParser;
import com.brilabex.types.data.filters.IFilter;
import com.brilabex.types.data.sorters.ISort;
import com.brilabex.types.data.sorters.SortParser;

import org.json.JSONObject;

/**
 * Holds a raw JSON query and the filter and sort built from it. A raw query only takes effect
 * after parseQuery has run; processQuery uses just the current filters and sorters.
 */
public final class Query {

	private ISort _sorters = null;
	private IFilter _filters = null;

	private JSONObject _query = null;

	public Query() {
	}

	public Query(JSONObject rawQuery) {
		_query = rawQuery;
	}

	public void parseQuery(DataShapeDefinition dataShape) throws Exception {

		// parse filters and sorters if we have a query expression
		if (_query != null) {
			// When a raw query is present, parsing replaces any filters or sorters installed
			// through the setters. A missing "sorts" key gives no sorter, because ParseSorts
			// returns null for a null array.
			_filters = FilterParser.ParseFilters(_query.optJSONObject("filters"), dataShape);			
			_sorters = SortParser.ParseSorts(_query.optJSONArray("sorts"), dataShape);
		}

		// resolve the fields against the data shape
		if (_filters != null) {
			// Resolution also runs with no raw query, so filters and sorters given through the
			// setters are bound to the shape too.
			_filters.resolveFields(dataShape);
		}

		if (_sorters != null) {
			_sorters.resolveFields(dataShape);
		}
	}

	public void parseQuery(InfoTable infoTable) throws Exception {

		// parse filters and sorters if we have a query expression
		if (_query != null) {
			_filters = FilterParser.ParseFilters(_query.optJSONObject("filters"), infoTable.getDataShape());			
			_sorters = SortParser.ParseSorts(_query.optJSONArray("sorts"), infoTable.getDataShape());
		}

		// resolve the fields against the data shape
		if (_filters != null) {
			_filters.resolveFields(infoTable.getDataShape());
		}

		if (_sorters != null) {
			_sorters.resolveFields(infoTable.getDataShape());
		}
	}

	public ISort getSorters() {
		return _sorters;
	}

	public void setSorters(ISort sorters) {
		_sorters = sorters;
	}

	public IFilter getFilters() {
		return _filters;
	}

	public void setFilters(IFilter filters) {
		_filters = filters;
	}

	/**
	 * Replaces any raw query with the object from createJSON; a later parseQuery parses from that
	 * object.
	 */
	public void parseQueryExpression() throws Exception {
		_query = JSONUtilities.createJSON();
	}

	/**
	 * The input is never sorted in place: sorting is done on the filtered copy or on a new table.
	 * With neither filter nor sorter, the same instance comes back, so changes to the result also
	 * change the input.
	 */
	public InfoTable processQuery(InfoTable input) throws Exception {
		InfoTable result;
		
		if (_filters != null) {
			// if we have filters, this creates a new table
			result = input.filterRowsToNewTable(_filters);
			
			// if we have sorters as well, sort the filtered table
			if (_sorters != null) {
				result.sortRows(_sorters);
			}
			
		} else {
			result = input;
			
			// if we have sorters, this creates a new sorted table
			if (_sorters != null) {
				result = input.sortRowsToNewTable(_sorters);
			}
		}
		
		return result;
	}
}
