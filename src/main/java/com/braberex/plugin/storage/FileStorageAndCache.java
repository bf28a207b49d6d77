/*
 * Keeps formulas and rendered data as files. codeDigest writes the formula text once, under the
 * hex MD5 of its UTF-8 bytes, and decodeDigest reads it back. retreiveData and storeData read and
 * write cached bytes named by digest and extension. init must run first, because every other
 * method uses the two folders it sets.
 */
package com.braberex.plugin.storage;

import com.braberex.common.WInteger;
import com.braberex.plugin.api.ConfigurationKeys;
import com.braberex.system.Storage;
import com.braberex.system.Utf8;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

/**
 * Formulas are files "digest.ini" in the configured formula folder, the digest being the MD5 of
 * the content in hex. Data are files "digest.ext" in the configured cache folder.
 */
public class FileStorageAndCache implements StorageAndCache
{
	private Storage formulaFolder;
	private Storage cacheFolder;

	public void init(Object parameters, Properties config)
	{
		formulaFolder = Storage.newStorage(config.getProperty(ConfigurationKeys.FORMULA_FOLDER));
		cacheFolder = Storage.newStorage(config.getProperty(ConfigurationKeys.CACHE_FOLDER));
		// Both folders are created here, before anything is written into them.
		formulaFolder.mkdirs();
		cacheFolder.mkdirs();
	}

	public String codeDigest(String content)
	{
		String digest = md5(content);
		Storage formula = Storage.newStorageWithParent(formulaFolder, digest + ".ini");
		// Equal content always gives an equal digest, so a file that already exists holds this
		// same text and is not rewritten.
		if (!formula.exists())
		{
			formula.write(content);
		}
		return digest;
	}

	public String decodeDigest(String digest)
	{
		Storage formula = Storage.newStorageWithParent(formulaFolder, digest + ".ini");
		// An unknown digest gives null, which RenderImpl passes on as a missing formula.
		return formula.exists() ? formula.read() : null;
	}

	public byte[] retreiveData(String digest, String ext)
	{
		Storage data = Storage.newStorageWithParent(cacheFolder, digest + "." + ext);
		return data.exists() ? data.readBinary() : null;
	}

	public void storeData(String digest, String ext, byte[] data)
	{
		Storage.newStorageWithParent(cacheFolder, digest + "." + ext).writeBinary(data);
	}

	private static String md5(String content)
	{
		try
		{
			byte[] md = MessageDigest.getInstance("MD5").digest(Utf8.toBytes(content));
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < md.length; i++)
			{
				// Masking with 0xff turns the signed byte into 0..255, and two padded digits keep
				// every byte two characters wide. Byte -1 gives "ff" and byte 10 gives "0a", so
				// the 16 MD5 bytes always give 32 characters.
				hex.append(WInteger.toHex(md[i] & 0xff, 2));
			}
			return hex.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new Error(e);
		}
	}
}
