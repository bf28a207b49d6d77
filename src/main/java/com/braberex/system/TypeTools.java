/*
 * Static helpers for number text, identifier characters, type tests on Array and Hash, and
 * ISO-8859-1 byte conversion.
 */
package com.braberex.system;

import com.braberex.std.Array;
import com.braberex.std.Bytes;
import com.braberex.std.Hash;
import com.braberex.std.Std;
import com.braberex.std.StringTools;

import java.io.UnsupportedEncodingException;

public class TypeTools {

	public static String floatToString(double value) {
		String str=Double.toString(value);
		// Double.toString writes whole numbers with ".0", which is the only case with trailing
		// zeros. The loop stops at the dot, so 100.0 gives "100.", and exponent forms such as
		// "1.0E10" are left as they are.
		if (str.indexOf(".")!=-1 && str.indexOf("E")==-1) {
			// could contain trailing zero
			while (StringTools.endsWith(str,"0")) {
				str=Std.substr(str,0,str.length()-1);
			}
		}
		return str;
	}
	
	public static boolean isFloating(String str){
		try{
			// parseDouble also accepts "NaN", "Infinity", surrounding whitespace and a trailing d
			// or f.
			Double.parseDouble(str);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}
	public static boolean isInteger(String str){
		try{
			// Values outside the int range, such as "3000000000", count as non-integers.
			Integer.parseInt(str);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}
	public static boolean isIdentifierPart(int c) {
		return Character.isLetter(c) || Character.isDigit(c) || c=='_';
	}
	public static boolean isIdentifierStart(int c) {
		return Character.isLetter(c) || c=='_';
	}
	public static <T> boolean isArray(Object o) {
		return o instanceof Array;
	}
	public static <T> boolean isHash(Object o) {
		return o instanceof Hash;
	}
	public static Bytes string2ByteData_iso8859_1(String str){
		try {
			return Bytes.ofData(str.getBytes("ISO-8859-1"));
		} catch (UnsupportedEncodingException ex) {
			throw new Error(ex);
		}
	}

}
