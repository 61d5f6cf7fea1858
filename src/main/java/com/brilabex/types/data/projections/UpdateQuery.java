package com.brilabex.types.data.projections;

import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.data.queries.Query;

import org.json.JSONObject;

/**
 * <p>
 * UpdateQuery
 * </p>
 *
 * <p>
 * Applies an update to InfoTables using query filters.
 * </p>
 */
public final class UpdateQuery {
	// this class is all static
	private UpdateQuery() { }

	/**
	 * Updates the contents of an InfoTable based on a Query that specifies which rows should be updated and the new Values for these rows.
	 */
	public static InfoTable update(InfoTable table, JSONObject queryDef, ValueCollection updateValues) throws Exception {
		
		// With a null queryDef the input table itself is returned unchanged; otherwise the table
		// returned by updateRowsToNewTable is returned.
		if (queryDef != null) {
			Query query = new Query(queryDef);
			// Parsed against the table's data shape so filter field names resolve to its columns.
			query.parseQuery(table.getDataShape());
			
			// if a filter was specified, only update the matching rows
			table = table.updateRowsToNewTable(query.getFilters(), updateValues);
		}
		
		return table;
	}

}
