/*
 * Base64 codec: a BaseCode built on the standard 64-character alphabet of A–Z, a–z, 0–9, '+' and
 * '/'.
 */
package com.braberex.system;

import com.braberex.std.BaseCode;
import com.braberex.std.Bytes;

public class Base64 extends BaseCode
{
	private BaseCode base;
	public Base64()
	{
		super(Bytes.ofString("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"));
	}
}
