package com.braberex.std;

/**
 * Haxe-style string buffer. add appends the text form of strings, chars and numbers alike.
 */
public class StringBuf
{
	private StringBuilder sb = new StringBuilder();

	public void add(Object x)
	{
		sb.append(x);
	}

	public String toString()
	{
		return sb.toString();
	}
}
