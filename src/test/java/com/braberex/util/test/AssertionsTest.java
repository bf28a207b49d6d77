/*
 * Exercises the XML and image comparisons of Assertions on a temp folder. Each call adds one to n,
 * and each failure adds one to errors and appends an HTML message to v that links files written
 * under the output folder. When the create system property is set, a missing expected image is
 * written from the actual one instead of failing. The helpers build a configured Assertions, pull
 * linked paths out of a message, and write small white PNGs with one black pixel.
 */
package com.braberex.util.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braberex.util.graphics.ImageInterface;
import com.braberex.util.graphics.ImageTools;
import com.braberex.util.graphics.JavaImageBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class AssertionsTest
{
	/**
	 * This system property switches assertions into create mode; JavaSWFAssertionTest uses it too,
	 * so it has package access.
	 */
	static final String CREATE="com.braberex.util.test.assertions.images.create";

	private static Assertions assertions(Path dir)
	{
		// With id "t" and output "out", messages begin "For id=t." and link files under out/t/,
		// relative to the base folder.
		Assertions ass=new Assertions();
		ass.setBaseDir(dir.toString());
		ass.setOutputDir("out");
		ass.setId("t");
		return ass;
	}

	/**
	 * The files a message links, relative to the base folder.
	 */
	private static List<String> links(String message)
	{
		List<String> files=new ArrayList<String>();
		// Finds single-quoted href and src values in the order they appear, which matches the
		// order the message lists its files in.
		Matcher m=Pattern.compile("(?:href|src)='([^']*)'").matcher(message);
		while (m.find()) files.add(m.group(1));
		return files;
	}

	private static String image(Path dir,String name,int w,int h,int x,int y)
	{
		// White image with one black pixel at (x,y), so two such images of the same size differ
		// only where their marks differ.
		ImageInterface img=new JavaImageBuilder().newImage(w,h);
		img.clearWithColor(0xffffffff);
		img.setRGB(x,y,0xff000000);
		String file=dir.resolve(name).toString();
		new ImageTools(new JavaImageBuilder()).saveToFile(img,file);
		return file;
	}

	@Test
	public void unequalXmlSavesComparisonAndFiles(@TempDir Path dir) throws Exception
	{
		Assertions ass=assertions(dir);
		// Whitespace-only text between elements is ignored, so this passes and adds to n but not
		// to errors.
		ass.testAssertXML("<a x=\"1\"><b/> </a>","<a x=\"1\"><b/></a>","left","right","same");
		assertEquals(0,ass.errors);

		String xml1="<a x=\"1\"><b/></a>";
		String xml2="<a x=\"2\"><c/></a>";
		ass.testAssertXML(xml1,xml2,"expected","actual","xml differs");
		assertEquals(2,ass.n);
		assertEquals(1,ass.errors);
		String message=ass.v.$(0);
		assertTrue(message.startsWith("For id=t. xml differs <a href='out/t/"),message);
		List<String> files=links(message);
		assertEquals(3,files.size());
		// The first link is the HTML comparison page, followed by copies of the left and right
		// XML.
		String page=Files.readString(dir.resolve(files.get(0)));
		assertTrue(files.get(0).endsWith(".html")&&page.contains("expected")&&page.contains("<font color='red'> x=\"2\"</font>"),page);
		assertEquals(xml1,Files.readString(dir.resolve(files.get(1))));
		assertEquals(xml2,Files.readString(dir.resolve(files.get(2))));
	}

	@Test
	public void imagesAreComparedReportedAndCreated(@TempDir Path dir) throws Exception
	{
		JavaImageBuilder builder=new JavaImageBuilder();
		ImageTools tools=new ImageTools(builder);
		String a=image(dir,"a.png",4,3,0,0);
		String b=image(dir,"b.png",4,3,2,1);
		String wide=image(dir,"wide.png",5,3,0,0);
		String missing=dir.resolve("missing.png").toString();
		Assertions ass=assertions(dir);

		// Two different files with the same pixels count as equal.
		ass.testAssertImages(builder,a,image(dir,"a2.png",4,3,0,0),"same");
		assertEquals(0,ass.errors);

		// Differing pixels: the message shows the difference image, then both files.
		ass.testAssertImages(builder,a,b,"images differ");
		String message=ass.v.$(0);
		assertTrue(message.startsWith("For id=t. images differ<img "),message);
		List<String> files=links(message);
		assertEquals(3,files.size());
		ImageInterface diff=tools.loadFromFile(dir.resolve(files.get(0)).toString());
		// a is black at (0,0) and b at (2,1). Both differing pixels get the same colour in the
		// difference image, and (1,1), which is white in both, gets a different one.
		assertEquals(diff.getRGB(0,0),diff.getRGB(2,1));
		assertNotEquals(diff.getRGB(0,0),diff.getRGB(1,1));
		// The third link is a copy of the second image.
		assertTrue(tools.compare(tools.loadFromFile(b),tools.loadFromFile(dir.resolve(files.get(2)).toString())));

		ass.testAssertImages(builder,a,wide,"sizes");
		// A 4x3 image against a 5x3 one is reported as a size mismatch rather than pixel by pixel.
		assertTrue(ass.v.$(1).contains("sizes different sizes "),ass.v.$(1));

		// A missing file is named, and the other one is shown.
		ass.testAssertImages(builder,a,missing,"x");
		ass.testAssertImages(builder,missing,b,"x");
		assertTrue(ass.v.$(2).startsWith("Missing file "+missing+" <img "),ass.v.$(2));
		assertTrue(ass.v.$(3).startsWith("Missing file "+missing+" <img "),ass.v.$(3));
		assertEquals(4,ass.errors);

		// The property is cleared in finally so that a failure here cannot leave create mode on
		// for later tests.
		System.setProperty(CREATE,"true");
		try
		{
			ass.testAssertImages(builder,missing,b,"create");
		}
		finally
		{
			System.clearProperty(CREATE);
		}
		// In create mode the missing file is written from b without an error, but the call still
		// counts: 6 calls, 4 errors.
		assertEquals(4,ass.errors);
		assertEquals(6,ass.n);
		assertTrue(tools.compare(tools.loadFromFile(b),tools.loadFromFile(missing)));
	}
}
