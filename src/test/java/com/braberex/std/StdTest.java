/*
 * Pins the Std parsing, splitting and substring rules, and two StringTools helpers, on edge
 * inputs.
 */
package com.braberex.std;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class StdTest
{
	@Test
	public void stringRulesCallersRelyOn()
	{
		assertEquals(12, Std.parseInt(" 12px"));
		// A hex prefix after the sign is read, and text with no leading digits gives 0.
		assertEquals(-26, Std.parseInt("-0x1A"));
		assertEquals(0, Std.parseInt("px"));
		assertEquals(12.5, Std.parseFloat("12.5px"));
		// Empty pieces between adjacent separators and after a trailing one are kept.
		assertEquals("a||b|", Std.split("a--b-", "-").join("|"));
		assertEquals("ef", Std.substr("abcdef", -2));
		// A negative length counts back from the end, and a length past the end stops at the end.
		assertEquals("bcd", Std.substr("abcdef", 1, -2));
		assertEquals("", Std.substr("'", 1, -1));
		assertEquals("cdef", Std.substr("abcdef", 2, 10));
		assertEquals("00FF", StringTools.hex(255, 4));
		assertEquals("x.y.", StringTools.replace("x+y+", "+", "."));
	}
}
