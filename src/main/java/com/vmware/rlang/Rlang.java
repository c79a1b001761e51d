/*
 * Loads the properties file named by the first argument, boots the Interpreter with its entries
 * and serves every path on the port named by the second argument. serve maps the HTTP method to a
 * definition type, borrows a UriExecutor for one processRequest call and returns it even on
 * failure; answer writes the status and body. An unmapped method gives 405, a null result 404, any
 * exception 500 with its message, and anything else 200.
 */
package com.vmware.rlang;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vmware.rlang.common.Constants;
import com.vmware.rlang.common.Enums;
import com.vmware.rlang.compile.Interpreter;
import com.vmware.rlang.uri.UriExecutor;
import com.vmware.rlang.uri.UriExecutorPool;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Starts Rlang: java -jar rlang.jar &lt;properties file&gt; &lt;port&gt;<br>
 * Boots the Interpreter with the properties and serves every defined
 * resource over HTTP: the path is the Rlang key, the method its type, the
 * 'version' header its version and the body its JSON data.
 */
public class Rlang
{
	private static Log mLogger = LogFactory.getLog( Rlang.class
					.getCanonicalName() );

	public static void main( String[] args ) throws Exception
	{
		Properties oProperties = new Properties();
		try ( FileInputStream fis = new FileInputStream( args[0] ) )
		{
			oProperties.load( fis );
		}

		// Interpreter.instance takes a Hashtable of strings, so each property is copied over.
		Hashtable<String, String> htProperties = new Hashtable<String, String>();
		for ( String sKey : oProperties.stringPropertyNames() )
			htProperties.put( sKey, oProperties.getProperty( sKey ) );

		// The Interpreter is booted before the server starts, so no request can reach the pool or
		// store first.
		Interpreter.instance( htProperties );

		HttpServer oServer = HttpServer.create( new InetSocketAddress( Integer.parseInt( args[1] ) ), 0 );
		// The root context matches every path, so the full request path becomes the Rlang key.
		oServer.createContext( "/", Rlang::serve );
		oServer.start();

		mLogger.info( String.format( "Rlang serves on port [%s]", args[1] ) );
	}

	private static void serve( HttpExchange oExchange ) throws IOException
	{
		Enums.geDefinitionType eType;
		try
		{
			// GET becomes get; a method with no matching constant, such as OPTIONS, makes valueOf
			// throw and gets 405.
			eType = Enums.geDefinitionType.valueOf( oExchange.getRequestMethod().toLowerCase() );
		}
		catch ( IllegalArgumentException iae )
		{
			answer( oExchange, 405, "method not allowed" );
			return;
		}

		try
		{
			String sVersion = oExchange.getRequestHeaders().getFirst( Enums.geKeywords.Version.value() );
			String sJsonData = new String( oExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 );
			String sAnswer;

			UriExecutor oUriExecutor = UriExecutorPool.instance().acquire();
			try
			{
				sAnswer = oUriExecutor.processRequest( oExchange.getRequestURI().getPath(), sJsonData,
						sVersion == null ? Constants.gsDefaultVersion : sVersion, eType );
			}
			finally
			{
				// Released in finally so that a request whose query throws still gives its
				// executor back.
				UriExecutorPool.instance().release( oUriExecutor );
			}

			if ( sAnswer == null )
				answer( oExchange, 404, "nothing found" );
			else
				answer( oExchange, 200, sAnswer );
		}
		catch ( Exception e )
		{
			mLogger.error( e.getMessage(), e );
			// String.valueOf turns a null message into "null", because answer calls getBytes on
			// it.
			answer( oExchange, 500, String.valueOf( e.getMessage() ) );
		}
	}

	private static void answer( HttpExchange oExchange, int iStatus, String sAnswer ) throws IOException
	{
		byte[] abAnswer = sAnswer.getBytes( StandardCharsets.UTF_8 );
		oExchange.getResponseHeaders().set( "Content-Type", iStatus == 200 ? "application/json" : "text/plain" );
		oExchange.sendResponseHeaders( iStatus, abAnswer.length );
		try ( OutputStream os = oExchange.getResponseBody() )
		{
			os.write( abAnswer );
		}
	}
}
