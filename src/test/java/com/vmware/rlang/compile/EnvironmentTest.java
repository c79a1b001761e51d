package com.vmware.rlang.compile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.rlang.common.Enums;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class EnvironmentTest
{
	@Test
	void missingMandatoryKeyStopsTheStart()
	{
		Hashtable<String, String> htProperties = new Hashtable<String, String>();
		htProperties.put( Enums.geRlangProperties.RlangPath.value(), "run/" );
		assertEquals( "Mandatory SQLite db file path is not defined",
				assertThrows( Exception.class, () -> Interpreter.instance( htProperties ) ).getMessage() );

		htProperties.clear();
		htProperties.put( Enums.geRlangProperties.SqliteDbPath.value(), "run/rlang.db" );
		assertEquals( "Mandatory Rlang definition path is not defined",
				assertThrows( Exception.class, () -> Interpreter.instance( htProperties ) ).getMessage() );
	}
}
