/*
 * Byte storage keyed by a digest string plus an extension, with codeDigest and decodeDigest
 * converting between content and its digest.
 */
package com.braberex.plugin.storage;

import java.util.Properties;

public interface StorageAndCache {

	public void init( Object parameters, Properties properties);
	
	public String codeDigest(String str);

	public byte[] retreiveData(String digest, String ext);

	public void storeData(String digest, String ext, byte [] data);

	public String decodeDigest(String digest);
}
