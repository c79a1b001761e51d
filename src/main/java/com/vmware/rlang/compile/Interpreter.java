/*
 * Loads JSON endpoint definitions from disk into the Store at startup. instance builds the
 * singleton and runs bootstrap, which makes sure a .rlang repository folder exists under the
 * definition path, reads that repository, then reads the definition folder itself, and finally
 * creates the executor pool. Each .json file is split on '!' into chunks; each chunk is stripped
 * of comments and whitespace, parsed, and turned into a Definition with a URI, type, query and
 * version. A file whose chunks all succeed is renamed into the repository; the first failing chunk
 * renames the file with an .err suffix.
 */
package com.vmware.rlang.compile;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vmware.rlang.common.Constants;
import com.vmware.rlang.common.Enums;
import com.vmware.rlang.common.Prints;
import com.vmware.rlang.db.ExecutorPool;
import com.vmware.rlang.store.Definition;
import com.vmware.rlang.store.Store;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Interpreter
{
	private    String        	msRepositoryRoot 	= null;
	private    Store         	moStore;
	private    JsonParser    	moJsonParser;
	private    JsonObject	  	moJsonObject;
	/**
	 * Writes into moStringWriter, which is never cleared, so each logged trace text also contains
	 * the traces written before it.
	 */
	private    PrintWriter   	moPrintWriter;
	private    Environment   	moEnvironment;
	private    StringWriter  	moStringWriter   	= new StringWriter();	
	private    ExecutorPool 	moExecutorPool;

	private static volatile Interpreter	__instance 	= null;

	private static Log mLogger = LogFactory.getLog( Interpreter.class
					.getCanonicalName() );

	private Interpreter( Hashtable<String, String> inProperties ) throws Exception
	{
		moPrintWriter = new PrintWriter( moStringWriter );
		moJsonParser 			= new JsonParser();
		moStore 	 			= Store.instance();
		moEnvironment 			= Environment.instance( inProperties );
		moExecutorPool			= ExecutorPool.instance();
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException("Clone() not supported on Singleton Class!");
	}

	public static Interpreter instance(Hashtable<String, String> inProperties) throws Exception
	{
		if (__instance == null)
		{
			synchronized ( Interpreter.class )
			{
				if (__instance == null)
				{
					// bootstrap runs before the object is assigned to the volatile field, so other
					// threads never get a half-loaded interpreter; if it throws, __instance stays
					// null.
					Interpreter oInterpreter = new Interpreter( inProperties );
					oInterpreter.bootstrap();
					__instance = oInterpreter;
				}
			}
		}

		return __instance;
	}

	public void bootstrap() throws Exception
	{
		msRepositoryRoot = new File( moEnvironment.getPathToDefinitionFiles(),
				Constants.gsRepository ).getPath();

		createRepository();

		readRepository();

		readNewDefinitions();
		
		moExecutorPool.create();
	}

	private void createRepository() throws Exception
	{
		File froot = new File( msRepositoryRoot );

		if ( (froot.exists() && froot.isDirectory()) == false )
		{
			if ( froot.mkdirs() == false )
			{
				String sMsg = "Could not create internal Rlang repository;  "
						+ "Check filesystem on which Rlang is running has "
						+ " Sufficient  space and necessary Permission.";

				mLogger.error( sMsg );

				throw new Exception( sMsg );
			}
		}
	}

	private void readRepository()
	{
		readDirectory( msRepositoryRoot );
	}

	private void readNewDefinitions()
	{
		readDirectory( moEnvironment.getPathToDefinitionFiles() );
	}

	private void readDirectory( String sFolder )
	{
		try
		{
			mLogger.debug( String.format(
					"Scanning folder [%s] for new/modified definitions",
					sFolder ) );

			File fdir = new File( sFolder );

			// listFiles returns null for a missing folder or one that is not a directory;
			// requireNonNull then throws, and the catch below logs that the path does not exist.
			for ( File f : Objects.requireNonNull( fdir.listFiles() ) )
			{
				if ( f.getName().endsWith( Constants.gsDefFileExtension ) )
				{
					if ( readDefinitionFile( f ) )
					{
						// Move this file to Repository if it is not already in
						// repository
						if ( f.getAbsolutePath().equals( msRepositoryRoot ) == false )
						{
							// Moves the parsed file into the repository; the boolean result of
							// renameTo is not checked.
							f.renameTo( new File( msRepositoryRoot, f
									.getName() ) );
						}
					}
				}
			}
		}
		catch ( Exception e )
		{
			Prints.printObjectState( Interpreter.class, this, mLogger );

			e.printStackTrace( moPrintWriter );

			mLogger.error( moStringWriter );

			mLogger.error( String.format(
					"rlang_definition_path [%s] does not exist", sFolder ) );
		}
	}

	private boolean readDefinitionFile( File jsonDefinitionFile )
	{
		try
		{
			FileInputStream fis = new FileInputStream( jsonDefinitionFile );

			Scanner scanner = new Scanner( fis );
			scanner.useDelimiter( Constants.gsJsonDefinitionDelimiter );

			while ( scanner.hasNext() )
			{
				// Chunks are handled in order and each successful one is stored immediately, so
				// definitions read before a failing chunk stay in the Store even though the file
				// is marked .err.
				if ( parseDefinition( scanner.next() ) )
					continue;
				else
				{
					jsonDefinitionFile.renameTo( new File( jsonDefinitionFile
							.getAbsoluteFile() + Constants.gsJsonDefErrorFileExtn ) );

					scanner.close();
					fis.close();
					return false;
				}
			}

			scanner.close();
			fis.close();
		}
		catch ( Exception e )
		{
			Prints.printObjectState( Interpreter.class, this, mLogger );

			e.printStackTrace( moPrintWriter );

			mLogger.error( moStringWriter.toString() );
			// An I/O failure returns false without renaming the file, unlike a parse failure.
			return false;
		}

		return true;
	}

	private boolean parseDefinition( String sJsonDefStr )
	{
		String sTrimmedJson;

		try
		{
			// Order matters: comment lines are dropped while newlines still mark line starts, then
			// newlines are removed, then whitespace outside quotes.
			sTrimmedJson = sJsonDefStr
				.replaceAll( Constants.gsStripCommentLineRegEx, Constants.gsEmptyString )
				.replaceAll( Constants.gsTrimFindString, Constants.gsEmptyString )
				.replaceAll( Constants.gsRemoveSpacesExcludingQuotes, Constants.gsEmptyString );

			mLogger.debug( String.format( "Trimmed 'json' string is [%s]",
					sTrimmedJson ) );

			moJsonObject = moJsonParser.parse( sTrimmedJson )
					.getAsJsonObject();

			// Only the first top-level entry is used: for {"/users":{"type":"get","query":"select
			// 1"}} the URI is "/users" and the inner object supplies the fields; any other entries
			// are ignored.
			Map.Entry<String, JsonElement> oEntry = moJsonObject.entrySet().iterator().next();

			return processDefinition( oEntry.getKey(), oEntry.getValue().getAsJsonObject() );
		}
		catch ( Exception e )
		{
			Prints.printObjectState( Interpreter.class, this, mLogger );
			e.printStackTrace( moPrintWriter );
			mLogger.error( moStringWriter.toString() );
		}

		return false;
	}

	private boolean processDefinition( String uri, JsonObject jo )
	{
		// Anonymous Definition subclass whose instance initializer sets the URI.
		Definition stDef = new Definition()
				{ { setUri( uri ); } };

		// Type and query are required and checked before anything is stored; version is optional,
		// so a rejected definition never reaches the Store.
		if ( processType( stDef, jo ) == false )
			return false;

		if ( processQuery( stDef, jo ) == false )
			return false;

		processVersion( stDef, jo );

		moStore.addDefinition( stDef );

		return true;
	}

	private boolean processQuery( Definition stDef, JsonObject jo )
	{
		if ( jo.has( Enums.geKeywords.Query.value() ) )
		{
			stDef.setQuery( jo.get( Enums.geKeywords.Query.value() ).getAsString()
					.trim() );
			return true;
		} 

		return false;
	}

	private void processVersion( Definition stDef, JsonObject jo )
	{
		if ( jo.has( Enums.geKeywords.Version.value() ) )
		{
			String sVersion = jo.get( Enums.geKeywords.Version.value() ).getAsString()
					.trim();
			stDef.setVersion( sVersion );
		}
		else
			stDef.setVersion( Constants.gsDefaultVersion );
	}

	private boolean processType( Definition stDef, JsonObject jo )
	{
		if ( jo.has( Enums.geKeywords.Type.value() ) )
		{
			try
			{
				stDef.setType( Enums.geDefinitionType
						.valueOf( jo.get( Enums.geKeywords.Type.value() ).getAsString()
								.trim() ) );
			}
			catch ( IllegalArgumentException iae )
			{
				iae.printStackTrace( moPrintWriter );
				mLogger.error( moStringWriter );

				return false;
			}
		}
		else
			return false;

		return true;
	}
	
}
