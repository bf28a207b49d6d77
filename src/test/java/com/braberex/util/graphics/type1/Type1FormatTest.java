package com.braberex.util.graphics.type1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.braberex.std.Bytes;

import org.junit.jupiter.api.Test;

public class Type1FormatTest {
	@Test
	public void readsNameAndVersionFromHeader() {
		Type1Format t = new Type1Format();
		t.load(Bytes.ofString("%!PS-AdobeFont-1.0: TestSerif 001.002\n/FontInfo 8 dict dup begin\n"
				+ "/version (001.002) readonly def\n/FullName (Test Serif Bold) readonly def\nend\n"
				+ "currentfile eexec\n\u00d9\u00d6/FullName (Encrypted) \u0001"));
		assertEquals("Test Serif Bold", t.getName());
		assertEquals("001.002", t.getVersion());

		t.load(Bytes.ofString("%!FontType1\n/FullName (Only Name) def\ncurrentfile eexec\n/version (9)"));
		assertEquals("Only Name", t.getName());
		assertNull(t.getVersion());
	}
}
