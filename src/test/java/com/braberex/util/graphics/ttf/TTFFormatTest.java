package com.braberex.util.graphics.ttf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.braberex.std.Bytes;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

public class TTFFormatTest {
	/** Writes 16-bit values, or a 32-bit one where an element is a Long. */
	private static byte[] data(Object... values) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (Object v : values) {
			if (v instanceof Long) out.writeInt(((Long) v).intValue());
			else if (v instanceof byte[]) out.write((byte[]) v);
			else out.writeShort((Integer) v);
		}
		return bytes.toByteArray();
	}

	private static byte[] font(byte[] name, byte[] cmap) throws IOException {
		// Offset table, table directory (tag, checksum, offset, length), tables.
		return data(0x10000L, 2, 32, 1, 0,
				"cmap".getBytes(StandardCharsets.US_ASCII), 0L, 44L, (long) cmap.length,
				"name".getBytes(StandardCharsets.US_ASCII), 0L, 44L + cmap.length, (long) name.length,
				cmap, name);
	}

	@Test
	public void readsNamesAndCharacters() throws IOException {
		byte[] full = "Test Sans".getBytes(StandardCharsets.UTF_16BE);
		byte[] version = "Version 1.5".getBytes(StandardCharsets.ISO_8859_1);
		byte[] licence = "Free \u00e0 use".getBytes(StandardCharsets.UTF_16BE);
		// Windows names are UTF-16, the Macintosh one (platform 1) has one byte per char.
		byte[] name = data(0, 3, 6 + 3 * 12,
				3, 1, 0x409, 4, full.length, 0,
				1, 0, 0, 5, version.length, full.length,
				3, 1, 0x409, 13, licence.length, full.length + version.length,
				full, version, licence);
		// cmap with one Windows Unicode format 4 subtable: segments '0'..'9', 'A'..'Z' and the final 0xFFFF.
		byte[] cmap = data(0, 1, 3, 1, 12L,
				4, 40, 0, 6, 4, 1, 2,
				0x39, 0x5a, 0xffff, 0, 0x30, 0x41, 0xffff, 0, 0, 1, 0, 0, 0);
		TTFFormat ttf = new TTFFormat();
		ttf.load(Bytes.ofData(font(name, cmap)));
		assertEquals("Test Sans", ttf.getName());
		assertEquals("Version 1.5", ttf.getVersion());
		assertEquals("Free \u00e0 use", ttf.getLicense());
		assertEquals("4 ", ttf.getCmapFormat());
		// endCode is inclusive, and the closing 0xFFFF segment maps no character: 10 + 26.
		assertEquals(36, ttf.getNChars());
		assertEquals(36, ttf.getChars().length);
		assertEquals('Z', ttf.getChars()[35]);
		assertEquals('0', ttf.getChars()[0]);

		byte[] bad = font(name, cmap);
		bad[12 + 8] = 1;
		assertThrows(Error.class, () -> new TTFFormat().load(Bytes.ofData(bad)));
	}
}
