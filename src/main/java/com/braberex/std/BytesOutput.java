/*
 * Collects big-endian writes in memory; IOExceptions are rethrown as Errors.
 */
package com.braberex.std;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BytesOutput 
{
	private ByteArrayOutputStream baos;
	private DataOutputStream dos;
	
	public BytesOutput()
	{
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
	}
	
	public void writeByte(int value)
	{
		try
		{
			dos.writeByte(value);
		}
		catch (IOException ex)
		{
			throw new Error(ex);
		}
	}
	
	public void writeBytes(Bytes source, int pos, int len)
	{
		try
		{
			dos.write(source.getData(), pos, len);
		}
		catch (IOException ex)
		{
			throw new Error(ex);
		}
	}
	
	public void writeInt32(Int32 value)
	{
		try
		{
			dos.writeInt(value.toInt());
		}
		catch (IOException ex)
		{
			throw new Error(ex);
		}
	}
	
	public Bytes getBytes()
	{
		try
		{
			// Flushing first makes every write visible in the buffer; toByteArray returns a copy,
			// so more writes may follow and getBytes can be called again.
			dos.flush();
		}
		catch (IOException ex)
		{
			throw new Error(ex);
		}
		return Bytes.ofData(baos.toByteArray());
	}
}
