/*
 * Writes one good definitions file and three bad ones into a temporary folder, then starts the
 * Interpreter once for all tests. The tests check what reached the Store, that the good file moved
 * into .rlang, that bootstrap reloads from there, and that each bad file was renamed with an .err
 * suffix.
 */
package com.vmware.rlang.compile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.rlang.Fixture;
import com.vmware.rlang.common.Enums.geDefinitionType;
import com.vmware.rlang.store.Store;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InterpreterTest
{
	@TempDir
	static Path dir;

	static Interpreter oInterpreter;

	@BeforeAll
	static void start() throws Exception
	{
		// A leading comment line, then a second definition carrying version 2.
		Files.writeString( dir.resolve( "users.json" ), "// all users\n"
				+ "{\"/users\": {\"type\": \"get\", \"query\": \"select id, name from users\"}}\n!\n"
				+ "{\"/users\": {\"type\": \"post\", \"query\": \"insert into users (name) values (?)\", \"version\": \"2\"}}\n" );
		// These files are bad in turn: an unknown type, no query, and JSON cut off before its
		// braces close.
		Files.writeString( dir.resolve( "type.json" ), "{\"/type\": {\"type\": \"fetch\", \"query\": \"select 1\"}}" );
		Files.writeString( dir.resolve( "query.json" ), "{\"/query\": {\"type\": \"get\"}}" );
		Files.writeString( dir.resolve( "broken.json" ), "{\"/broken\": {\"type\": \"get\"" );
		oInterpreter = Interpreter.instance( Fixture.properties( dir ) );
	}

	@Test
	void goodFileLandsInStoreAndMovesIntoRepository() throws Exception
	{
		Store oStore = Store.instance();
		// The stored query gains a trailing ';', and a definition without a version is found under
		// "0".
		assertEquals( "select id, name from users;", oStore.getDefinition( "/users", geDefinitionType.get, "0" ).getQuery() );
		assertNotNull( oStore.getDefinition( "/users", geDefinitionType.post, "2" ) );
		// The versioned post is found only under its own version.
		assertNull( oStore.getDefinition( "/users", geDefinitionType.post, "0" ) );
		assertTrue( Files.exists( dir.resolve( ".rlang/users.json" ) ) );
		assertFalse( Files.exists( dir.resolve( "users.json" ) ) );

		// The next start loads the repository's files again
		assertTrue( oStore.delDefinition( "/users", geDefinitionType.get, "0" ) );
		assertNull( oStore.getDefinition( "/users", geDefinitionType.get, "0" ) );
		// The file now lives only in .rlang, so this reload is what brings the deleted entry back.
		oInterpreter.bootstrap();
		assertNotNull( oStore.getDefinition( "/users", geDefinitionType.get, "0" ) );
	}

	@Test
	void fileWithBadDefinitionIsRenamedErr()
	{
		for ( String sName : new String[] { "type", "query", "broken" } )
		{
			assertTrue( Files.exists( dir.resolve( sName + ".json.err" ) ), sName );
			assertFalse( Files.exists( dir.resolve( ".rlang/" + sName + ".json" ) ), sName );
		}
	}
}
