/*
 * Picks a storage backend in init and forwards every digest and data call to it unchanged. A
 * request parameter m of files or compressed selects those backends; otherwise a class named in
 * config is loaded by reflection, with file storage as the default. init must run before any other
 * call, because they all use the chosen backend.
 */
package com.braberex.plugin.storage;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class ContainerStorageAndCache implements StorageAndCache 
{
	private StorageAndCache storage;
	
	public void init(Object parameters, Properties config)
	{
		String m = parameters instanceof HttpServletRequest ? ((HttpServletRequest) parameters).getParameter("m") : null;
		if ("files".equals(m))
		{
			storage = new FileStorageAndCache();
		}
		else if ("compressed".equals(m))
		{
			storage = new CompressedStorageAndCache();
		}
		else
		{
			String storageClassName = config.getProperty("wiriscontainerstorageclass");
			if (storageClassName == null) storage = new FileStorageAndCache();
			else 
			{
				try
				{
					storage = (StorageAndCache) getClass().getClassLoader().loadClass(storageClassName).newInstance();
				}
				catch (Exception e)
				{
					// A class that cannot be loaded, created or cast fails hard, as an Error
					// wrapping the cause.
					throw new Error(e);
				}
			}
		}
		storage.init(parameters, config);
	}

	public String codeDigest(String content)
	{
		return storage.codeDigest(content);
	}

	public String decodeDigest(String digest)
	{
		return storage.decodeDigest(digest);
	}

	public byte[] retreiveData(String digest, String ext)
	{
		return storage.retreiveData(digest, ext);
	}

	public void storeData(String digest, String ext, byte[] stream)
	{
		storage.storeData(digest, ext, stream);
	}
}
