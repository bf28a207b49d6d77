/*
 * Checks what BaseCode.main prints, and that com.braberex.system.Base64 encodes and decodes short
 * inputs exactly as the JDK's Base64 does.
 */
package com.braberex.std;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.braberex.system.Base64;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

public class BaseCodeTest
{
	@Test
	public void mainPrintsDecodeAndReencode() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Output is captured in UTF-8, and the finally block puts the old stream back even if main
		// throws.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try
		{
			BaseCode.main(new String[0]);
		}
		finally
		{
			System.setOut(old);
		}
		// The first expected line is the JDK decoding read as ISO-8859-1, and the second is the
		// encoded text. The split accepts both \n and \r\n endings.
		String decoded = new String(java.util.Base64.getDecoder().decode("MTIzNDU2Nzg5MDEyMzQ1"), "ISO-8859-1");
		assertArrayEquals(new String[] { decoded, "MTIzNDU2Nzg5MDEyMzQ1" }, out.toString("UTF-8").split("\r?\n"));
	}

	@Test
	public void roundTripsEveryLengthRemainder()
	{
		// Bytes with the high bit set check the sign masks; lengths 0..7 cover remainders 0, 1 and 2.
		byte[] all = { (byte) 0xfb, (byte) 0xff, 0, (byte) 0x80, 0x7f, (byte) 0xbe, 'a', (byte) 0xef };
		Base64 b64 = new Base64();
		for (int n = 0; n < all.length; n++)
		{
			byte[] data = java.util.Arrays.copyOf(all, n);
			String encoded = b64.encodeBytes(Bytes.ofData(data)).toString();
			// The encoding must match the JDK's standard alphabet and '=' padding, and decoding
			// must give back the same bytes.
			assertEquals(java.util.Base64.getEncoder().encodeToString(data), encoded);
			assertArrayEquals(data, b64.decodeBytes(Bytes.ofString(encoded)).getData());
		}
	}
}
