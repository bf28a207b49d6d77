package com.braberex.util.json;

import com.braberex.std.Std;

public class StringParser {

	/**
	 * Operations for parsing strings.
	 */
	// The current position and the length of the string.
	protected int i, n;

	// The current char
	protected int c;

	// The string inside the parser, do not use this variable.
	protected String str;

	/**
	 * Initalitzes the string for parsing.
	 * 
	 * @param str
	 *            the tokenizer to be initialized
	 */
	public void init(String str) {
		this.str = str;
		i = 0;
		n = str.length();
		nextToken();
	}

	/**
	 * Skip the blank characters (ASCII 32, 10, 13, ...)
	 */
	public void skipBlanks() {
		while (this.i < this.n && isBlank(this.c))
			nextToken();
	}

	/**
	 * Gets the nex character and advances the cursor, thros an Error if the end
	 * is reached.
	 */
	protected void nextToken() {
		if (c == -1)
			throw new Error("End of string");
		nextSafeToken();
	}

	/**
	 * Gets the nex character and advances the cursor, returns -1 if the end is
	 * reached.
	 */
	protected void nextSafeToken() {
		if (i < n) {
			c = Std.charCodeAt(str, i++);
		} else
			c = -1;
	}

	/**
	 * Test if the character is blank: space, tab, end of line or
	 * non-breaking space.
	 * 
	 * @param c
	 *            int to check
	 * @return true if is a blank character
	 */
	protected static boolean isBlank(int c) {
		return c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == 160;
	}
}
