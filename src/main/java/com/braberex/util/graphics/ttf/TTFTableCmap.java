/*
 * Holds the cmap formats seen, plus the format 4 segment bounds and their character count.
 */
package com.braberex.util.graphics.ttf;

public class TTFTableCmap extends TTFTable {
	public String cmapFormat = "";
	public int nChars;
	public char[] endChar;
	public char[] startChar;
}
