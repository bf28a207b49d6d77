/*
 * Round-trips nested hashes, arrays and strings through the JSON encoder and decoder, and pins
 * down both the lenient input the decoder accepts and the Error messages it raises on malformed
 * text. The first test also fixes the exact encoded text: no spaces, and keys in the order they
 * were set here ("a" before "e"). Numbers are outside what either direction handles.
 */
package com.braberex.util.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.braberex.std.Array;
import com.braberex.std.Hash;

import org.junit.jupiter.api.Test;

public class JSonTest {
	@Test
	public void encodesAndDecodesNestedValues() {
		Hash<Object> inner = new Hash<Object>();
		// The value holds a quote, a newline, a tab and a backslash, so the expected output covers
		// each escape the encoder writes: \" \n \t and \\.
		inner.set("b", "say \"hi\"\n\tnow \\frac");
		Array<Object> list = new Array<Object>();
		list.push("x");
		list.push(inner);
		list.push(new Array<Object>());
		Hash<Object> outer = new Hash<Object>();
		outer.set("a", list);
		outer.set("e", new Hash<Object>());
		String json = JSon.encode(outer);
		assertEquals("{\"a\":[\"x\",{\"b\":\"say \\\"hi\\\"\\n\\tnow \\\\frac\"},[]],\"e\":{}}", json);
		// Encoding the decoded text must give the same string back, so decoding undoes every
		// escape the encoder writes.
		assertEquals(json, JSon.encode(JSon.decode(json)));

		// Single-quoted strings, newlines between tokens and a trailing comma before ']' or '}'
		// are all accepted. Inside a single-quoted string, \' gives an apostrophe.
		Hash<Object> h = (Hash<Object>) JSon.decode(" { 'k' : [ \"v\" , 'w' , ] ,\n\"q\":'it\\'s' , } ");
		Array<Object> a = (Array<Object>) h.get("k");
		assertEquals("v|w", a.join("|"));
		assertEquals("it's", h.get("q"));
		assertEquals("a/b\\c", JSon.decode("\"a\\/b\\\\c\""));
		// Spaces inside strings are kept while spaces between tokens are dropped.
		assertEquals("{\" key\":[\" leading space\",\" \"]}", JSon.encode(JSon.decode("{\" key\": [ \" leading space\", \" \" ]}")));
	}

	@Test
	public void malformedInputRaisesError() {
		assertEquals("Expected ':'.", assertThrows(Error.class, () -> JSon.decode("{\"a\" \"b\"}")).getMessage());
		assertEquals("Expected ',' or '}'.", assertThrows(Error.class, () -> JSon.decode("{\"a\":\"b\" \"c\"}")).getMessage());
		assertEquals("Expected ',' or ']'.", assertThrows(Error.class, () -> JSon.decode("[\"a\" \"b\"]")).getMessage());
		// A digit is not a token start, and the message gives its char code (49 for '1').
		assertEquals("Unrecognized char " + (int) '1', assertThrows(Error.class, () -> JSon.decode("[1]")).getMessage());
		assertEquals("End of string", assertThrows(Error.class, () -> JSon.decode("{")).getMessage());
		assertEquals("End of string", assertThrows(Error.class, () -> JSon.decode("\"abc")).getMessage());
		assertThrows(Error.class, () -> JSon.decode("\"a\\x\""));
		// Encoding a value type the encoder doesn't handle, such as an Integer, raises an Error.
		assertThrows(Error.class, () -> JSon.encode(Integer.valueOf(1)));
	}
}
