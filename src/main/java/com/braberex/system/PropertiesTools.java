/*
 * Static helpers over java.util.Properties: getProperty returns the default when the instance is
 * null or lacks the key, setProperty drops writes to a null instance, and fromProperties copies
 * every string entry into a Hash.
 */
package com.braberex.system;

import com.braberex.std.Hash;

import java.util.Properties;

/**
 * Property helpers. A null Properties reads as empty and ignores what is set on it.
 */
public class PropertiesTools
{
	public static Properties newProperties()
	{
		return new Properties();
	}

	public static String getProperty(Properties p, String key)
	{
		return getProperty(p, key, null);
	}

	public static String getProperty(Properties p, String key, String def)
	{
		return p == null ? def : p.getProperty(key, def);
	}

	public static void setProperty(Properties p, String key, String value)
	{
		if (p != null)
		{
			p.setProperty(key, value);
		}
	}

	public static Hash<String> fromProperties(Properties p)
	{
		Hash<String> h = new Hash<String>();
		// Unlike the other helpers, this dereferences p, so null throws here; stringPropertyNames
		// also yields keys that come only from p's defaults.
		for (String key : p.stringPropertyNames())
		{
			h.set(key, p.getProperty(key));
		}
		return h;
	}

	public static String getSystemProperty(String key)
	{
		return System.getProperty(key);
	}
}
