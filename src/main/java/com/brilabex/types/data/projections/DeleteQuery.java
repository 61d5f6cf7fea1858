/*
 * Parses a JSON query definition against the table's shape and returns a new table with the rows
 * matching its filters removed; a null definition returns the input table unchanged.
 */
package com.brilabex.types.data.projections;

import com.brilabex.types.InfoTable;
import com.brilabex.types.data.queries.Query;

import org.json.JSONObject;

public final class DeleteQuery {
	
	private DeleteQuery()
	{
		
	}

	public static InfoTable delete(InfoTable t, JSONObject queryDefinition) throws Exception
	{
		if(queryDefinition != null)
		{
			Query query = new Query(queryDefinition);
			query.parseQuery(t.getDataShape());
			t = t.deleteRowsToNewTable(query.getFilters());
		}
		return t;
	}
}
