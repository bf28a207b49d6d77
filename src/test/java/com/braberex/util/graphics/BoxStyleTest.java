/*
 * Checks that a BoxStyle carries both flag values and a mask of which flags are set. It covers how
 * join, remove and removeEqual combine two styles, and how setParams and setParam read CSS values.
 * Setting a flag to false still marks it in the mask, and REMOVE_ flags in a second style clear
 * the matching flag from a join.
 */
package com.braberex.util.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braberex.util.css.CSSUtils;

import org.junit.jupiter.api.Test;

public class BoxStyleTest {
	/**
	 * Bold and italic on, red, serif; each call builds a new style, so no test alters another's.
	 */
	private static BoxStyle boldRed() {
		BoxStyle s = new BoxStyle();
		s.setFlag(BoxStyle.BOLD_FLAG, true);
		s.setFlag(BoxStyle.ITALIC_FLAG, true);
		s.setColor(0xff0000);
		s.setFontFamily("serif");
		return s;
	}

	@Test
	public void joinOverridesAndRemoves() {
		BoxStyle second = new BoxStyle();
		second.setColor(0x0000ff);
		second.setFlag(BoxStyle.ITALIC_FLAG, false);
		second.setFlag(BoxStyle.REMOVE_BOLD_FLAG | BoxStyle.REMOVE_FONT_FAMILY_FLAG, true);
		// Values set in the second style win, and its remove flags clear bold and family from the
		// result.
		BoxStyle j = BoxStyle.join(boldRed(), second);
		assertEquals(0x0000ff, j.getColor());
		assertFalse(j.isFlag(BoxStyle.ITALIC_FLAG) || j.isFlag(BoxStyle.BOLD_FLAG));
		assertTrue(j.isFlagMask(BoxStyle.ITALIC_FLAG));
		assertFalse(j.isFlagMask(BoxStyle.BOLD_FLAG) || j.isFlagMask(BoxStyle.FONT_FAMILY_FLAG));
		// No bit from BIT_REMOVE_FLAG upward survives, so remove requests don't carry into the
		// joined style.
		assertEquals(0, j.getFlagsMask() >> BoxStyle.BIT_REMOVE_FLAG);

		// A join with an empty style changes nothing.
		assertTrue(BoxStyle.join(boldRed(), new BoxStyle()).equalStyle(boldRed()));
	}

	@Test
	public void removeAndRemoveEqual() {
		BoxStyle second = new BoxStyle();
		second.setColor(0xff0000);
		second.setFlag(BoxStyle.BOLD_FLAG, false);
		second.setFlag(BoxStyle.ITALIC_FLAG, true);

		// remove drops whatever the second style sets at all: bold, italic and colour go whatever
		// their values, leaving only the family, and colour then reads 0.
		BoxStyle r = BoxStyle.remove(boldRed(), second);
		assertEquals(BoxStyle.FONT_FAMILY_FLAG, r.getFlagsMask());
		assertEquals(0, r.getColor());
		assertEquals("serif", r.getFontFamily());

		// removeEqual drops only equal values: italic and red match and go, bold differs (true
		// against false) and stays, and so does the family.
		BoxStyle e = BoxStyle.removeEqual(boldRed(), second);
		assertEquals(BoxStyle.BOLD_FLAG | BoxStyle.FONT_FAMILY_FLAG, e.getFlagsMask());
		assertTrue(e.isFlag(BoxStyle.BOLD_FLAG));
		assertFalse(e.isFlag(BoxStyle.ITALIC_FLAG));
	}

	@Test
	public void setParamsFromCss() {
		BoxStyle s = new BoxStyle();
		s.setParams(CSSUtils.cssToHash("font-size:150%;font-style:italic;font-weight:normal;color:#00ff00;text-align:center;font-family:'Times New Roman'"));
		// A percentage size is kept as the proportion 150, without the pixel-size flag.
		assertEquals(150.0, s.getP());
		assertFalse(s.isFlagMask(BoxStyle.PIXELS_SIZE_FLAG));
		assertTrue(s.isFlag(BoxStyle.ITALIC_FLAG));
		// font-weight:normal marks bold in the mask with the value false.
		assertTrue(s.isFlagMask(BoxStyle.BOLD_FLAG) && !s.isFlag(BoxStyle.BOLD_FLAG));
		assertEquals(0x00ff00, s.getColor());
		assertEquals(BoxStyle.CENTER_ALIGN, s.getAlign());
		assertEquals("Times New Roman", s.getFontFamily());

		s.setParam("fontSize", "12px");
		assertEquals(12, s.getFontSize());
		// A pixel size sets the flag to ignore the proportional size.
		assertTrue(s.isFlag(BoxStyle.IGNORE_PROPORTIONAL_SIZE_FLAG));
		s.setParam("font-size", "20px");
		// The hyphenated key is not applied by setParam, so the size stays 12.
		assertEquals(12, s.getFontSize());
	}
}
