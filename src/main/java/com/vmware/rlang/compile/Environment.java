/*
 * Process-wide holder of Rlang startup settings, built once from a Hashtable of property strings.
 * The first call to instance parses the optional limits, falling back to defaults, and rejects a
 * table lacking the SQLite file path or the definition path; later calls return that same object.
 */
package com.vmware.rlang.compile;

import com.vmware.rlang.common.Enums;

import java.util.Hashtable;

public class Environment
{
	
	private String msPathToDefinitionFiles;
	private String msSqliteDbFile;
	private long mlMaxDbConnections;
	private long mlMaxConnectionTime;
	
	private static Environment __instance;
	
	/**
	 * Optional limits are parsed before the mandatory checks, so a non-numeric value raises
	 * NumberFormatException even when a required key is also missing.
	 */
	private Environment(Hashtable<String, String> inProperties) throws Exception
	{
		if( inProperties.containsKey( Enums.geRlangProperties.MaxDbConnections.value() ) )
			mlMaxDbConnections = Integer.parseInt( inProperties.get( Enums.geRlangProperties.MaxDbConnections.value() ) );
		else
			mlMaxDbConnections = 10;
		
		if( inProperties.containsKey( Enums.geRlangProperties.MaxConnectionTime.value() ) )
			mlMaxConnectionTime = Integer.parseInt( inProperties.get( Enums.geRlangProperties.MaxConnectionTime.value() ) );
		else
			mlMaxConnectionTime = 600000L;
		
		if( inProperties.containsKey( Enums.geRlangProperties.SqliteDbPath.value() ) == false  )
			throw new Exception( "Mandatory SQLite db file path is not defined" );
		
		if( inProperties.containsKey( Enums.geRlangProperties.RlangPath.value() ) == false )
			throw new Exception( "Mandatory Rlang definition path is not defined" );
		
		msPathToDefinitionFiles = inProperties.get( Enums.geRlangProperties.RlangPath.value() );
		msSqliteDbFile = inProperties.get( Enums.geRlangProperties.SqliteDbPath.value() );
	}
	
	/**
	 * Double-checked locking builds the object once; inProperties is used only on that first call
	 * and ignored on every later call, and if the constructor throws, the next call tries again.
	 */
	public static Environment instance(Hashtable<String, String> inProperties) throws Exception
	{
		if (__instance == null)
		{
			synchronized (Environment.class)
			{
				if (__instance == null)
					__instance = new Environment(inProperties);
			}
		}
		
		return __instance;
	}

	public long getMaxDbConnections() { return mlMaxDbConnections; }
	public String getPathToDefinitionFiles() { return msPathToDefinitionFiles; }
	/**
	 * Returns the same field as getMaxDbConnections.
	 */
	public long getMaxDbConnectionsAsLong() { return mlMaxDbConnections; }
	public long getMaxConnectionTime() { return mlMaxConnectionTime; }
	public final String getSqliteDbFilePath() { return msSqliteDbFile; }
}
