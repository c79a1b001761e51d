/*
 * Runs the whole server: writes two /users definitions and a properties file into a temporary
 * folder, starts Rlang.main on a free port, then checks an insert, a read, an unknown path and an
 * unmapped method over HTTP.
 */
package com.vmware.rlang;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RlangTest
{
	@TempDir
	static Path dir;

	@Test
	void startServesDefinitionsOverHttp() throws Exception
	{
		Fixture.createUsers( dir );
		Files.writeString( dir.resolve( "users.json" ),
				"{\"/users\": {\"type\": \"post\", \"query\": \"insert into users (name) values (?)\"}}\n!\n"
				+ "{\"/users\": {\"type\": \"get\", \"query\": \"select id, name from users\"}}" );
		Files.writeString( dir.resolve( "rlang.properties" ),
				"RlangPath=" + dir + "/\nSqliteDbPath=" + dir.resolve( "rlang.db" ) + "\n" );
		int iPort;
		// A socket on port 0 gets a free port from the system and is closed so that main can bind
		// it.
		try ( ServerSocket oSocket = new ServerSocket( 0 ) )
		{
			iPort = oSocket.getLocalPort();
		}
		// main returns once the server has started, so requests can follow at once.
		Rlang.main( new String[] { dir.resolve( "rlang.properties" ).toString(), String.valueOf( iPort ) } );

		HttpClient oClient = HttpClient.newHttpClient();
		URI oUsers = URI.create( "http://localhost:" + iPort + "/users" );
		HttpResponse<String> oResponse = oClient.send( HttpRequest.newBuilder( oUsers )
				.POST( HttpRequest.BodyPublishers.ofString( "{\"name\":\"ann\"}" ) ).build(),
				HttpResponse.BodyHandlers.ofString() );
		assertEquals( 200, oResponse.statusCode() );
		// "ann" fills the insert's only mark, and a changed row answers true.
		assertEquals( "true", oResponse.body() );

		oResponse = oClient.send( HttpRequest.newBuilder( oUsers ).build(), HttpResponse.BodyHandlers.ofString() );
		// No version header is sent, so the definitions without a version are used; id comes back
		// as a string.
		assertEquals( "[{\"id\":\"1\",\"name\":\"ann\"}]", oResponse.body() );

		oResponse = oClient.send( HttpRequest.newBuilder( URI.create( "http://localhost:" + iPort + "/nothing" ) ).build(),
				HttpResponse.BodyHandlers.ofString() );
		assertEquals( 404, oResponse.statusCode() );

		oResponse = oClient.send( HttpRequest.newBuilder( oUsers ).method( "OPTIONS", HttpRequest.BodyPublishers.noBody() ).build(),
				HttpResponse.BodyHandlers.ofString() );
		assertEquals( 405, oResponse.statusCode() );
	}
}
