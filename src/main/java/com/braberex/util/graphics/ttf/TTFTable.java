/*
 * Holds one font table's directory entry and its own copy of the table bytes, and builds
 * four-character tags from single bytes.
 */
package com.braberex.util.graphics.ttf;

import com.braberex.std.Bytes;
import com.braberex.std.Std;

public class TTFTable {
	public String tag;
	public int checkSum;
	public int offset;
	public int len;
	public Bytes bytes;
	
	public static String getTag(int b1, int b2, int b3, int b4) {
		return Std.fromCharCode(b1) + Std.fromCharCode(b2) + Std.fromCharCode(b3) + Std.fromCharCode(b4); 
	}
}
