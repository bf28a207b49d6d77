package com.braberex.util.json;

import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;
import com.braberex.std.Type;
import com.braberex.system.TypeTools;

/**
 * JSon encoding and decoding utility Class.
 * 
 */

public class JSon extends StringParser {
	/**
	 * Encodes the input Dynamic, which must be a simple type: String,
	 * Hash[Dynamic] or Array[Dynamic]
	 * 
	 * @param o
	 *            Dynamic to encode
	 * @return the encoded JSon object.
	 */
	static public String encode(Object o) {
		JSon js = new JSon();
		StringBuf sb = new StringBuf();
		js.encodeImpl(sb, o);
		return sb.toString();
	}

	private void encodeImpl(StringBuf sb, Object o) {

		if (TypeTools.isHash(o))
			encodeHash(sb, (Hash<Object>) o);
		else if (TypeTools.isArray(o))
			encodeArray(sb, (Array<Object>) o);
		else if (o instanceof String)
			encodeString(sb, (String) o);
		else {
			throw new Error("Impossible to convert to json object of type "
					+ Type.getClass(o));
		}
	}

	private void encodeHash(StringBuf sb, Hash<Object> h) {
		sb.add("{");
		Iterator<String> e = h.keys();
		boolean b = true;
		while (e.hasNext()) {
			if (b)
				b = false;
			else
				sb.add(",");
			String key = e.next();
			encodeString(sb, key);
			sb.add(":");
			Object o = h.get(key);
			encodeImpl(sb, o);
		}
		sb.add("}");
	}

	private void encodeArray(StringBuf sb, Array<Object> v) {
		sb.add("[");
		for (int i = 0; i < v.length(); i++) {
			if (i > 0)
				sb.add(",");
			encodeImpl(sb, v.$(i));
		}
		sb.add("]");
	}

	private void encodeString(StringBuf sb, String s) {
		sb.add("\"");
		for (int i = 0; i < s.length(); i++) {
			int c = Std.charCodeAt(s, i);
			if (c == '"')
				sb.add("\\\"");
			else if (c == '\\')
				sb.add("\\\\");
			else if (c == '\r')
				sb.add("\\r");
			else if (c == '\n')
				sb.add("\\n");
			else if (c == '\t')
				sb.add("\\t");
			else
				sb.add(s.charAt(i));
		}
		sb.add("\"");
	}

	public static Object decode(String str) {
		JSon json = new JSon();
		return json.localDecodeString(str);
	}

	/**
	 * Decodes a JSon partial object.
	 * 
	 * @return decoded object.
	 */

	private Object localDecodeString(String str) {
		init(str);
		return localDecode();
	}

	private Object localDecode() {

		skipBlanks();
		if (c == '{')
			return decodeHash();
		else if (c == '[')
			return decodeArray();
		else if (c == '"')
			return decodeString();
		else if (c == '\'')
			return decodeString();
		else
			throw new Error("Unrecognized char " + c);
	}

	/**
	 * Decodes a string, removes the quotes
	 * 
	 * @return the decoded string.
	 */
	private String decodeString() {
		StringBuf sb = new StringBuf();

		int d = c;
		nextToken();
		while (c != d) {
			if (c == '\\') {
				nextToken();
				if (c == 'n')
					sb.add("\n");
				else if (c == 'r')
					sb.add("\r");
				else if (c == '\"')
					sb.add("\"");
				else if (c == '\'')
					sb.add("'");
				else if (c == 't')
					sb.add("\t");
				else if (c == '\\')
					sb.add("\\");
				else if (c == '/')
					sb.add("/");
				else
					throw new Error("Unknown scape sequence '\\" + c + "'");
			} else {
				sb.add(Std.fromCharCode(c));
			}
			nextToken();
		}
		nextToken();
		return sb.toString();
	}

	/**
	 * Decodes a hash, the format is '{' blanks (string blanks ':' blanks
	 * partial blanks (',' blanks string blanks ':' blanks partial blanks)* ','?
	 * blanks)? '}' blanks
	 * 
	 * @return the decoded hash.
	 */
	private Hash<Object> decodeHash() {
		Hash<Object> h = new Hash<Object>();

		nextToken();
		skipBlanks();
		if (c == '}') {
			nextToken();
			return h;
		}
		while (c != '}') {
			String key = decodeString();
			skipBlanks();
			if (c != ':')
				throw new Error("Expected ':'.");
			nextToken();
			skipBlanks();
			Object o = localDecode();
			h.set(key, o);
			skipBlanks();
			if (c == ',') {
				nextToken();
				skipBlanks();
			} else if (c != '}')
				throw new Error("Expected ',' or '}'.");
		}
		nextToken();
		return h;
	}

	/**
	 * Decodes an array, the format is '[' blanks partial (',' blanks partial)*
	 * blanks ']' blanks
	 * 
	 * @return the decoded array.
	 */
	private Array<Object> decodeArray() {
		Array<Object> v = new Array<Object>();

		nextToken();
		skipBlanks();
		if (c == ']') {
			nextToken();
			return v;
		}

		while (c != ']') {
			Object o = localDecode();
			v.push(o);
			skipBlanks();
			if (c == ',') {
				nextToken();
				skipBlanks();
			} else if (c != ']')
				throw new Error("Expected ',' or ']'.");
		}
		nextToken();
		return v;
	}
}
