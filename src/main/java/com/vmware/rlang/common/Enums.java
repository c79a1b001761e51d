/*
 * Enumerations of fixed keywords used across Rlang: the allowed definition types, database
 * vendors, JDBC driver class names, connection URL templates, JSON definition keys, setting names
 * and the property keys read at startup. Enums that carry a string store it in a private field,
 * set by their constructor and returned by an accessor.
 */
package com.vmware.rlang.common;

public class Enums
{
	/**
	 * Interpreter turns the trimmed "type" string into one of these with valueOf, which matches
	 * case exactly, so "get" is accepted but "GET" is rejected.
	 */
	public enum geDefinitionType
	{
		get,
		put,
		post,
		delete,
		patch,
		none;
	}
	
	public enum geDatabaseVendor
	{
		mysql,
		postgresql,
		redis,
		memcached,
		sqlite
	}
	
	public enum geDatabaseDriver
	{
		/**
		 * Each constant carries the fully qualified driver class name, returned by driver().
		 */
		mysql("com.mysql.jdbc.Driver"),
		postgresql("org.postgresql.Driver"),
		sqlilte("org.sqlite.JDBC"),
		none("none");
		
		private String msDriver;
		
		private geDatabaseDriver(String driverClass)
		{
			msDriver = driverClass;
		}
		public String driver() { return msDriver; }
		
	}
	
	// jdbc:mysql://localhost:3306/DBNAME
	
	public enum geConnectionString
	{
		mysql("jdbc:%s://%s:%s/%s"),
		postgresql("jdbc:%s://%s:%s/%s"),
		sqlite("jdbc:%s://%s");
		
		private String msConnection;
		
		private geConnectionString(String connectionString)
		{
			msConnection = connectionString;
		}
		public String signature() { return msConnection; }
	}
	
	/**
	 * Keys looked up inside a definition's JSON object; Interpreter reads type, query and version
	 * through value().
	 */
	public enum geKeywords
	{
		Auth("auth"),
		Jdbc("jdbc"),
		Schema("schema"),
		Host("host"), 
		User("user"),
		Pass("pass"),
		Type("type"), 
		Port("port"),
		Class("class"),
		Method("method"),
		Consume("consume"),
		Yes("yes"),
		No("no"),
		Version("version"),
		Delim("delim"),
		Query("query"),
		Roles("roles"),
		Before("before"),
		After("after"),
		Queue("queue");
		
		private String _value;
		
		private geKeywords(String keyword){ _value = keyword; }
		public String value() {  return _value; }
	}


	public enum geSettings
	{
		refreshtime("rlang_refresh_interval"),
		definitionpath("rlang_definition_path"),
		maxconnections("rlang_max_db_connections"),
		log4jfile("rlang_log4j_prop_file"),
		sessiontimeout("rlang_session_idle_time"),
		messageconcurrency( "rlang_message_concurrency" );
		
		private String setting;
		private geSettings(String settings){ setting = settings; }
		
		public String value() { return setting; }
	}
	
	/**
	 * Property names looked up in the Hashtable given to Environment.instance.
	 */
	public enum geRlangProperties
	{
		SqliteDbPath("SqliteDbPath"),
		RlangPath("RlangPath"),	
		MaxDbConnections( "MaxDbConnections" ),
		MaxConnectionTime( "MaxConnectionTime"  );
		
		private String property;
		
		private geRlangProperties(String prop) { property = prop; }
		public String value(){ return property; }
	}
}
