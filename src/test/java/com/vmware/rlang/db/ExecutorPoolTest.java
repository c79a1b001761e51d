/*
 * With MaxDbConnections 30 and MaxConnectionTime 2000, traces how the executor pool grows in
 * batches of three and frees executors left idle past that time.
 */
package com.vmware.rlang.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.vmware.rlang.Fixture;
import com.vmware.rlang.common.Enums;
import com.vmware.rlang.compile.Interpreter;

import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExecutorPoolTest
{
	@TempDir
	static Path dir;

	@Test
	void poolExpandsInBatchesAndFreesIdleExecutors() throws Exception
	{
		Interpreter.instance( Fixture.properties( dir,
				Enums.geRlangProperties.MaxDbConnections.value(), "30",
				Enums.geRlangProperties.MaxConnectionTime.value(), "2000" ) );
		ExecutorPool oPool = ExecutorPool.instance();

		// The start fills two batches of a tenth of MaxDbConnections
		assertEquals( 6, oPool.poolSize() );
		ArrayList<Executor> alTaken = new ArrayList<Executor>();
		for ( int i = 0; i < 6; i++ )
			alTaken.add( oPool.acquire() );
		assertEquals( 0, oPool.poolSize() );

		// An empty pool expands by two more batches
		alTaken.add( oPool.acquire() );
		assertNotNull( alTaken.get( 6 ) );
		// The empty pool added six and handed one out: 0 + 6 - 1 = 5.
		assertEquals( 5, oPool.poolSize() );

		alTaken.forEach( oPool::release );
		// Five idle plus the seven released gives 12.
		assertEquals( 12, oPool.poolSize() );

		oPool.freeIdleExecutors();
		assertEquals( 12, oPool.poolSize() );
		// 2100 ms passes the 2000 set as MaxConnectionTime, so every executor now counts as idle.
		Thread.sleep( 2100 );
		oPool.freeIdleExecutors();
		assertEquals( 0, oPool.poolSize() );
	}
}
