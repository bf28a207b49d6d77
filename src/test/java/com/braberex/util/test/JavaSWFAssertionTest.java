/*
 * Checks that the SWF assertion compares files byte for byte and records results in the Assertions
 * it wraps. A failure adds a message that embeds copies of the files in an object element, a
 * missing file is named in the message, and in create mode the first file is written from the
 * second one. The counters n and errors behave as for the other assertions.
 */
package com.braberex.util.test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class JavaSWFAssertionTest
{
	@Test
	public void comparesFilesByteForByte(@TempDir Path dir) throws Exception
	{
		Path a=Files.write(dir.resolve("a.swf"),new byte[] {1,2,3});
		Path same=Files.write(dir.resolve("same.swf"),new byte[] {1,2,3});
		Path longer=Files.write(dir.resolve("longer.swf"),new byte[] {1,2,3,4});
		String missing=dir.resolve("missing.swf").toString();
		Assertions ass=new Assertions();
		ass.setBaseDir(dir.toString());
		ass.setOutputDir("out");
		ass.setId("s");
		JavaSWFAssertion swf=new JavaSWFAssertion(ass);

		swf.testAssert(a.toString(),same.toString(),"same");
		assertEquals(0,ass.errors);

		// The copies of both files are embedded in the message.
		swf.testAssert(a.toString(),longer.toString(),"swf differs");
		String message=ass.v.$(0);
		assertTrue(message.startsWith("For id=s. swf differs <object "),message);
		// Takes the path inside the last src="..." attribute; +5 skips `src="` itself. That path,
		// relative to the base folder, is the copy of the second file.
		String copy=message.substring(message.lastIndexOf("src=\"")+5,message.indexOf('"',message.lastIndexOf("src=\"")+5));
		assertArrayEquals(Files.readAllBytes(longer),Files.readAllBytes(dir.resolve(copy)));

		swf.testAssert(a.toString(),missing,"x");
		swf.testAssert(missing,a.toString(),"x");
		// Whichever side is missing, the message names it before the embedded object.
		assertTrue(ass.v.$(1).startsWith("Missing file "+missing+"<object "),ass.v.$(1));
		assertTrue(ass.v.$(2).startsWith("Missing file "+missing+"<object "),ass.v.$(2));
		assertEquals(3,ass.errors);
		assertEquals(4,ass.n);

		// Create mode writes the first file from the second, making its folder.
		Path created=dir.resolve("new/dir/c.swf");
		// Reuses the create property from AssertionsTest and clears it in finally, so no other
		// test runs in create mode.
		System.setProperty(AssertionsTest.CREATE,"true");
		try
		{
			swf.testAssert(created.toString(),a.toString(),"create");
		}
		finally
		{
			System.clearProperty(AssertionsTest.CREATE);
		}
		// The created file matches a byte for byte, its folders new/dir were made, and no error
		// was added.
		assertArrayEquals(Files.readAllBytes(a),Files.readAllBytes(created));
		assertEquals(3,ass.errors);
	}
}
