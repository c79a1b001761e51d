/*
 * Shares one lazily created pool of UriExecutor objects. acquire reuses an idle executor or, while
 * the created count is below the environment's DB connection maximum, builds a new one; release
 * returns it for reuse.
 */
package com.vmware.rlang.uri;

import com.vmware.rlang.compile.Environment;

import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UriExecutorPool {

	private long mlPoolLimit;
	/**
	 * Counts executors created so far; release never lowers it.
	 */
	private long mlPoolAt = 0L;
	
	private Environment moEnvironment;
	private LinkedList<UriExecutor> mllPool;
	
	private static Log mLogger = LogFactory
			.getLog(UriExecutorPool.class.getCanonicalName());
	/**
	 * volatile lets the double-checked locking in instance() publish a fully built pool.
	 */
	private static volatile UriExecutorPool __instance = null;

	public static UriExecutorPool instance() throws Exception {
		if (__instance == null) {
			synchronized (UriExecutorPool.class) {
				if (__instance == null) {
					__instance = new UriExecutorPool();
				}
			}
		}

		return __instance;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException(
				"Clone() not supported on Singleton Class!");
	}

	private UriExecutorPool() throws Exception {
		mlPoolLimit = 0L;
		moEnvironment = Environment.instance(null);
		mllPool = new LinkedList<UriExecutor>();
	}

	/**
	 * Returns a pooled executor, or a new one while the configured maximum of
	 * DB connections is not reached; otherwise null.
	 * 
	 * @return an executor or null
	 * @throws Exception
	 */
	public synchronized UriExecutor acquire() throws Exception {
		UriExecutor oUe = null;

		if (mllPool.size() > 0) {
			oUe = mllPool.pop();
		} else {
			// Re-read on each creation; with a limit of 2 and two created, acquire returns null
			// until a release.
			mlPoolLimit = moEnvironment.getMaxDbConnections();
			if (mlPoolLimit > mlPoolAt) {
				mlPoolAt++;
				oUe = new UriExecutor();
			}
		}

		return oUe;
	}

	public synchronized void release(UriExecutor ue) {
		// push and pop share the list head, so the most recently released executor is reused
		// first.
		mllPool.push(ue);
		ue = null;
	}
}
