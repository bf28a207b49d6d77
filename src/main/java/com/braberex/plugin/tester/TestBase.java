/*
 * Provides the shared steps of the server image tests: posting MathML, fetching images and
 * checking them against reference PNG files. It also has helpers that clear, count and seed the
 * cache and formula folders. Settings are plain fields that a caller fills before the first
 * request, and the web client is built lazily. The two-argument testCreateImage stores the
 * show-image path that testShowImage needs, so it must run first.
 */
package com.braberex.plugin.tester;

import com.braberex.plugin.LibBRABEREX;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class TestBase {
	private WebClient wc; 
	
	protected String serverPort;
	protected String path;
	protected String scriptExtension;
	protected String referencePath;
	protected String tmpPath = "tmp";
	protected boolean createImages;
	protected String showImageURL;
	protected String mathmlKey = "mml";
	
	protected String cachePath;
	protected String formulaPath;
	
	public TestBase() throws IOException 
	{
	}
	
	public void init() throws IOException
	{		
		if (wc == null)
		{
			// Built only once, so serverPort and path must be set before the first call; changing
			// them later does not move the client.
			wc = new WebClient("http://" + serverPort + path);
		}
	}
	
	public void testCreateImage(String mml, String id) throws Exception
	{
		init();
		System.out.println("Testing createimage...");
		String url = wc.postString("createimage" + scriptExtension, mathmlKey, mml);
		// The reply is expected to be a server-relative address with a query. The part before the
		// question mark is kept as the show-image path, and the full address, prefixed with the
		// server, is fetched.
		int i = url.indexOf("?");
		showImageURL = url.substring(0, i);
		String retreiveURL = "http://" + serverPort + url;
		
		byte bs[] = wc.getBytes(retreiveURL);
		testIsImage(bs);
		testImage(bs, id);		
	}
	
	public void testShowImage(String digest, String id) throws Exception
	{
		testShowImage(digest, id, new Properties());
	}

	public void testShowImage(String digest, String id, String key, String value) throws Exception
	{
		Properties p = new Properties();
		p.put(key, value);
		testShowImage(digest, id, p);
	}

	public void testShowImage(String digest, String id, Properties p) throws Exception
	{
		// The formula key goes into the caller's properties, so it overrides any formula entry
		// they passed.
		p.put("formula", digest);
		String postdata = LibBRABEREX.httpBuildQuery(p);
		String url = "http://" + serverPort + showImageURL + "?" + postdata;
		byte bs[] = wc.getBytes(url);
		testIsImage(bs);
		testImage(bs, id);		
	}
	
	public void testDigest(String mml, String digest) throws Exception
	{
		init();
		String url = wc.postString("createimage" + scriptExtension, mathmlKey, mml, "returnDigest", "true");
		System.out.println(url);
		// The reply is expected as the digest, a colon, then the rest; only the part before the
		// first colon is compared.
		int i = url.indexOf(":");
		String d = url.substring(0, i);
		url.substring(i + 1);
		if (!digest.equals(d))
		{
			throw new Error("Different digests: " + digest + " != " + d);
		}
	}
	
	public void testCreateImage(String mml, String id, String key, String value) throws Exception
	{
		init();
		String url = wc.postString("createimage" + scriptExtension, mathmlKey, mml, key, value);
		System.out.println(url);
		byte bs[] = wc.getBytes("http://" + serverPort + url);
		testIsImage(bs);
		testImage(bs, id);		
	}	
	
	public void testImage(byte bs[], String id) throws IOException
	{
		// In create mode the fetched bytes become the new reference. Otherwise they are saved
		// under tmpPath, and only their length is compared with the reference of the same id.
		if (createImages)
		{
			File f = new File(referencePath, id + ".png");
			f.getParentFile().mkdirs();
			saveToFile(f, bs);
		}
		else
		{
			File out = new File(tmpPath, id + ".png");
			out.getParentFile().mkdirs();
			saveToFile(out, bs);
			File inp = new File(referencePath, id + ".png");
			
			byte bs2[] = loadFromFile(inp);
			// Check same length.
			if (bs.length != bs2.length) throwError("Different lengths", out, inp);
		}
	}
	
	public void testFolderExist(String folder)
	{
		System.out.println("Testing folder exist: " + folder);
		File f = new File(folder);
		if (f.exists() && f.isDirectory()) return;
		throw new Error("Folder " + folder + " doest not exist or is not a folder.");
	}
	
	/**
	 * Deletes the PNG named after the given digest in the cache folder, and fails if it cannot,
	 * for example when the file is absent.
	 */
	public void removeCache(String md5)
	{
		File f = new File(cachePath, md5 + ".png");
		System.out.println("Removing cache file: " + f.getAbsolutePath());
		if (!f.delete())
		{
			throw new Error("Cannot remove " + f.getAbsolutePath());
		}
	}
	
	private void throwError(String name, File f1, File f2)
	{
		throw new Error(name + ":" + f1.getAbsolutePath() + "," + f2.getAbsolutePath());
	}
	
	private void saveToFile(File f, byte bs[]) throws IOException
	{	
		FileOutputStream fos = new FileOutputStream(f);
		fos.write(bs);
		fos.close();
	}
	
	private byte[] loadFromFile(File f) throws IOException
	{
		FileInputStream fis = new FileInputStream(f);
		int n = fis.available();
		byte bs[] = new byte[n];
		fis.read(bs);
		fis.close();
		return bs;
	}
	
	protected void copyToFormula(String folder, String name) throws IOException
	{
		byte b[] = loadFromFile(new File(folder, name));
		saveToFile(new File(formulaPath, name), b);
	}
	
	protected void clearFolders()
	{
		System.out.println("Clearing cache and formula folders...");
		clearFolder(cachePath);
		clearFolder(formulaPath);
	}

	protected int countFolders()
	{
		return countFolder(cachePath) + countFolder(formulaPath);
	}	
	
	protected void clearFolder(String folder)
	{
		File f = new File(folder);
		File fs[] = f.listFiles();
		for (int i = 0; i < fs.length; ++i)
		{
			File c = fs[i];
			if (isLikeFile(c))
			{
				c.delete();
			}
		}
	}
	
	/**
	 * Only png, ini and dat files count as stored data, so other files in these folders are
	 * neither deleted nor counted.
	 */
	protected boolean isLikeFile(File c)
	{
		if (c.getName().endsWith(".png")) return true;
		if (c.getName().endsWith(".ini")) return true;
		if (c.getName().endsWith(".dat")) return true;
		return false;
	}
	
	protected int countFolder(String folder)
	{
		int count = 0; 
		File f = new File(folder);
		File fs[] = f.listFiles();
		for (int i = 0; i < fs.length; ++i)
		{
			File c = fs[i];
			if (isLikeFile(c)) count++;
		}
		return count;
	}

	public void testIsImage(byte[] bs) {
		// The first byte of the PNG signature is 0x89. On a mismatch the body is printed as UTF-8
		// text, so a text reply can be read.
		if (bs[0] != (byte) 0x89) // PNG.
		{
			try {
				System.out.println(new String(bs, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				throw new Error(e);
			}
			throw new Error("Expeced a png file");
		}
	}	
}
