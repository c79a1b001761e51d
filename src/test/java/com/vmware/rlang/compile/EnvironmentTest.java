/*
 * Checks that Interpreter.instance refuses settings missing either mandatory path, naming which
 * one, and that two threads starting it together bootstrap only once, judged by the executor
 * pool's size.
 */
package com.vmware.rlang.compile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.rlang.Fixture;
import com.vmware.rlang.common.Enums;
import com.vmware.rlang.db.ExecutorPool;

import java.nio.file.Path;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnvironmentTest
{
	@Test
	void startNeedsMandatoryKeysAndBootstrapsOnce( @TempDir Path dir ) throws Exception
	{
		Hashtable<String, String> htProperties = new Hashtable<String, String>();
		htProperties.put( Enums.geRlangProperties.RlangPath.value(), "run/" );
		assertEquals( "Mandatory SQLite db file path is not defined",
				assertThrows( Exception.class, () -> Interpreter.instance( htProperties ) ).getMessage() );

		htProperties.clear();
		htProperties.put( Enums.geRlangProperties.SqliteDbPath.value(), "run/rlang.db" );
		assertEquals( "Mandatory Rlang definition path is not defined",
				assertThrows( Exception.class, () -> Interpreter.instance( htProperties ) ).getMessage() );

		// Two callers starting at once, with fewer than ten connections, bootstrap once
		htProperties.putAll( Fixture.properties( dir, Enums.geRlangProperties.MaxDbConnections.value(), "5" ) );
		Thread[] aoStarts = new Thread[2];
		// Holding Interpreter.class until both threads reach BLOCKED makes them race for it
		// together once it is released; the wait loop only ends if instance() locks that monitor.
		synchronized ( Interpreter.class )
		{
			for ( int i = 0; i < aoStarts.length; i++ )
			{
				aoStarts[i] = new Thread( () -> {
					try { Interpreter.instance( htProperties ); }
					catch ( Exception e ) { throw new RuntimeException( e ); }
				} );
				aoStarts[i].start();
			}
			while ( aoStarts[0].getState() != Thread.State.BLOCKED || aoStarts[1].getState() != Thread.State.BLOCKED )
				Thread.sleep( 10 );
		}
		for ( Thread oStart : aoStarts )
			oStart.join();
		// 2 is the size one start leaves with MaxDbConnections at 5; the test counts on a second
		// bootstrap changing it.
		assertEquals( 2, ExecutorPool.instance().poolSize() );
	}
}
