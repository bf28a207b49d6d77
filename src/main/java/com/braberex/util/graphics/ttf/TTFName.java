/*
 * Holds one name-table record's ID, string length and offset, plus its decoded text.
 */
package com.braberex.util.graphics.ttf;

public class TTFName {
	public int nameID;
	public int len;
	public int offset;
	public String value;
}
