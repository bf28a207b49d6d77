/*
 * Checks that SVGClientGraphicsContext turns drawing calls into SVG elements, in call order, with
 * the current style applied. It asks the caller's context only for font metrics. getSVG builds an
 * svg root whose first element is defs, holding @font-face rules for the fonts drawn with file
 * URLs under the given base.
 */
package com.braberex.util.graphics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.braberex.std.Iterator;
import com.braberex.std.Xml;
import com.braberex.util.xml.WXmlUtils;

public class SVGClientGraphicsContextTest {
	/**
	 * The caller's context, used only for font metrics: every text measures 500 x 800 x 200 at
	 * the base size.
	 */
	static class Metrics implements ClientGraphicsContext {
		public void beginTranslate(int x0, int y0, int width, int height) {}
		public void endTranslate(int x, int y, int width, int height) {}
		public void drawLine(int x1, int y1, int x2, int y2) {}
		public void drawText(int id, String fontName, String text, int x, int y, int baseline) {}
		public void drawHorizontalLine(int id, int x, int y, int length) {}
		public void drawVerticalLine(int id, int x, int y, int length) {}
		public void drawHorizontalLineWithType(int id, int x, int y, int length, String type) {}
		public void drawVerticalLineWithType(int id, int x, int y, int length, String type) {}
		public void setStyle(BoxStyleInterface current, BoxStyleInterface parent) {}
		public boolean canDisplay(String fontName, int c) { return true; }
		public String[] getFonts() { return new String[0]; }
		public void drawPolyline(int x, int y, int[] xList, int[] yList, int npoints) {}
		public int getLineWidth() { return 1; }
		public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {}
		public void fillRect(int x, int y, int width, int height) {}
		public boolean fontExists(String identifier) { return false; }
		public boolean selects(String identifier) { return false; }
		public int[] getMetrics(String fontName, String text) { return new int[] { 500, 800, 200 }; }
	}

	@Test
	public void drawingGivesSvgWithUsedFonts() {
		// The base URL becomes the prefix of each font file URL in the CSS.
		SVGClientGraphicsContext g = new SVGClientGraphicsContext(new Metrics(), null, "http://h/");
		g.drawLine(0, 0, 10, 0);
		g.fillRect(1, 2, 3, 4);
		g.drawPolyline(5, 5, new int[] { 0, 2 }, new int[] { 1, 3 }, 2);
		g.drawArc(0, 0, 10, 10, 0, 180);
		// math1 is drawn twice and Arial once, and the CSS must still hold a single math1 rule.
		g.drawText(0, "math1", "x", 1, 2, 3);
		g.drawText(0, "math1", "y", 1, 2, 3);
		g.drawText(0, "Arial", "z", 1, 2, 3);
		BoxStyle style = new BoxStyle();
		style.setColor(0xff0000);
		style.setLineWidth(4);
		// Red colour and line width 4, with the style as its own parent; only later drawing takes
		// them.
		g.setStyle(style, style);
		g.drawText(0, "Arial", "w", 1, 2, 3);
		g.drawLine(0, 0, 10, 0);
		// The caller reports 500, 800 and 200, and the context returns 8, 13 and 3. That matches
		// scaling by 16/1000 with rounding (12.8 to 13, 3.2 to 3).
		assertArrayEquals(new int[] { 8, 13, 3 }, g.getMetrics("math1", "x"));

		g.getSVG();
		Xml svg = g.getSVG();
		assertEquals("svg", svg.nodeName);
		assertEquals("http://www.w3.org/2000/svg", svg.get("xmlns"));
		StringBuilder names = new StringBuilder();
		// Iterates the root's child elements in order, collecting their names.
		Iterator<Xml> it = svg.elements();
		while (it.hasNext()) {
			names.append(it.next().nodeName).append(' ');
		}
		// getSVG called twice keeps one defs
		assertEquals("defs line rect polyline path text text text text line ", names.toString());
		// Each point gets 0.5 added, so (0,0)-(10,0) becomes 0.5..10.5 at y 0.5, stroked black
		// before any style.
		assertTrue(svg.toString().contains("<line x1=\"0.5\" x2=\"10.5\" y1=\"0.5\" y2=\"0.5\" stroke=\"#000000\""), svg.toString());
		// Only the rect's corner is shifted, not its size. The polyline is placed by a translate
		// and keeps its points raw, with stroke-width 0.
		assertTrue(svg.toString().contains("<rect x=\"1.5\" y=\"2.5\" width=\"3\" height=\"4\" fill=\"#000000\"/>"
			+ "<polyline fill=\"none\" stroke=\"#000000\" stroke-width=\"0\" transform=\"translate(5.5,5.5)\" points=\"0,1 2,3\"/>"), svg.toString());
		// A font that isn't math1 gets a sans-serif fallback. y is 2 + 3 + 0.5 = 5.5, from the top
		// and baseline arguments.
		assertTrue(svg.toString().contains("<text x=\"1.5\" y=\"5.5\" font-family=\"Arial, sans-serif\" font-size=\"16\">z</text>"), svg.toString());
		// zoom starts at 1: a style with only colour and line width keeps size 16 and strokes at 4
		assertTrue(svg.toString().contains("font-size=\"16\" fill=\"#FF0000\">w</text><line x1=\"0.5\" x2=\"10.5\" y1=\"0.5\" y2=\"0.5\" stroke=\"#FF0000\" stroke-width=\"4\""), svg.toString());

		// The defs element's text is the CSS.
		String css = WXmlUtils.getText(svg.firstElement());
		// One "@font-face" splits the text into two pieces, so the count is 1.
		assertEquals(1, css.split("@font-face").length - 1, css);
		assertTrue(css.contains("font-family: 'math1';\n  src: url('http://h/fonts/math1.ttf') format('truetype');"), css);
		// The CSS must not name brackets, which was never drawn.
		assertFalse(css.contains("brackets"), css);
	}
}
