/*
 * Checks images from JavaImageBuilder: clearing, reading and setting pixels, the background test,
 * and sub-images inside and past the edges. It also saves a PNG, loads it back and compares it
 * through ImageTools.
 */
package com.braberex.util.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class JavaImageImplTest {
	/**
	 * Opaque ARGB colours with alpha 0xff.
	 */
	static final int BACK = 0xff00ff00;
	static final int RED = 0xffff0000;

	@Test
	public void drawCutSaveAndLoad(@TempDir Path dir) {
		JavaImageBuilder builder = new JavaImageBuilder();
		ImageInterface img = builder.newImage(4, 3);
		img.clearWithColor(BACK);
		assertEquals(BACK, img.getRGB(3, 2));
		// A pixel counts as background when it still has the clear colour.
		assertTrue(img.isBackground(0, 0));
		img.setRGB(1, 1, RED);
		assertEquals(RED, img.getRGB(1, 1));
		assertFalse(img.isBackground(1, 1));

		// The sub-image starts at (1,1), so its (0,0) is the red pixel and its (1,1) is img(2,2).
		ImageInterface inside = img.subImage(1, 1, 2, 2);
		assertEquals(2, inside.getWidth());
		assertEquals(RED, inside.getRGB(0, 0));
		assertEquals(BACK, inside.getRGB(1, 1));
		assertTrue(inside.isBackground(1, 1));

		// Past the edge: the missing pixels get the background colour.
		ImageInterface past = img.subImage(-1, -1, 3, 5);
		assertEquals(5, past.getHeight());
		assertEquals(BACK, past.getRGB(0, 0));
		// With offset -1, past(2,2) is img(1,1); past row 4 is img row 3, beyond the 3-row image,
		// so it is filled with background.
		assertEquals(RED, past.getRGB(2, 2));
		assertEquals(BACK, past.getRGB(1, 4));
		assertTrue(past.isBackground(1, 4));

		ImageTools tools = new ImageTools(builder);
		String file = dir.resolve("img.png").toString();
		tools.saveToFile(img, file);
		ImageInterface loaded = tools.loadFromFile(file);
		// The PNG must keep every pixel, and one changed pixel must break equality.
		assertTrue(tools.compare(img, loaded));
		loaded.setRGB(3, 2, RED);
		assertFalse(tools.compare(img, loaded));
	}
}
