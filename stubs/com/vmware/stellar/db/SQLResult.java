// Stand-in for the com.vmware.stellar.db library, which can't be had: the rows of a query
// read by Sqlite.query, with columns counted from 0.
package com.vmware.stellar.db;

import java.util.ArrayList;

public class SQLResult
{
	private ArrayList<String> malColumnNames = new ArrayList<String>();
	private ArrayList<ArrayList<String>> malRows = new ArrayList<ArrayList<String>>();
	private int miNext = 0;

	void addColumnName(String sName) { malColumnNames.add( sName ); }
	void addRow(ArrayList<String> alRow) { malRows.add( alRow ); }

	public boolean hasNext() { return miNext < malRows.size(); }
	public ArrayList<String> next() { return malRows.get( miNext++ ); }
	public int getColumnCount() { return malColumnNames.size(); }
	public String getColumnName(int iColumn) { return malColumnNames.get( iColumn ); }

	public void destroy()
	{
		malColumnNames.clear();
		malRows.clear();
	}
}
