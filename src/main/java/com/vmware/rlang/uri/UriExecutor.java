package com.vmware.rlang.uri;

import com.google.gson.JsonArray;
import com.vmware.rlang.common.Constants;
import com.vmware.rlang.common.Enums;
import com.vmware.rlang.compile.QueryBinder;
import com.vmware.rlang.db.DbExecutor;
import com.vmware.rlang.store.Definition;
import com.vmware.rlang.store.Store;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * UriExecutor provides execution of the given Rlang resource.<br>
 * <br>
 * <ul>
 * <li>Retrieves the information about the given Rlang resource.</li>
 * <li>Creates a prepared statement of the query.</li>
 * <li>Executes the query to the database</li>
 * <li>Return the result of the query.</li>
 * </ul>
 * Once you get a UriExecutor object, processRequest() can be called as many
 * times as needed in serial order.
 */
public final class UriExecutor {

	private QueryBinder moQueryBinder;
	private DbExecutor moDbExecutor;
	private String msJsonData;
	private String msVersion = Constants.gsDefaultVersion;
	private Enums.geDefinitionType meMethodType = Enums.geDefinitionType.none;

	private static Log mLogger = LogFactory
			.getLog(UriExecutor.class.getCanonicalName());

	private String msRlangKey;
	private Store moStore;
	private Definition moDefinition;

	public UriExecutor() throws Exception {
		msJsonData = null;
		msRlangKey = null;
		moDefinition = null;

		// The DB Executor lives for the complete of this object only.
		moDbExecutor = new DbExecutor();
		// The binder shares the DB executor's connection, so the DB executor must be created
		// first.
		moQueryBinder = new QueryBinder(moDbExecutor.getConnection());
		
		moStore = Store.instance();
	}

	/**
	 * Main method to process a given request. Once you get a UriExecutor
	 * object, you can do as many as processRequest() in serial order.
	 * 
	 * @param psRlangKey
	 * @param psJsonData
	 * @param psVersion
	 * @param peMethodType
	 * @return the result as JSON, or null if nothing was executed
	 * @throws ClassNotFoundException
	 * @throws SQLSyntaxErrorException
	 * @throws SQLException
	 */
	public String processRequest(String psRlangKey, String psJsonData,
			String psVersion, Enums.geDefinitionType peMethodType)
			throws ClassNotFoundException, SQLSyntaxErrorException, SQLException {

		// With a null key nothing runs and no cleanup happens: the fields keep their defaults and
		// null is returned.
		if (psRlangKey != null) {
			msVersion = psVersion;
			msRlangKey = psRlangKey;
			msJsonData = psJsonData;
			meMethodType = peMethodType;

			try {
				mLogger.debug(String.format("Given Rlang Key is [%s]",
						msRlangKey));
				return executeRequest();
			} finally {
				// This runs even when the query throws, so the next serial call starts from the
				// defaults (none, default version, null key, data and definition).
				cleanupResources();
			}
		}

		return null;

	}

	// Builds and runs the query; non-get methods return a JSON "true" on success.
	private String executeRequest() throws ClassNotFoundException,
			SQLSyntaxErrorException, SQLException {
		// Initialize the definitions
		if (moDefinition == null) {
			moDefinition = moStore.getDefinition(msRlangKey, meMethodType,
					msVersion);
		}

		// The executor's current prepared statement is handed to the binder. A null result means
		// no query was built, and the call returns null.
		PreparedStatement ps = moQueryBinder.buildQueryForKey(msRlangKey,
				msJsonData, moDbExecutor.getPreparedStatement(),
				meMethodType, msVersion);

		if (ps != null) {
			moDbExecutor.setPreparedStatement(ps);
			mLogger.debug(moDbExecutor.getPreparedStatement());
			
			// A false result from the execution also makes the call return null.
			if (moDbExecutor.executeSqlQuery(meMethodType)) {
				// Only get returns rows. Other methods reply with a one-element array holding
				// true, which getAsString turns into "true".
				if (meMethodType != Enums.geDefinitionType.get) {
					JsonArray oJsonArray = new JsonArray();
					oJsonArray.add(true);
					return oJsonArray.getAsString();
				} else {
					return moDbExecutor.getResultAsJSON();
				}
			}
		}

		return null;
	}

	private void cleanupResources() {
		if (moDbExecutor != null) {
			moDbExecutor.cleanup();
		}
		meMethodType = Enums.geDefinitionType.none;
		msVersion = Constants.gsDefaultVersion;

		msJsonData = null;
		msRlangKey = null;
		moDefinition = null;
	}
}
