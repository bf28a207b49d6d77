/*
 * Builds an INI text with a comment, a blank line, a line without '=' and a spaced "key = value"
 * line, and checks that only the two key lines become properties, with the escaped value restored
 * exactly.
 */
package com.braberex.util.sys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Properties;

import org.junit.jupiter.api.Test;

public class IniFileTest
{
	@Test
	public void valuesKeepEqualsSignsAndEscapes()
	{
		String value = "<math><mi mathvariant=\"bold\">x</mi></math>\n\\";
		Properties p = IniFile.newIniFileFromString("# formula\r\nmml=" + IniFile.escape(value) + "\r\n\r\nnoequals\ncolor = #ff0000\n").getProperties();
		assertEquals(value, p.getProperty("mml"));
		assertEquals("#ff0000", p.getProperty("color"));
		assertEquals(2, p.size());
		assertFalse(p.containsKey("noequals"));
	}
}
