/*
 * Shared configuration literals for the Rlang definition loader: file naming, the regexes that
 * normalise JSON definition text before parsing, SQLState codes and default JDBC connection
 * properties. Everything is static and final, so values are read in place and never built per
 * instance.
 */
package com.vmware.rlang.common;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

public class Constants
{

	public static final String gsDefFileExtension = ".json";
	/**
	 * Interpreter hands this to Scanner.useDelimiter, so one file can hold several JSON
	 * definitions separated by '!'.
	 */
	public static final String gsJsonDefinitionDelimiter = "!";
	public static final String DEFAULT_JSON_DATA = "DJD";
	/**
	 * A regex that matches a newline character, so replaceAll removes every line break.
	 */
	public static final String gsTrimFindString = "\\n";
	/**
	 * Multiline mode makes ^ match at each line start, so whole lines beginning with // are
	 * removed.
	 */
	public static final String gsStripCommentLineRegEx = "(?m)^//.*";
	public static final String gsEmptyString = "";
	/**
	 * Matches whitespace only when an even number of unescaped quotes follows it, meaning the
	 * space lies outside any string literal; spaces inside quoted values such as queries survive.
	 */
	public static final String gsRemoveSpacesExcludingQuotes = "\\s+(?=((\\\\[\\\\\"]|[^\\\\\"])*\"(\\\\[\\\\\"]|[^\\\\\"])*\")*(\\\\[\\\\\"]|[^\\\\\"])*$)";
	public static final String gsRepository = ".rlang";
	public static final String gsJsonDefErrorFileExtn = ".err";
	public static final String gsQueryBindDelimiter = "\\?";
	public static final String gsDefaultVersion = "0";
	
	public static final char gcDelimSemiColon = ';';
	public static final char gcQueryParamEnclosure = '\'';
	public static final char gcDefaultAuthDelimiter = '0';
	
	public static final short gshColumnStartIndex = 1;
	
	/**
	 * SQLState values kept as strings for set membership tests.
	 */
	public static final HashSet<String> ghsetConnectionErrorCodes =
            new HashSet<String>(Arrays.asList("08001", "08S01", "08006", "0A000", "HY010", "HY000", "HY096", "08003", "S1000"));

	/**
	 * Double-brace initialisation: an anonymous Properties subclass whose instance initializer
	 * fills in these entries once, when the class loads.
	 */
	public static final Properties gConnectionProperties = new Properties() {{
        put("connectTimeout", "3");
        put("failOverReadOnly", "false");
        put("maxReconnects", "7");
        put("useSSL", "false");
        put("allowMultiQueries", "true");
        put("autoReconnect", "true");
    }};

}
