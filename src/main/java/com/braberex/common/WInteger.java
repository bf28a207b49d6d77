package com.braberex.common;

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
		StringBuilder s = new StringBuilder(Integer.toHexString(n));
		while (s.length() < digits)
		{
			s.insert(0, '0');
		}
		return s.toString();
	}
}
