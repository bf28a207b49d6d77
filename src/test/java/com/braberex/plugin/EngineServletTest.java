/*
 * Integration tests that run EngineServlet under /braberex_engine/app/ in an embedded Jetty server
 * on a free port, with the local ImageService listening where braberex.ini's image service URL
 * points, and drive it over HTTP through WebClient. The configuration, servers and client are
 * static: they are built once before all tests and stopped after them. Before each test the
 * formula and cache folders are emptied, so each test can assert the exact files its requests
 * leave behind. The tests cover the CAS page, creating and showing an image, createimage
 * parameters and storage modes, and a formula file copied in by hand.
 */
package com.braberex.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braberex.plugin.tester.WebClient;
import com.braberex.system.Storage;
import com.braberex.util.sys.IniFile;
import com.sun.net.httpserver.HttpServer;

import imageservice.ImageService;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The web app in an embedded container, with the shipped configuration and the image service
 * stand-in where that configuration points.
 */
public class EngineServletTest
{
	static final String FORMULA = "<math><mfrac><mn>1</mn><mn>2</mn></mfrac></math>";
	static Properties config;
	static HttpServer service;
	static Server server;
	static WebClient client;

	@BeforeAll
	static void start() throws Exception
	{
		// The folder paths and the service URL that the assertions rely on are read from the same
		// classpath resource.
		config = IniFile.newIniFileFromString(Storage.loadResource("braberex.ini")).getProperties();
		// The port is taken from the configured URL so that the servlet's requests to that URL
		// reach this service.
		service = ImageService.start(new URL(config.getProperty("braberex.imageservice.url")).getPort());
		// Port 0 lets Jetty choose a free port, which can only be read from the connector after
		// server.start(), so the client is built last.
		server = new Server(0);
		ServletContextHandler context = new ServletContextHandler(server, "/braberex_engine");
		context.addServlet(EngineServlet.class, "/app/*");
		server.start();
		client = new WebClient("http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/braberex_engine/app/");
	}

	@AfterAll
	static void stop() throws Exception
	{
		server.stop();
		service.stop(0);
	}

	@BeforeEach
	void clearFolders()
	{
		for (String folder : new String[] { "braberex.formulafolder", "braberex.cachefolder" })
		{
			File[] files = new File(config.getProperty(folder)).listFiles();
			// listFiles returns null for a folder that does not exist yet, which the loop guard
			// covers; only files directly in the folder are deleted.
			for (int i = 0; files != null && i < files.length; i++) files[i].delete();
		}
	}

	static String[] files(String folder)
	{
		String[] names = new File(config.getProperty(folder)).list();
		// Sorting makes the comparisons independent of directory order; list() returns null for a
		// missing folder, and sort would then throw.
		Arrays.sort(names);
		return names;
	}

	static boolean isPng(byte[] bs)
	{
		// Checks only the first two bytes of the PNG signature, 0x89 and 'P', and that more than
		// eight bytes came back.
		return bs.length > 8 && bs[0] == (byte) 0x89 && bs[1] == 'P';
	}

	@Test
	void casPageShowsFormOrApplet() throws Exception
	{
		String form = new String(client.getBytes("cas"), "utf-8");
		// With no mode the page is a form whose width and height default to 640 and 480 and whose
		// language options come in the order en, es, ca.
		assertTrue(form.contains("name=\"width\" type=\"text\" value=\"640\"") && form.contains("name=\"height\" type=\"text\" value=\"480\""), form);
		assertTrue(form.contains("<option value=\"en\">en</option><option value=\"es\">es</option><option value=\"ca\">ca</option>"), form);
		String applet = new String(client.getBytes("cas?mode=applet&lang=es"), "utf-8");
		assertTrue(applet.contains("codebase=\"/braberex_engine/cas/es/\" archive=\"cas_es.jar\" code=\"CAS_es.class\""), applet);
		String fallback = new String(client.getBytes("cas?mode=applet&lang=xx"), "utf-8");
		// An unknown language such as xx falls back to the en archive.
		assertTrue(fallback.contains("archive=\"cas_en.jar\""), fallback);
	}

	@Test
	void createImageThenShowImage() throws Exception
	{
		String url = client.postString("createimage", "mml", FORMULA);
		// createimage answers with a showimage URL whose formula parameter is 32 lowercase hex
		// digits, taken here as the digest.
		assertTrue(url.matches("/braberex_engine/app/showimage\\?formula=[0-9a-f]{32}"), url);
		String digest = url.substring(url.indexOf('=') + 1);
		byte[] png = client.getBytes(url);
		assertTrue(isPng(png));
		// Creating writes the formula's .ini, and showing writes the rendered .png, both named by
		// the digest.
		assertEquals(Arrays.asList(digest + ".ini"), Arrays.asList(files("braberex.formulafolder")));
		assertEquals(Arrays.asList(digest + ".png"), Arrays.asList(files("braberex.cachefolder")));

		// A different fontSize yields a larger PNG that is cached as a second file, so render
		// parameters affect the cached name.
		byte[] large = client.getBytes(url + "&fontSize=24px");
		assertTrue(isPng(large) && large.length > png.length);
		assertEquals(2, files("braberex.cachefolder").length);
		// An unknown digest surfaces from the client as FileNotFoundException.
		assertThrows(FileNotFoundException.class, () -> client.getBytes("showimage?formula=0123"));
	}

	@Test
	void createImageTakesEscapedMathMLReturnDigestAndStorage() throws Exception
	{
		String url = client.postString("createimage", "mml", FORMULA);
		String digest = url.substring(url.indexOf('=') + 1);
		// MathML sent with escaped angle brackets yields the same URL, so it is unescaped before
		// the digest is computed.
		assertEquals(url, client.postString("createimage", "mml", FORMULA.replace("<", "&lt;").replace(">", "&gt;")));
		// returnDigest=true prefixes the answer with the digest and a colon.
		assertEquals(digest + ":" + url, client.postString("createimage", "mml", FORMULA, "returnDigest", "true"));
		// "m" picks the storage, is no formula parameter, and the answered URL carries it
		assertEquals(url + "&m=files", client.postString("createimage", "mml", FORMULA, "m", "files"));
		// In compressed mode the URL carries no digest but still renders a PNG.
		String compressed = client.postString("createimage", "mml", FORMULA, "m", "compressed");
		assertTrue(compressed.endsWith("&m=compressed") && !compressed.contains(digest), compressed);
		assertTrue(isPng(client.getBytes(compressed)));
		assertTrue(isPng(client.getBytes(url + "&m=files")));
		// After all these requests the folders still hold only the first formula's two files.
		assertEquals(Arrays.asList(digest + ".ini"), Arrays.asList(files("braberex.formulafolder")));
		assertEquals(Arrays.asList(digest + ".png"), Arrays.asList(files("braberex.cachefolder")));
	}

	@Test
	void showImageOfCopiedFormulaFile() throws Exception
	{
		// The file is copied from tests/ under the working directory; Files.copy fails if the
		// target exists, which the per-test cleanup prevents.
		Files.copy(new File("tests/oldformula.ini").toPath(), new File(config.getProperty("braberex.formulafolder"), "oldformula.ini").toPath());
		assertTrue(isPng(client.getBytes("showimage?formula=oldformula")));
		assertEquals(Arrays.asList("oldformula.png"), Arrays.asList(files("braberex.cachefolder")));
	}
}
