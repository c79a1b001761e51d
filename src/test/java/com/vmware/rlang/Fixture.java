/*
 * Builds property tables that point RlangPath and the SQLite file into a test's folder, and
 * creates a users table in that same file.
 */
package com.vmware.rlang;

import com.vmware.rlang.common.Enums;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Hashtable;

/** Settings and the users table of a test's own temporary Rlang folder. */
public final class Fixture
{
	public static Hashtable<String, String> properties( Path dir, String... keysAndValues )
	{
		Hashtable<String, String> htProperties = new Hashtable<String, String>();
		htProperties.put( Enums.geRlangProperties.RlangPath.value(), dir.toString() );
		htProperties.put( Enums.geRlangProperties.SqliteDbPath.value(), dir.resolve( "rlang.db" ).toString() );
		// Extra arguments are read as key, value pairs; because they are put last, they can
		// replace the two paths.
		for ( int i = 0; i < keysAndValues.length; i += 2 )
			htProperties.put( keysAndValues[i], keysAndValues[i + 1] );
		return htProperties;
	}

	public static void createUsers( Path dir ) throws Exception
	{
		try ( Connection oConnection = DriverManager.getConnection( "jdbc:sqlite:" + dir.resolve( "rlang.db" ) ) )
		{
			oConnection.createStatement().execute( "create table users(id integer primary key, name text)" );
		}
	}
}
