/*
 * Checks that ContainerStorageAndCache picks its backend from the request parameter "m" and the
 * configured class name. It also checks that each backend returns formula content through
 * codeDigest and decodeDigest, and data through storeData and retreiveData. The storage helper
 * builds each instance from Properties whose formula and cache folders lie in a temporary folder,
 * plus a proxy request that answers only getParameter("m"). MemoryStorage is the class the
 * configuration can name.
 */
package com.braberex.plugin.storage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braberex.plugin.api.ConfigurationKeys;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ContainerStorageAndCacheTest
{
	/**
	 * Formula content in key=value lines; each test derives its digest from it.
	 */
	static final String CONTENT = "mml=<math><mi>x</mi></math>\nfontSize=24px\n";
	/**
	 * A few bytes, one with the high bit set, stored and then compared byte for byte.
	 */
	static final byte[] DATA = { (byte) 0x89, 'P', 'N', 'G', 0 };

	/**
	 * JUnit gives each test a fresh empty folder, and both storage folders are set beneath it.
	 */
	@TempDir
	File dir;

	/**
	 * A storage class that the configuration names.
	 */
	public static class MemoryStorage implements StorageAndCache
	{
		/**
		 * One map holds both kinds of entry: a digest mapped to its content, and digest + "." +
		 * ext mapped to data.
		 */
		Map<String, Object> map = new HashMap<>();

		public void init(Object parameters, Properties properties)
		{
		}

		/**
		 * The digest is "d" plus the Java hash of the text, so a text whose hashCode is 42 gives
		 * "d42". The text is kept under that key so decodeDigest can return it.
		 */
		public String codeDigest(String str)
		{
			map.put("d" + str.hashCode(), str);
			return "d" + str.hashCode();
		}

		public byte[] retreiveData(String digest, String ext)
		{
			// Gives null when nothing was stored for that digest and extension.
			return (byte[]) map.get(digest + "." + ext);
		}

		public void storeData(String digest, String ext, byte[] data)
		{
			map.put(digest + "." + ext, data);
		}

		public String decodeDigest(String digest)
		{
			return (String) map.get(digest);
		}
	}

	/**
	 * m is what the request returns for "m", with null meaning absent; className, when not null,
	 * is set as "wiriscontainerstorageclass".
	 */
	ContainerStorageAndCache storage(String m, String className)
	{
		Properties config = new Properties();
		config.setProperty(ConfigurationKeys.FORMULA_FOLDER, new File(dir, "formulas").getPath());
		config.setProperty(ConfigurationKeys.CACHE_FOLDER, new File(dir, "cache").getPath());
		if (className != null)
		{
			config.setProperty("wiriscontainerstorageclass", className);
		}
		// The proxy returns m for getParameter("m") and null for every other call, so no servlet
		// container is needed.
		Object request = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletRequest.class },
				(proxy, method, args) -> method.getName().equals("getParameter") && args[0].equals("m") ? m : null);
		ContainerStorageAndCache s = new ContainerStorageAndCache();
		s.init(request, config);
		return s;
	}

	@Test
	void filesStoreFormulasAndDataInTheirFolders()
	{
		for (String m : new String[] { "files", null })
		{
			// "files" wins over the configured class; without either, files are the default
			ContainerStorageAndCache s = storage(m, m == null ? null : MemoryStorage.class.getName());
			// Adding m ("files" or "null") gives the two passes different content and so different
			// digests.
			String content = CONTENT + m;
			String digest = s.codeDigest(content);
			// The file backend names a formula with 32 lowercase hex characters, and an unknown
			// digest decodes to null.
			assertTrue(digest.matches("[0-9a-f]{32}"), digest);
			assertEquals(content, s.decodeDigest(digest));
			assertNull(s.decodeDigest("0123"));
			assertNull(s.retreiveData(digest, "png"));
			s.storeData(digest, "png", DATA);
			assertArrayEquals(DATA, s.retreiveData(digest, "png"));
			// Content lands as <digest>.ini in the formula folder and data as <digest>.<ext> in
			// the cache folder.
			assertTrue(new File(dir, "formulas/" + digest + ".ini").exists());
			assertTrue(new File(dir, "cache/" + digest + ".png").exists());
		}
	}

	@Test
	void compressedDigestCarriesTheContent()
	{
		ContainerStorageAndCache s = storage("compressed", null);
		String digest = s.codeDigest(CONTENT);
		// Only letters, digits, '_', '-' and '=' may appear in the digest.
		assertTrue(digest.matches("[A-Za-z0-9_=-]+"), digest);
		assertEquals(CONTENT, s.decodeDigest(digest));
		assertNull(s.decodeDigest("not a digest"));
		s.storeData(digest, "png", DATA);
		// Compressed mode keeps no data: retrieval after a store gives null, and the formula
		// folder is never made, so list() returns null.
		assertNull(s.retreiveData(digest, "png"));
		assertEquals(null, new File(dir, "formulas").list());
	}

	@Test
	void configuredClassIsUsedWithoutM()
	{
		ContainerStorageAndCache s = storage(null, MemoryStorage.class.getName());
		String digest = s.codeDigest(CONTENT);
		// With no m, the configured class's own digest is used, so it equals "d" +
		// CONTENT.hashCode().
		assertEquals("d" + CONTENT.hashCode(), digest);
		assertEquals(CONTENT, s.decodeDigest(digest));
		s.storeData(digest, "en", DATA);
		assertArrayEquals(DATA, s.retreiveData(digest, "en"));
	}
}
