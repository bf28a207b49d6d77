/*
 * Reads a Type 1 font as one-byte characters and keeps the text before the encrypted section as
 * the header. It then takes the full name and version from parenthesized entries in that header.
 */
package com.braberex.util.graphics.type1;

import com.braberex.std.Bytes;
import com.braberex.util.graphics.ttf.TTFFormat;

public class Type1Format {

	private String header;
	private String name;
	private String version;
	
	public void load(Bytes b) {
		String data = TTFFormat.bytes2string(b.getData(), 0, b.length(), 1);
		int i = data.indexOf("currentfile eexec");
		// Data without the encrypted section is all header.
		header = i < 0 ? data : data.substring(0, i);
		name = getString("FullName");
		version = getString("version");
	}
	
	public String getName() {
		return name;
	}
	
	public String getVersion() {
		return version;
	}
	
	/**
	 * Returns the text between "key (" and the next ")"; for example, FullName (Foo Bold) gives
	 * Foo Bold. Returns null when either part is missing.
	 */
	private String getString(String key) {
		int i = header.indexOf(key + " (");
		int j = header.indexOf(")", i);
		if (i > 0 && j > 0) {
			return header.substring(i + key.length() + 2, j);
		}
		return null;
	}
}
