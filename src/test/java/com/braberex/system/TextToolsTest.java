/*
 * Checks Utf8 code-point helpers, TypeTools tests and conversions, and PropertiesTools with null
 * and with real Properties.
 */
package com.braberex.system;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braberex.std.Array;
import com.braberex.std.Hash;

import java.util.Properties;

import org.junit.jupiter.api.Test;

public class TextToolsTest
{
	@Test
	public void utf8CountsCodePoints()
	{
		String bold = Utf8.uchr(0x1d400);
		String s = "a" + bold + "\u00e9b";
		// U+1D400 lies outside the Basic Multilingual Plane, so Java holds it as two chars: 5
		// chars for 4 code points.
		assertEquals(5, s.length());
		assertEquals(4, Utf8.getLength(s));
		// Utf8 indexes by code point: index 1 is the whole U+1D400 and index 2 is é.
		assertEquals(0x1d400, Utf8.charCodeAt(s, 1));
		assertEquals("\u00e9", Utf8.charAt(s, 2));
		// sub takes a start and a count, both in code points.
		assertEquals(bold + "\u00e9", Utf8.sub(s, 1, 2));
		byte[] utf8 = Utf8.toBytes(s);
		// UTF-8 bytes: 1 for 'a', 4 for U+1D400, 2 for é and 1 for 'b'.
		assertEquals(1 + 4 + 2 + 1, utf8.length);
		assertEquals(s, Utf8.fromBytes(utf8));
	}

	@Test
	public void typeTools()
	{
		assertTrue(TypeTools.isHash(new Hash<String>()) && TypeTools.isArray(new Array<String>()));
		assertFalse(TypeTools.isHash(new Array<String>()) || TypeTools.isArray("[]"));
		// 2147483648 is one past Integer.MAX_VALUE, so it is not an integer, and neither is a
		// decimal.
		assertFalse(TypeTools.isInteger("2147483648") || TypeTools.isInteger("1.5"));
		assertEquals("1.0E10", TypeTools.floatToString(1e10));
		// Characters outside ISO-8859-1, here the euro sign, become '?'.
		assertArrayEquals(new byte[] { 'a', (byte) 0xe9, '?' }, TypeTools.string2ByteData_iso8859_1("a\u00e9\u20ac").getData());
	}

	@Test
	public void nullPropertiesReadAsEmpty()
	{
		// TextFilter sets properties on a Properties that may be null.
		PropertiesTools.setProperty(null, "accessible", "true");
		// Setting on null has no effect, and reading from null gives null or the default passed
		// in.
		assertNull(PropertiesTools.getProperty(null, "accessible"));
		assertEquals("96", PropertiesTools.getProperty(null, "dpi", "96"));
		Properties p = PropertiesTools.newProperties();
		PropertiesTools.setProperty(p, "lang", "en");
		assertEquals("en", PropertiesTools.fromProperties(p).get("lang"));
	}
}
