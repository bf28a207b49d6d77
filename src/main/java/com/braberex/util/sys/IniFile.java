package com.braberex.util.sys;

import java.util.Properties;

/**
 * Reads "key=value" lines. The value is everything after the first '=', so it may hold '=' itself;
 * in it "\n", "\r" and "\\" stand for a line feed, a carriage return and a backslash. Blank lines
 * and lines starting with '#' or ';' are skipped.
 */
public class IniFile
{
	private Properties properties = new Properties();

	public static IniFile newIniFileFromString(String s)
	{
		IniFile ini = new IniFile();
		String[] lines = s.split("\r?\n");
		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i].trim();
			int eq = line.indexOf('=');
			if (line.length() == 0 || line.startsWith("#") || line.startsWith(";") || eq < 0)
			{
				continue;
			}
			ini.properties.setProperty(line.substring(0, eq).trim(), unescape(line.substring(eq + 1).trim()));
		}
		return ini;
	}

	public Properties getProperties()
	{
		return properties;
	}

	/**
	 * The reverse of the reading rule, for values that hold line breaks or backslashes.
	 */
	public static String escape(String value)
	{
		return value.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
	}

	private static String unescape(String value)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			char n = i + 1 < value.length() ? value.charAt(i + 1) : 0;
			if (c == '\\' && (n == 'n' || n == 'r' || n == '\\'))
			{
				sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : '\\');
				i++;
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
