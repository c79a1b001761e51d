/*
 * Checks that the UriExecutor pool hands out at most MaxDbConnections executors, answering null
 * rather than waiting once all 30 are out, and that a released one is reused.
 */
package com.vmware.rlang.uri;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.vmware.rlang.Fixture;
import com.vmware.rlang.common.Enums;
import com.vmware.rlang.compile.Interpreter;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UriExecutorPoolTest
{
	@TempDir
	static Path dir;

	@Test
	void poolStopsAtMaxDbConnectionsAndReusesReleased() throws Exception
	{
		Interpreter.instance( Fixture.properties( dir, Enums.geRlangProperties.MaxDbConnections.value(), "30" ) );
		UriExecutorPool oPool = UriExecutorPool.instance();

		UriExecutor oLast = null;
		for ( int i = 0; i < 30; i++ )
			assertNotNull( oLast = oPool.acquire() );
		assertNull( oPool.acquire() );

		oPool.release( oLast );
		// With only the released executor free, the same object comes back.
		assertSame( oLast, oPool.acquire() );
	}
}
