/*
 * Tests of TextServiceImpl built on a PluginBuilderImpl whose formula and cache folders lie in a
 * per-test temporary directory and whose image service is a local ImageService on a free port.
 * They cover MathML and LaTeX conversion, cached accessible text, reading formulas back by digest
 * or by LaTeX, and the HTML filter that replaces math with img tags, including the dpi setting and
 * the safeXml save mode. One service is shared by the class; one test starts its own so that it
 * can stop it midway.
 */
package com.braberex.plugin.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braberex.plugin.api.ConfigurationKeys;
import com.braberex.plugin.storage.StorageAndCache;
import com.sun.net.httpserver.HttpServer;

import imageservice.ImageService;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TextServiceImplTest
{
	static final String FRAC = "<math><mfrac><mn>1</mn><mn>2</mn></mfrac></math>";
	static HttpServer service;

	@TempDir
	File dir;

	@BeforeAll
	static void startService() throws Exception
	{
		service = ImageService.start(0);
	}

	@AfterAll
	static void stopService()
	{
		service.stop(0);
	}

	/**
	 * keyValues must come in key, value pairs; they are applied after the four defaults, so they
	 * can override them, as the dpi test does with the cache folder.
	 */
	PluginBuilderImpl plugin(HttpServer service, String... keyValues)
	{
		Properties config = new Properties();
		config.setProperty(ConfigurationKeys.FORMULA_FOLDER, new File(dir, "formulas").getPath());
		config.setProperty(ConfigurationKeys.CACHE_FOLDER, new File(dir, "cache").getPath());
		config.setProperty(ConfigurationKeys.IMAGE_SERVICE_URL, "http://localhost:" + service.getAddress().getPort() + "/");
		config.setProperty(ConfigurationKeys.SHOWIMAGE_PATH, "/engine/app/showimage");
		for (int i = 0; i < keyValues.length; i += 2)
		{
			config.setProperty(keyValues[i], keyValues[i + 1]);
		}
		return new PluginBuilderImpl(config, null);
	}

	@Test
	void convertsBetweenMathMLAndLatex()
	{
		TextServiceImpl ts = new TextServiceImpl(plugin(service));
		assertEquals("\\frac{1}{2}", ts.mathml2latex(FRAC));
		// latex2mathml wraps each fraction argument in an mrow.
		assertTrue(ts.latex2mathml("\\frac{1}{2}").contains("<mfrac><mrow><mn>1</mn></mrow><mrow><mn>2</mn></mrow></mfrac>"));
	}

	@Test
	void accessibleTextIsCachedPerLanguage() throws Exception
	{
		// A private service, so that stopping it does not affect the other tests.
		HttpServer own = ImageService.start(0);
		TextServiceImpl ts = new TextServiceImpl(plugin(own));
		assertEquals("1 over 2", ts.mathml2accessible(FRAC, "en", new Properties()));
		own.stop(0);
		// The service is stopped, so this answer can only come from the cache, which holds exactly
		// one file afterwards.
		assertEquals("1 over 2", ts.mathml2accessible(FRAC, "en", new Properties()));
		assertEquals(1, new File(dir, "cache").list().length);
		// Spanish was never cached and the service is down, so the call throws.
		assertThrows(Error.class, () -> ts.mathml2accessible(FRAC, "es", new Properties()));
	}

	@Test
	void getMathMLReadsEachFormOfFormula()
	{
		PluginBuilderImpl plugin = plugin(service);
		TextServiceImpl ts = new TextServiceImpl(plugin);
		StorageAndCache store = plugin.getStorageAndCache();
		String multiline = "<math><mn>1</mn>\r\n<mo>=</mo></math>";
		// computeDigest stores the formula as well, since getMathML finds it, and the CRLF line
		// break survives.
		assertEquals(multiline, ts.getMathML(plugin.newRender().computeDigest(multiline, null), null));
		// A stored text of MathML followed by a params line reads back as the MathML alone.
		assertEquals(FRAC, ts.getMathML(store.codeDigest(FRAC + "\n<params/>"), null));
		assertEquals("Error: formula not found.", ts.getMathML("0123", null));
		// Stored text holding only a property line yields the "mathml not found" message.
		assertEquals("Error: mathml not found.", ts.getMathML(store.codeDigest("fontSize=12px\n"), null));
		assertTrue(ts.getMathML(null, "x^2").contains("<msup><mi>x</mi><mn>2</mn></msup>"));
		assertEquals("Error: no digest or latex has been sent.", ts.getMathML(null, null));
	}

	@Test
	void filterReplacesMathByImages() throws Exception
	{
		PluginBuilderImpl plugin = plugin(service);
		String html = "<p>Half: " + FRAC + " and <math><mi>x</mi></math>.</p> <math><mi>y</mi>";
		String out = new TextServiceImpl(plugin).filter(html, null);
		// Groups capture src, alt, width, height and the vertical-align offset of the first image.
		Matcher img = Pattern.compile("<img src=\"([^\"]*)\" class=\"Wirisformula\" alt=\"([^\"]*)\" width=\"(\\d+)\" height=\"(\\d+)\" style=\"vertical-align:(-?\\d+)px\"/>").matcher(out);
		assertTrue(img.find(), out);
		// no properties render as empty ones, with the filter's render settings
		assertEquals(out, new TextServiceImpl(plugin).filter(html, new Properties()));
		// The filter renders with these three settings, so the same ones are needed to recompute
		// its digest and find its cached PNG.
		Properties settings = new Properties();
		settings.setProperty("centerbaseline", "false");
		settings.setProperty("accessible", "true");
		settings.setProperty("metrics", "true");
		String digest = plugin.newRender().computeDigest(FRAC, settings);
		assertEquals("/engine/app/showimage?formula=" + digest, img.group(1));
		assertEquals("1 over 2", img.group(2));
		byte[] png = plugin.getStorageAndCache().retreiveData(digest, "png");
		ByteBuffer b = ByteBuffer.wrap(png);
		// In a PNG, width and height are big-endian ints at byte offsets 16 and 20, inside the
		// IHDR chunk.
		assertEquals(b.getInt(16), Integer.parseInt(img.group(3)));
		int height = b.getInt(20);
		assertEquals(height, Integer.parseInt(img.group(4)));
		// The baseline offset is negative and smaller in magnitude than the image height.
		assertTrue(Integer.parseInt(img.group(5)) < 0 && Integer.parseInt(img.group(5)) > -height);
		// img.end() plus five characters takes in " and ", so the text around the first formula is
		// unchanged.
		assertEquals("<p>Half: " + img.group() + " and ", out.substring(0, img.end() + 5));
		assertTrue(img.find());
		// The trailing unclosed <math> is left as it was.
		assertTrue(out.endsWith("\"/>.</p> <math><mi>y</mi>"), out);

		// the configured dpi renders larger and scales the sizes back
		PluginBuilderImpl hiDpi = plugin(service, ConfigurationKeys.BRABEREX_DPI, "192", ConfigurationKeys.CACHE_FOLDER, new File(dir, "cache192").getPath());
		// A separate cache folder keeps the default-dpi PNG from being reused, while the digest
		// stays the one computed above.
		Matcher m = Pattern.compile("width=\"(\\d+)\"").matcher(new TextServiceImpl(hiDpi).filter(FRAC, null));
		assertTrue(m.find());
		int width192 = ByteBuffer.wrap(hiDpi.getStorageAndCache().retreiveData(digest, "png")).getInt(16);
		// At 192 the PNG is rendered larger, and the reported width is the PNG width divided by
		// two.
		assertEquals(width192 / 2, Integer.parseInt(m.group(1)));
		assertTrue(width192 > b.getInt(16) * 3 / 2);
	}

	@Test
	void filterReadsSafeXmlAndWritesMathML()
	{
		String safe = "\u00abmath\u00bb\u00abmi\u00bb\u00a7lt;\u00ab/mi\u00bb\u00ab/math\u00bb <math>";
		Properties prop = new Properties();
		prop.setProperty("savemode", "safeXml");
		// The savemode property switches the filter to read the safe-XML form of the formula.
		String byProperty = new TextServiceImpl(plugin(service)).filter(safe, prop);
		String byConfig = new TextServiceImpl(plugin(service, ConfigurationKeys.SAVE_MODE, "safeXml", ConfigurationKeys.FILTER_OUTPUT_MATHML, "true")).filter(safe, null);
		// The safe formula becomes an image, and the plain trailing <math> is kept as it was.
		assertTrue(byProperty.startsWith("<img src=") && byProperty.endsWith("/> <math>"), byProperty);
		assertTrue(byProperty.contains("alt=\"&lt;\""), byProperty);
		// With FILTER_OUTPUT_MATHML the image carries the safe text in data-mathml; length minus 7
		// removes the trailing " <math>".
		assertTrue(byConfig.contains(" data-mathml=\"" + safe.substring(0, safe.length() - 7) + "\"/>"), byConfig);
		// Without safeXml mode the same input passes through unchanged.
		assertEquals(safe, new TextServiceImpl(plugin(service)).filter(safe, null));
	}
}
