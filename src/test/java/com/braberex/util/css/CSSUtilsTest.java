/*
 * Checks CSSUtils conversions between colours and ints, pixel and percentage strings and numbers,
 * CSS text and Hash, and hyphenated and camel-case names.
 */
package com.braberex.util.css;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.braberex.std.Hash;

import org.junit.jupiter.api.Test;

public class CSSUtilsTest {
	@Test
	public void colorsPixelsAndPercentages() {
		assertEquals("#0000ff", CSSUtils.intToColor(255));
		// Spaces are trimmed and letter case is ignored. The three-digit form doubles each digit,
		// so #1a2 gives 0x11aa22, and a colour name gives 0.
		assertEquals(255, CSSUtils.colorToInt(" #0000FF "));
		assertEquals(0x11aa22, CSSUtils.colorToInt("#1a2"));
		assertEquals(0, CSSUtils.colorToInt("red"));
		assertEquals(12, CSSUtils.pixelsToInt(" 12px"));
		// 12.5px truncates to 12. Without "px" an integer still parses but a decimal gives 0.
		assertEquals(12, CSSUtils.pixelsToInt("12.5px"));
		assertEquals(-3, CSSUtils.pixelsToInt("-3"));
		assertEquals(0, CSSUtils.pixelsToInt("12.5"));
		assertEquals(150.0, CSSUtils.percentageToFloat("150%"));
		// Without '%' the result is 0.
		assertEquals(0.0, CSSUtils.percentageToFloat("1.5"));
	}

	@Test
	public void cssAndHashConvertBothWays() {
		Hash<String> h = new Hash<String>();
		h.set("fontSize", "12px");
		h.set("fontFamily", "Times New Roman");
		h.set("color", "#ff0000");
		String css = CSSUtils.hashToCss(h);
		// The expected text fixes the order color, font-family, font-size, quotes a family with
		// spaces in single quotes, and has no trailing ';'.
		assertEquals("color:#ff0000;font-family:'Times New Roman';font-size:12px", css);
		// An entry without ':' is skipped and names and values are trimmed. Later name parts are
		// capitalised while the first keeps its case, so "MAX--WIDTH" becomes "MAXWidth".
		Hash<String> back = CSSUtils.cssToHash(css + "; bad ;MAX--WIDTH: 3em ");
		assertEquals("Times New Roman", back.get("fontFamily"));
		assertEquals("12px", back.get("fontSize"));
		assertEquals("#ff0000", back.get("color"));
		assertEquals("3em", back.get("MAXWidth"));
		assertEquals("fontSize", CSSUtils.hyphenDelimitedToCamelCase("font--SIZE"));
		assertEquals("max-width", CSSUtils.camelCaseToHyphenDelimited("maxWidth"));
	}
}
