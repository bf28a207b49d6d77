/*
 * String helpers that index by Unicode code point instead of by char, so a character stored as a
 * surrogate pair counts as one position.
 */
package com.braberex.system;

import java.io.UnsupportedEncodingException;

public class Utf8{

	private Utf8()
	{}

	public static int charCodeAt(String s,int index)
	{
		return Character.codePointAt(charAt(s,index),0);
	}
	
	public static String charAt(String s,int index)
	{
		return sub(s,index,1);
	}
	public static String uchr(int code)
	{
		return new String(Character.toChars(code));
	}
	public static int getLength(String s)
	{
		return s.codePointCount(0,s.length());
	}
	/**
	 * pos and len count code points and are each turned into a char offset; out-of-range values
	 * make offsetByCodePoints throw IndexOutOfBoundsException.
	 */
	public static String sub(String s,int pos,int len)
	{
		int offsetpos = s.offsetByCodePoints(0,pos);
		int offsetlen = s.offsetByCodePoints(offsetpos,len);

		return s.substring(offsetpos,offsetlen);
		
	}
	public static byte [] toBytes(String s) {
		try {
			return s.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new Error(e);
		}
	}
	public static String fromBytes(byte [] bs){	
		try {
			return new String(bs,"utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new Error(e);
		}
	}
}
