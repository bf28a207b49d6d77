/*
 * Holds a name table's records and the first full name, version and license strings found.
 */
package com.braberex.util.graphics.ttf;

import com.braberex.std.Array;

public class TTFTableName extends TTFTable {
	public int format;
	public String name;
	public String version;
	public String license;
	public Array<TTFName> names;
	public TTFTableName() {
		names = new Array<TTFName>();
	}
}
