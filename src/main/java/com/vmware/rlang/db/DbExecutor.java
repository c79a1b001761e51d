/*
 * Runs one prepared SQL statement on an Executor borrowed from the shared ExecutorPool and, for
 * reads, turns the returned rows into a JSON array of objects keyed by column name. The
 * constructor takes an executor from the pool, then the caller sets a statement, calls
 * executeSqlQuery and reads getResultAsJSON. After a read, jsonifyResult hands the executor back
 * and drops the statement, so the next call takes another executor and needs the statement set
 * again. cleanup returns whatever is still held.
 */
package com.vmware.rlang.db;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.vmware.rlang.common.Enums;
import com.vmware.stellar.db.SQLResult;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DbExecutor {

	private SQLResult moResultSet;
	private JsonArray moJsonArray;
	private Executor moExecutor;
	private ExecutorPool moExecutorPool;
	private PreparedStatement moStatement = null;
	private static Log mLogger = LogFactory.getLog(DbExecutor.class.getCanonicalName());

	/**
	 * If the pool is empty and cannot grow, moExecutor stays null here and executeSqlQuery tries
	 * to acquire again.
	 */
	public DbExecutor() throws Exception {
		moExecutor = null;
		moResultSet = null;
		moExecutorPool = ExecutorPool.instance();
		moExecutor = moExecutorPool.acquire();
	}

	public final void cleanup() {
		if (null != moExecutor) {
			moExecutorPool.release(moExecutor);
			moExecutor = null;
		}
		if (null != moResultSet)
    		moResultSet.destroy();
		moStatement = null;
		moExecutor = null;
		moJsonArray = null;
		moResultSet = null;
	}

	public final void releaseReferenceToExecutorPool() {
		if (null != moExecutorPool) {
			moExecutorPool = null;
		}
	}

	/**
	 * A null argument keeps the current statement instead of clearing it.
	 */
	public final void setPreparedStatement(PreparedStatement oStatement) {
		if (null != oStatement)
			moStatement = oStatement;
	}

	public final PreparedStatement getPreparedStatement() {
		return this.moStatement;
	}

	/**
	 * For a get, returns true once at least one row was read; otherwise returns the boolean from
	 * Executor.execute. Returns false without running anything when no executor can be obtained.
	 * Lock errors, matched by message text, allow three attempts in all: the counter passes the
	 * check at 0 and at 1, and fails at 2.
	 */
	public final boolean executeSqlQuery(Enums.geDefinitionType oMode) throws ClassNotFoundException, SQLException {
		short iShRetries = 0;
		for (;;) {
			try {
				if (null == moExecutor)
					moExecutor = moExecutorPool.acquire();
				if (null == moExecutor) {
					return false;
				}
				if (oMode == Enums.geDefinitionType.get) {
					this.moResultSet = this.moExecutor.executeQuery(this.moStatement);
					return jsonifyResult();
				} else
					return this.moExecutor.execute(this.moStatement);
			} catch (SQLSyntaxErrorException sqle) {
				// Syntax errors are caught before the general SQLException handler, so they are
				// rethrown at once and never retried.
				mLogger.error(sqle.getMessage(), sqle);
				throw sqle;
			} catch (SQLException e) {
				if ((e.getMessage().contains("Failed to acquire lock on DB")
						|| e.getMessage().contains("database file is locked")) && iShRetries++ < 2) {
					mLogger.error("Retrying, as failed to acquire lock on DB in last attempt.");
					continue;
				}
				mLogger.error("Execution of configured After method failed", e);
				throw e;
			}
		}
	}

	/**
	 * The array is built only when there is at least one row, so an empty result leaves the
	 * previous array, or null, in place and returns false. Read errors are logged and give false;
	 * the finally block returns the executor to the pool and clears the result set and the
	 * statement.
	 */
	private boolean jsonifyResult() {
		try {
			if (this.moResultSet.hasNext()) {
				this.moJsonArray = new JsonArray();
				while (this.moResultSet.hasNext()) {
					addRowToJsonArray(this.moResultSet.next());
				}
				return true;
			} else {
				mLogger.error("Rlang Key access resulted in a empty result set");
			}
		} catch (Exception e) {
			mLogger.error(e.getMessage(), e);
		} finally {
			releaseSqlVariableReferences();
		}
		return false;
	}

	/**
	 * Column i's name maps to the i-th string in the row, so the row must hold at least
	 * getColumnCount entries.
	 */
	private void addRowToJsonArray(ArrayList<String> aRow) {
		JsonObject oJsonObject;
		oJsonObject = new JsonObject();
		for (short iShColIndex = 0; iShColIndex < this.moResultSet.getColumnCount(); iShColIndex++) {
			oJsonObject.addProperty(this.moResultSet.getColumnName(iShColIndex), aRow.get(iShColIndex));
		}
		this.moJsonArray.add(oJsonObject);
	}

	/**
	 * Exceptions are swallowed so this call in a finally block cannot replace the result of
	 * jsonifyResult.
	 */
	private void releaseSqlVariableReferences() {
		try {
			if (null != this.moResultSet) {
				this.moResultSet.destroy();
			}
			if (null != this.moExecutor) {
				this.moExecutorPool.release(this.moExecutor);
			}
			this.moResultSet = null;
			this.moExecutor = null;
			this.moStatement = null;
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * Returns null until a read has produced at least one row.
	 */
	public final String getResultAsJSON() {
		if (this.moJsonArray != null)
			return this.moJsonArray.toString();
		return null;
	}

	/**
	 * Needs an executor that is still held; after a read or cleanup, moExecutor is null.
	 */
	public Connection getConnection() throws SQLException {
		return this.moExecutor.getConnection();
	}
}
