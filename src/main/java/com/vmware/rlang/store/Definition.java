/*
 * Holds one definition: its type, URI, version, SQL query and a delimiter character. It starts as
 * type none, with the default version and delimiter from Constants.
 */
package com.vmware.rlang.store;

import com.vmware.rlang.common.Constants;
import com.vmware.rlang.common.Enums;

public class Definition {
	
	private Enums.geDefinitionType meType;
	private char mcDelimiter;
	private String msUri;
	private String msQuery;
	private String msVersion;
	
	public Definition() {
		meType = Enums.geDefinitionType.none;
		msVersion = Constants.gsDefaultVersion;
		msUri = null;
		msQuery = null;
		mcDelimiter = Constants.gcDefaultAuthDelimiter;
	}
	
	public String getQuery() {
		return msQuery;
	}

	public void setQuery(String sQuery) {
		// Adds the semicolon constant only when the query does not already end with it, so a query
		// that ends with it is stored unchanged. An empty string throws
		// StringIndexOutOfBoundsException and a null one throws NullPointerException, before
		// anything is stored.
		if (sQuery.charAt(sQuery.length() - 1) != Constants.gcDelimSemiColon) {
			msQuery = sQuery + Constants.gcDelimSemiColon;
		} else {
			msQuery = sQuery;
		}
	}

	public char getDelimiter() {
		return mcDelimiter;
	}

	public void setDelimiter(char cDelimiter) {
		this.mcDelimiter = cDelimiter;
	}

	public void setUri(String uri) {
		msUri = uri;
	}
	
	public String getUri() {
		return msUri;
	}
	
	public void setVersion(String version) {
		msVersion = version;
	}
	
	public String getVersion() {
		return msVersion;
	}
	
	public void setType(Enums.geDefinitionType type) {
		meType = type;
	}
	
	public Enums.geDefinitionType getType() {
		return meType;
	}
}
