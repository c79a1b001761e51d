/*
 * Looks up the Store definition for a key, type and version, prepares its query on the connection
 * given at construction, and binds the request's JSON values to its marks. A missing definition
 * gives null rather than a statement.
 */
package com.vmware.rlang.compile;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.vmware.rlang.common.Constants;
import com.vmware.rlang.common.Enums;
import com.vmware.rlang.store.Definition;
import com.vmware.rlang.store.Store;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Prepares the query of an Rlang key's definition and binds the values of the
 * request's JSON object to its '?' marks, in the object's order.
 */
public class QueryBinder
{
	private Connection moConnection;

	private static Log mLogger = LogFactory.getLog( QueryBinder.class
					.getCanonicalName() );

	public QueryBinder( Connection oConnection )
	{
		moConnection = oConnection;
	}

	public PreparedStatement buildQueryForKey( String rlangKey, String jsonData,
			PreparedStatement statement, Enums.geDefinitionType type, String version ) throws SQLException
	{
		Definition oDefinition = Store.instance().getDefinition( rlangKey, type, version );

		if ( oDefinition == null )
		{
			mLogger.debug( String.format( "No definition for [%s] [%s] version [%s]", rlangKey, type, version ) );
			return null;
		}

		// The passed statement is replaced, and the new one is returned unclosed for the caller.
		statement = moConnection.prepareStatement( oDefinition.getQuery() );

		if ( jsonData != null && jsonData.isEmpty() == false )
		{
			int iIndex = Constants.gshColumnStartIndex;

			// Values bind by position in the object's order, not by name: {"name":"ben","id":2}
			// fills the first mark with ben and the second with 2.
			for ( Map.Entry<String, JsonElement> oEntry : JsonParser.parseString( jsonData )
					.getAsJsonObject().entrySet() )
				statement.setString( iIndex++, oEntry.getValue().getAsString() );
		}

		return statement;
	}
}
