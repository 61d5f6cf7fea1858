/*
 * Parses a JSON query definition against the table's data shape and returns the query's processed
 * table; a null definition returns the input table itself.
 */
package com.brilabex.types.data.projections;

import com.brilabex.types.InfoTable;
import com.brilabex.types.data.queries.Query;

import org.json.JSONObject;

public final class GenericQuery {
	
	private GenericQuery()
	{
		
	}

	public static InfoTable query(InfoTable t, JSONObject queryDefinition) throws Exception
	{
		if(queryDefinition != null)
		{
			Query query = new Query(queryDefinition);
			query.parseQuery(t.getDataShape());
			t = query.processQuery(t);
		}
		return t;
	}
}
