package com.braberex.std;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Haxe-style string helpers.
 */
public class StringTools
{
	/**
	 * Replaces every occurrence of sub, taken literally.
	 */
	public static String replace(String s, String sub, String by)
	{
		return s.replace(sub, by);
	}

	public static boolean startsWith(String s, String start)
	{
		return s.startsWith(start);
	}

	public static boolean endsWith(String s, String end)
	{
		return s.endsWith(end);
	}

	/**
	 * Upper-case hexadecimal, padded with zeros to digits: hex(255, 4) gives "00FF".
	 */
	public static String hex(int n, int digits)
	{
		StringBuilder s = new StringBuilder(Integer.toHexString(n).toUpperCase());
		while (s.length() < digits)
		{
			s.insert(0, '0');
		}
		return s.toString();
	}

	/**
	 * Encodes s as UTF-8 for a URL or a form body.
	 */
	public static String urlEncode(String s)
	{
		try
		{
			return URLEncoder.encode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new Error(e);
		}
	}
}
