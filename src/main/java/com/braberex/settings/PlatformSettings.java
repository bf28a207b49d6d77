/*
 * Compile-time flags marking this build as the Java platform, plus a check of the running
 * operating system.
 */
package com.braberex.settings;

public abstract class PlatformSettings
{
	public static final boolean PARSE_XML_ENTITIES = false;
	
	// Platform settings
	public static final boolean IS_CSHARP = false;
	public static final boolean IS_JAVA = true;
	public static final boolean IS_JAVASCRIPT = false;
	public static final boolean IS_FLASH = false;
	
	public static final boolean UTF8_CONVERSION = false;
	
	/**
	 * Compares the "os.name" system property case-insensitively with one exact name, so other
	 * Windows versions give false.
	 */
	public static boolean isWinXP()
	{
		return System.getProperty("os.name").equalsIgnoreCase("Windows XP");
	}
}
