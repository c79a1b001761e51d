/*
 * Drives UriExecutor.processRequest against a users table and definitions for inserting, reading
 * in two versions, updating, deleting, and a query on a missing table. Each test borrows an
 * executor before it runs and returns it after; the database is shared across tests, so each uses
 * its own id, 1 to 5, whatever the run order. Results are a JSON array for rows, "true" for a
 * change, and null when nothing is defined, found or changed.
 */
package com.vmware.rlang.uri;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.rlang.Fixture;
import com.vmware.rlang.common.Enums.geDefinitionType;
import com.vmware.rlang.compile.Interpreter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UriExecutorTest
{
	@TempDir
	static Path dir;

	UriExecutor oUriExecutor;

	@BeforeAll
	static void start() throws Exception
	{
		Fixture.createUsers( dir );
		Files.writeString( dir.resolve( "users.json" ),
				"{\"/users\": {\"type\": \"post\", \"query\": \"insert into users (id, name) values (?, ?)\"}}\n!\n"
				+ "{\"/user\": {\"type\": \"get\", \"query\": \"select id, name from users where id = ?\"}}\n!\n"
				+ "{\"/user\": {\"type\": \"get\", \"query\": \"select name from users where id = ?\", \"version\": \"2\"}}\n!\n"
				+ "{\"/user\": {\"type\": \"put\", \"query\": \"update users set name = ? where id = ?\"}}\n!\n"
				+ "{\"/user\": {\"type\": \"delete\", \"query\": \"delete from users where id = ?\"}}\n!\n"
				+ "{\"/broken\": {\"type\": \"get\", \"query\": \"select * from nosuch\"}}" );
		Interpreter.instance( Fixture.properties( dir ) );
	}

	@BeforeEach
	void acquire() throws Exception
	{
		oUriExecutor = UriExecutorPool.instance().acquire();
	}

	@AfterEach
	void release() throws Exception
	{
		// This runs even when the test fails, so the pool never loses the executor.
		UriExecutorPool.instance().release( oUriExecutor );
	}

	@Test
	void postInsertsAndGetAnswersRows() throws Exception
	{
		// 1 and "ann" bind in object order to (id, name).
		assertEquals( "true", oUriExecutor.processRequest( "/users", "{\"id\":1,\"name\":\"ann\"}", "0", geDefinitionType.post ) );
		assertEquals( "[{\"id\":\"1\",\"name\":\"ann\"}]", oUriExecutor.processRequest( "/user", "{\"id\":1}", "0", geDefinitionType.get ) );
		// No matching row gives null, not an empty array.
		assertNull( oUriExecutor.processRequest( "/user", "{\"id\":99}", "0", geDefinitionType.get ) );
	}

	@Test
	void changesAnswerTrueOnlyWhenRowsChange() throws Exception
	{
		oUriExecutor.processRequest( "/users", "{\"id\":2,\"name\":\"bob\"}", "0", geDefinitionType.post );
		// Key order matches the update's marks, name then id; the names themselves are not
		// matched.
		assertEquals( "true", oUriExecutor.processRequest( "/user", "{\"name\":\"ben\",\"id\":2}", "0", geDefinitionType.put ) );
		assertEquals( "true", oUriExecutor.processRequest( "/user", "{\"id\":2}", "0", geDefinitionType.delete ) );
		// The row is already gone, so no row changes and the result is null.
		assertNull( oUriExecutor.processRequest( "/user", "{\"id\":2}", "0", geDefinitionType.delete ) );
	}

	@Test
	void versionPicksItsDefinition() throws Exception
	{
		oUriExecutor.processRequest( "/users", "{\"id\":3,\"name\":\"cy\"}", "0", geDefinitionType.post );
		assertEquals( "[{\"name\":\"cy\"}]", oUriExecutor.processRequest( "/user", "{\"id\":3}", "2", geDefinitionType.get ) );
		// Version 7 is not defined, and there is no fallback to the default definition.
		assertNull( oUriExecutor.processRequest( "/user", "{\"id\":3}", "7", geDefinitionType.get ) );
	}

	@Test
	void undefinedKeyAnswersNullAndBadSqlThrows() throws Exception
	{
		assertNull( oUriExecutor.processRequest( "/nothing", null, "0", geDefinitionType.get ) );
		assertNull( oUriExecutor.processRequest( "/users", null, "0", geDefinitionType.patch ) );
		// The error from the missing table reaches the caller as an SQLException.
		assertThrows( SQLException.class, () -> oUriExecutor.processRequest( "/broken", null, "0", geDefinitionType.get ) );

		// the failed request gave its executor back: the next one runs
		oUriExecutor.processRequest( "/users", "{\"id\":4,\"name\":\"dee\"}", "0", geDefinitionType.post );
		assertEquals( "[{\"name\":\"dee\"}]", oUriExecutor.processRequest( "/user", "{\"id\":4}", "2", geDefinitionType.get ) );
	}

	@Test
	void lockedDatabaseIsRetried() throws Exception
	{
		try ( Connection oLock = DriverManager.getConnection( "jdbc:sqlite:" + dir.resolve( "rlang.db" ) ) )
		{
			// begin immediate on a second connection takes the write lock, so the insert below
			// finds the database busy until commit.
			oLock.createStatement().execute( "begin immediate" );
			// Failures come back as their message so that assertEquals shows them.
			CompletableFuture<String> oAnswer = CompletableFuture.supplyAsync( () -> {
				try
				{
					return oUriExecutor.processRequest( "/users", "{\"id\":5,\"name\":\"eve\"}", "0", geDefinitionType.post );
				}
				catch ( Exception e )
				{
					return e.getMessage();
				}
			} );
			// Past the first attempt's busy wait, the lock goes
			Thread.sleep( 3500 );
			oLock.createStatement().execute( "commit" );
			// true means the insert waited out the lock instead of failing.
			assertEquals( "true", oAnswer.get() );
		}
	}
}
