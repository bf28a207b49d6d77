package com.braberex.std;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Haxe-style string and number helpers.
 */
public class Std
{
	private static final Pattern INT = Pattern.compile("^\\s*([+-]?)(0[xX][0-9a-fA-F]+|[0-9]+)");
	private static final Pattern FLOAT = Pattern.compile("^\\s*[+-]?([0-9]+\\.?[0-9]*|\\.[0-9]+)([eE][+-]?[0-9]+)?");

	public static int charCodeAt(String s, int index)
	{
		return s.charAt(index);
	}

	/**
	 * Codes above 0xFFFF give a surrogate pair; lower ones, even -1, one char.
	 */
	public static String fromCharCode(int code)
	{
		return code > 0xFFFF ? new String(Character.toChars(code)) : String.valueOf((char) code);
	}

	/**
	 * Parses the leading integer, decimal or "0x" hexadecimal, so "12px" gives 12. Text without
	 * one, or null, gives 0.
	 */
	public static int parseInt(String s)
	{
		Matcher m = s == null ? null : INT.matcher(s);
		if (m == null || !m.find())
		{
			return 0;
		}
		String digits = m.group(2);
		long v = digits.length() > 2 && (digits.charAt(1) == 'x' || digits.charAt(1) == 'X') ? Long.parseLong(digits.substring(2), 16) : Long.parseLong(digits);
		return (int) (m.group(1).equals("-") ? -v : v);
	}

	/**
	 * Parses the leading number, so "12.5px" gives 12.5. Text without one, or null, gives NaN.
	 */
	public static double parseFloat(String s)
	{
		Matcher m = s == null ? null : FLOAT.matcher(s);
		if (m == null || !m.find())
		{
			return Double.NaN;
		}
		return Double.parseDouble(m.group().trim());
	}

	/**
	 * Keeps empty pieces: "a--b" split by "-" gives a, "" and b. An empty delimiter splits into
	 * characters.
	 */
	public static Array<String> split(String s, String delimiter)
	{
		Array<String> a = new Array<String>();
		if (delimiter.length() == 0)
		{
			for (int i = 0; i < s.length(); i++)
			{
				a.push(s.substring(i, i + 1));
			}
			return a;
		}
		int start = 0;
		int i;
		while ((i = s.indexOf(delimiter, start)) >= 0)
		{
			a.push(s.substring(start, i));
			start = i + delimiter.length();
		}
		a.push(s.substring(start));
		return a;
	}

	public static String substr(String s, int pos)
	{
		return substr(s, pos, s.length());
	}

	/**
	 * A negative pos counts from the end. A negative len leaves that many characters out at the
	 * end, and a len past the end stops there.
	 */
	public static String substr(String s, int pos, int len)
	{
		int sl = s.length();
		if (pos < 0)
		{
			pos = sl + pos;
			if (pos < 0) pos = 0;
		}
		else if (len < 0)
		{
			len = sl + len - pos;
		}
		if (pos + len > sl)
		{
			len = sl - pos;
		}
		if (pos < 0 || len <= 0)
		{
			return "";
		}
		return s.substring(pos, pos + len);
	}

	public static void trace(Object o)
	{
		System.out.println(o);
	}
}
