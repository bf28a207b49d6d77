/*
 * Runs an end-to-end check of a formula image server from the command line. main fills the test
 * settings from defaults or from exactly six arguments, then run does the local file checks before
 * the online requests. The local pass also makes the first image creation, which records the
 * show-image address that later show tests reuse.
 */
package com.braberex.plugin.tester;

import java.io.IOException;

public class MainTest extends TestBase {
	// Offline
	public static String SERVER_PORT = "localhost:8988";
	public static String PATH = "/pluginwiris_engine/app/";
	public static String SCRIPT_EXTENSION = "";
	
	public static String REFERENCE_PATH = "tests/img";
	public static String TMP_PATH = "tmp";
	
	// For windows
	public static String CACHE_PATH = "C:/soft/Tomcat_5.5/braberex/cache";
	public static String FORMULA_PATH = "C:/soft/Tomcat_5.5/braberex/formulas";	
	
	public static String formula1 = "<math><mfrac><mn>1</mn><mn>2</mn></mfrac></math>";
	public static String formula2 = "&lt;math&gt;&lt;mfrac&gt;&lt;mn&gt;1&lt;/mn&gt;&lt;mn&gt;2&lt;/mn&gt;&lt;/mfrac&gt;&lt;/math&gt;";
	public static String formula3 = "<math><mfrac><mn>1</mn>\r\n<mo>=</mo></mfrac></math>";
	
	public MainTest() throws IOException 
	{
	}
	
	public static void main(String args[])
	{
		MainTest mt;
		try 
		{
			mt = new MainTest();
			mt.tmpPath = TMP_PATH;
			mt.referencePath = REFERENCE_PATH;
			
			// With six arguments the order is server:port, path, script extension, formula path,
			// cache path and create-images flag. The flag is true only for the text true in any
			// letter case; any other value makes the run compare against references.
			if (args.length == 0)
			{
				System.out.println("Using default values.");
				mt.serverPort = SERVER_PORT;
				mt.path = PATH;
				mt.scriptExtension = SCRIPT_EXTENSION;
				mt.cachePath = CACHE_PATH;
				mt.formulaPath = FORMULA_PATH;
				mt.createImages = true;				
			}
			else if (args.length == 6)
			{
				mt.serverPort = args[0].trim();
				mt.path = args[1].trim();
				mt.scriptExtension = args[2].trim();
				mt.formulaPath = args[3].trim();
				mt.cachePath = args[4].trim();	
				mt.createImages = Boolean.parseBoolean(args[5]);
			}
			else
			{
				System.out.println(args.length);
				throw new Error("Usage: <server:port> <path> <sctipt-extension> <formula-path> <cache-path> <create-images-bool>");
			}
			if (mt.createImages)
			{
				System.out.println("Creating images!");
			}
			mt.run();
		} catch (Exception e) {
			throw new Error(e);
		}
	}

	public void run() throws Exception
	{
		testLocal();
		testOnline();	
	}
	
	public void testOnline() throws Exception
	{
		testCreateImage(formula1, "t1");
		// formula2 is the entity-escaped text of formula1 and is checked against the same t1
		// reference, so both forms must render alike.
		testCreateImage(formula2, "t1");
		testCreateImage(formula1, "t2", "color", "#ff0000");
		testCreateImage(formula1, "t3", "fontSize", "24px");
		testCreateImage(formula3, "t4");
		testShowImage("45f6e45fb726080c42be9ae7e78f52d1", "t1");
		testShowImage("45f6e45fb726080c42be9ae7e78f52d1", "t3", "fontSize", "24px");
		testShowImage("45f6e45fb726080c42be9ae7e78f52d1", "t5", "dpi", "600");
	}
	
	public void testLocal() throws Exception
	{
		clearFolders();
		
		testFolderExist(cachePath);
		testFolderExist(formulaPath);
		
		testCreateImage(formula1, "t1");
		
		System.out.println("Checking formula and cache folders.");
		// After clearing, one image creation must leave exactly two counted files across the cache
		// and formula folders together.
		if (countFolders() != 2)
		{
			throw new Error("Expected two files in total inside formula and cache folders");
		}
		
		// Remove cache
		removeCache("45f6e45fb726080c42be9ae7e78f52d1");

		// With the cached image removed, this request can only succeed if the server rebuilds the
		// image from what it kept in the formula folder.
		testShowImage("45f6e45fb726080c42be9ae7e78f52d1", "t1");
		
		copyToFormula("tests", "oldformula.ini");
		
		// Test old formula
		testShowImage("oldformula", "t6");
	}
}
