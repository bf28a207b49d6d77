/*
 * Checks that BytesOutput writes big-endian values that BytesInput reads back, and that FileOutput
 * writes to a file and later appends to it.
 */
package com.braberex.std;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class BytesTest
{
	@Test
	public void writesBigEndianAndReadsBack()
	{
		BytesOutput out = new BytesOutput();
		out.writeInt32(Int32.ofInt(0x01020304));
		// Only the low 8 bits are written, so 0x1ff becomes 0xff.
		out.writeByte(0x1ff);
		// Offset 1 and length 2 take 'h' and é, which Bytes.ofString holds as the single byte
		// 0xe9.
		out.writeBytes(Bytes.ofString("xh\u00e9"), 1, 2);
		// -2 as 32 bits is ff ff ff fe.
		out.writeInt32(Int32.ofInt(-2));
		Bytes b = out.getBytes();
		assertArrayEquals(new byte[] { 1, 2, 3, 4, (byte) 0xff, 'h', (byte) 0xe9, -1, -1, -1, -2 }, b.getData());

		BytesInput in = new BytesInput(b);
		assertEquals(0x01020304, in.readInt32());
		// The 0xff byte reads back signed, as -1.
		assertEquals(-1, in.readByte());
		Bytes text = Bytes.alloc(2);
		in.readBytes(text, 0, 2);
		assertEquals("h\u00e9", text.toString());
		// The bytes of -2 read as two signed 16-bit values: ff ff gives -1 and ff fe gives -2.
		assertEquals(-1, in.readInt16());
		assertEquals(-2, in.readInt16());
		// Reading past the end throws an Error.
		assertThrows(Error.class, in::readByte);
	}

	@Test
	public void fileOutputWritesAndAppends(@TempDir Path dir) throws Exception
	{
		String path = dir.resolve("out.bin").toString();
		FileOutput f = new FileOutput(path, false);
		f.writeString("a\u00f1");
		// Offset 1 and length 2 write 8 and 7, skipping the 9.
		f.writeFullBytes(Bytes.ofData(new byte[] { 9, 8, 7 }), 1, 2);
		f.flush();
		f.close();
		// Opening with true appends 'z' instead of truncating, and the check expects the string in
		// UTF-8.
		f = new FileOutput(path, true);
		f.writeString("z");
		f.close();

		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.write("a\u00f1".getBytes(StandardCharsets.UTF_8));
		expected.write(new byte[] { 8, 7, 'z' });
		assertArrayEquals(expected.toByteArray(), Files.readAllBytes(dir.resolve("out.bin")));
	}
}
