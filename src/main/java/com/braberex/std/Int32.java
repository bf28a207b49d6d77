/*
 * Wraps one int, set by ofInt and read back by toInt.
 */
package com.braberex.std;

/**
 * Haxe-style 32-bit integer.
 */
public class Int32
{
	private int value;

	private Int32(int value)
	{
		this.value = value;
	}

	public static Int32 ofInt(int value)
	{
		return new Int32(value);
	}

	public int toInt()
	{
		return value;
	}
}
