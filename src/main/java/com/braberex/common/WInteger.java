package com.braberex.common;

import com.braberex.std.StringTools;

public class WInteger
{
	public static int parseHex(String s)
	{
		return Integer.parseInt(s, 16);
	}

	/**
	 * Lower-case hexadecimal, padded with zeros to digits: toHex(255, 6) gives "0000ff".
	 */
	public static String toHex(int n, int digits)
	{
		return StringTools.hex(n, digits).toLowerCase();
	}
}
