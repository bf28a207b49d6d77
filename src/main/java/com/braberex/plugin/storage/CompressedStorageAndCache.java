package com.braberex.plugin.storage;

import com.braberex.std.BaseCode;
import com.braberex.std.Bytes;
import com.braberex.system.Utf8;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * The digest is the content itself, deflated and Base64-encoded with the URL-safe alphabet, so
 * nothing is written: no file holds the formula and no data is cached.
 */
public class CompressedStorageAndCache implements StorageAndCache
{
	private static final BaseCode BASE64 = new BaseCode(Bytes.ofString("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_"));

	public void init(Object parameters, Properties config)
	{
		// nothing to set up: digests carry their content
	}

	public String codeDigest(String content)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DeflaterOutputStream out = new DeflaterOutputStream(bytes);
			out.write(Utf8.toBytes(content));
			out.close();
			return BASE64.encodeBytes(Bytes.ofData(bytes.toByteArray())).toString();
		}
		catch (IOException e)
		{
			throw new Error(e);
		}
	}

	/**
	 * Returns null when digest is not such an encoding.
	 */
	public String decodeDigest(String digest)
	{
		try
		{
			byte[] data = BASE64.decodeBytes(Bytes.ofString(digest)).getData();
			return Utf8.fromBytes(new InflaterInputStream(new ByteArrayInputStream(data)).readAllBytes());
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public byte[] retreiveData(String digest, String ext)
	{
		return null;
	}

	public void storeData(String digest, String ext, byte[] data)
	{
		// nothing is cached
	}
}
