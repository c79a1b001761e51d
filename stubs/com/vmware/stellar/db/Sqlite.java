// Stand-in for the com.vmware.stellar.db library, which can't be had: only the members
// Rlang calls, running the statements on sqlite-jdbc.
package com.vmware.stellar.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class Sqlite
{
	private static final Sqlite __instance = new Sqlite();

	private HashMap<String, Connection> mhmConnections = new HashMap<String, Connection>();

	public static Sqlite getInstance() { return __instance; }

	public synchronized Connection get(String sPath) throws SQLException
	{
		Connection oConnection = mhmConnections.get( sPath );
		if ( oConnection == null )
		{
			oConnection = DriverManager.getConnection( "jdbc:sqlite:" + sPath );
			mhmConnections.put( sPath, oConnection );
		}
		return oConnection;
	}

	public int execute(String sPath, PreparedStatement oStatement, Object[] aoParams) throws SQLException
	{
		bind( oStatement, aoParams );
		int iChanged = oStatement.executeUpdate();
		oStatement.close();
		return iChanged;
	}

	public SQLResult query(String sPath, PreparedStatement oStatement, Object[] aoParams) throws SQLException
	{
		bind( oStatement, aoParams );
		SQLResult oResult = new SQLResult();
		try ( ResultSet oResultSet = oStatement.executeQuery() )
		{
			ResultSetMetaData oMetaData = oResultSet.getMetaData();
			for ( int iColumn = 1; iColumn <= oMetaData.getColumnCount(); iColumn++ )
				oResult.addColumnName( oMetaData.getColumnName( iColumn ) );

			while ( oResultSet.next() )
			{
				ArrayList<String> alRow = new ArrayList<String>();
				for ( int iColumn = 1; iColumn <= oMetaData.getColumnCount(); iColumn++ )
					alRow.add( oResultSet.getString( iColumn ) );
				oResult.addRow( alRow );
			}
		}
		oStatement.close();
		return oResult;
	}

	private void bind(PreparedStatement oStatement, Object[] aoParams) throws SQLException
	{
		for ( int iIndex = 0; iIndex < aoParams.length; iIndex++ )
			oStatement.setObject( iIndex + 1, aoParams[iIndex] );
	}
}
