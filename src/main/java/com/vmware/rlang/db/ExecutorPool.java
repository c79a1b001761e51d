/*
 * Keeps one shared stack of Executor objects, all bound to the SQLite path from Environment, and
 * grows it in batches sized from the configured maximum number of connections. acquire pops the
 * executor released most recently and expands the pool when it is empty and the batch count is
 * below the maximum. release pushes an executor back. freeIdleExecutors drops pooled executors
 * older than the configured maximum connection time.
 */
package com.vmware.rlang.db;

import com.vmware.rlang.compile.Environment;

import java.sql.SQLException;
import java.sql.SQLNonTransientConnectionException;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExecutorPool {

	private long mlBatchLimit = 0;
	private long mlMaxBatches;
	private long mlBatchAt;
	private LinkedList<Executor> mqPool;
	private Environment moEnvironment;
	private static Log mLogger = LogFactory.getLog(ExecutorPool.class.getCanonicalName());

	private ExecutorPool() throws Exception {
		this.mqPool = new LinkedList<Executor>();
		this.moEnvironment = Environment.instance(null);
	}

	private static ExecutorPool __instance = null;

	/**
	 * Creates the pool on the first call under the class lock and returns that same object
	 * afterwards.
	 */
	public static ExecutorPool instance() throws Exception {
		if (__instance == null) {
			synchronized (ExecutorPool.class) {
				if (__instance == null) {
					__instance = new ExecutorPool();
				}
			}
		}
		return __instance;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException("Clone() not supported on Singleton Class!");
	}

	public void create() throws NullPointerException, ClassNotFoundException {
		expand();
	}

	public void destroy() {
		mqPool.clear();
	}

	/**
	 * Before the first expand both counters are zero, so acquire cannot grow the pool until create
	 * has run once. It returns null when the pool stays empty.
	 */
	public synchronized Executor acquire() throws ClassNotFoundException {
		mLogger.debug("Acquiring executor object from pool");
		if (mqPool.size() == 0 && this.mlBatchAt < this.mlMaxBatches) {
			mLogger.info("No free executor objects available in the pool to service the request. Attempting to expand the pool size.");
			expand();
		}
		return (mqPool.size() > 0) ? mqPool.pop() : null;
	}

	public synchronized void release(Executor oExecutor)  {
		if (null != oExecutor && null != mqPool) {
			mLogger.info("Releasing executor object to pool");
			mqPool.push(oExecutor);
			oExecutor = null;
		}
	}

	private void expand() throws ClassNotFoundException {
		// One tenth of the maximum connections, at least 1; 5 connections give 0, which is raised
		// to 1. The same value serves as both the batch size and the batch cap.
		mlMaxBatches = Math.max(1, moEnvironment.getMaxDbConnectionsAsLong() / 10);
		mlBatchLimit = mlMaxBatches;
		// Example with 25 connections and 3 pooled executors: limit 2, mlBatchAt 3/2=1, gap
		// 2-(3-2)=1. One executor is added, then a batch of 2, so the size ends at 6 and mlBatchAt
		// at 3.
		mlBatchAt = mqPool.size() / mlBatchLimit;
		long lGap = (mlBatchLimit - (mqPool.size() - (mlBatchAt * mlBatchLimit)));
		try {
			if (lGap > 0) {
				for (long lIndex = 0; lIndex < lGap; lIndex++) {
					// Each executor is an anonymous subclass whose initializer binds it to the
					// database path. An SQLException there stops further additions and leaves the
					// executors already added in the pool.
					Executor oExecutor = new Executor() {
						{
							initialize(moEnvironment.getSqliteDbFilePath());
						}
					};
					mqPool.add(oExecutor);
				}
				mlBatchAt++;
			}
			for (long lIndex = 0; lIndex < mlBatchLimit; lIndex++) {
				Executor oExecutor = new Executor() {
					{
						initialize(moEnvironment.getSqliteDbFilePath());
					}
				};
				mqPool.add(oExecutor);
			}
			mlBatchAt++;
		} catch (SQLNonTransientConnectionException | NullPointerException e) {
			e.printStackTrace();
			mLogger.fatal("Target database is down! System will halt now.");
			mLogger.fatal(e.getMessage());
		} catch (SQLException sqle) {
			mLogger.fatal("Target database is down! System will halt now.");
			mLogger.fatal(sqle.getMessage());
		}
	}

	public synchronized void freeIdleExecutors() {
		long lCutOffTime = System.currentTimeMillis() - moEnvironment.getMaxConnectionTime();
		// getTouchTime is set only in initialize, so executors are removed by creation time.
		// Executors that are lent out are not in the list and are not affected.
		mqPool.removeIf(o -> o.getTouchTime() < lCutOffTime);
	}

	/**
	 * Counts only the idle executors still in the pool.
	 */
	public int poolSize() {
		return mqPool.size();
	}
}
