/*
 * Reads big-endian values from a byte array through a DataInputStream; reading past the end raises
 * an EOFException, which like any IOException here is rethrown as an Error.
 */
package com.braberex.std;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Wrapper for a DataInputStream over a ByteArrayInputStream.
 *
 */
public class BytesInput
{
	DataInputStream dis;

	public BytesInput(Bytes bs)
	{
		bs.getData();

		dis = new DataInputStream(new ByteArrayInputStream(bs.getData()));
	}

	public int readByte()
	{
		try
		{
			return dis.readByte();
		}
		catch (IOException e)
		{
			throw new Error(e);
		}
	}

	public int readInt32()
	{
		try
		{
			return dis.readInt();
		}
		catch (IOException e)
		{
			throw new Error(e);
		}
	}
	
	public int readInt31()
	{
		// Reads the same four bytes as readInt32, with no range check.
		return readInt32();
	}

	public int readInt16()
	{
		try
		{
			return dis.readShort();
		}
		catch (IOException e)
		{
			throw new Error(e);
		}
	}

	public void readBytes(Bytes target, int pos, int len)
	{
		try
		{
			// Fills target's own array at pos, since getData exposes it directly.
			dis.read(target.getData(), pos, len);
		}
		catch (IOException e)
		{
			throw new Error(e);
		}
	}
}
