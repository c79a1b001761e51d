/*
 * Binds a SQLite file path to the Sqlite helper and forwards prepared statements to it with no
 * extra parameters. initialize must run before any other call because it sets both the path and
 * the helper. It also records the time that the pool later compares with its idle cutoff.
 */
package com.vmware.rlang.db;

import com.vmware.stellar.db.SQLResult;
import com.vmware.stellar.db.Sqlite;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Executor {

	private long mlTouchTime = 0;
	private String msSqlitePath;
	private Sqlite moConnection;
	private static Log mLogger = LogFactory.getLog(Executor.class.getCanonicalName());

	public void initialize(String sSqlitePath) throws NullPointerException, ClassNotFoundException, SQLException {
		msSqlitePath = sSqlitePath;
		mlTouchTime = System.currentTimeMillis();
		moConnection = Sqlite.getInstance();
	}

	public boolean execute(PreparedStatement oStatement) throws SQLException {
		mLogger.debug(String.format("Executing SQL Statement [%s]", oStatement));
		// The call succeeds only when the helper returns a value greater than zero.
		return moConnection.execute(msSqlitePath, oStatement, new Object[0]) > 0;
	}

	public SQLResult executeQuery(PreparedStatement oStatement) throws SQLException {
		mLogger.debug(String.format("Executing SQL Statement [%s]", oStatement));
		return moConnection.query(msSqlitePath, oStatement, new Object[0]);
	}

	public long getTouchTime() {
		return this.mlTouchTime;
	}

	public Connection getConnection() throws SQLException {
		return moConnection.get(msSqlitePath);
	}
}
