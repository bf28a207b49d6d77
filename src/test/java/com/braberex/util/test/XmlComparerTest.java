/*
 * Checks XmlComparer: compare says whether two trees match, getXml returns a merged tree that
 * marks the differences with left_ and right_ prefixes, and detail renders that tree as HTML. The
 * HTML shows left in green and right in red, escaping '<' as "&lt" with no semicolon. The second
 * test shows which whitespace the comparison ignores.
 */
package com.braberex.util.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.braberex.util.xml.WXmlUtils;

public class XmlComparerTest
{
	@Test
	public void differencesAreMarked()
	{
		XmlComparer xc = new XmlComparer();
		// x differs, y is only on the left and z only on the right, the texts t and u differ, and
		// c is paired with e.
		assertFalse(xc.compare(WXmlUtils.parseXML("<a x='1' y='3'><b>t</b><c/><d/></a>"),
			WXmlUtils.parseXML("<a x='2' z='4'><b>u</b><e/><d/></a>")));
		// After the first differing pair every remaining node is copied, left first.
		assertEquals("<a left_x=\"1\" right_x=\"2\" left_y=\"3\" right_z=\"4\"><b><left_TEXT>t</left_TEXT><right_TEXT>u</right_TEXT></b>"
			+ "<left_c/><left_d/><right_e/><right_d/></a>", xc.getXml().toString());
		// The two labels come first, each on its own line in its colour, followed by the rendered
		// tree.
		String detail = xc.detail("Left", "Right");
		assertTrue(detail.startsWith("<font color='green'>Left</font><br/><font color='red'>Right</font><br/>&lta"), detail);
		assertTrue(detail.contains("<font color='green'> x=\"1\"</font><font color='red'> x=\"2\"</font>"), detail);
		assertTrue(detail.contains("&ltb><font color='green'>t</font><font color='red'>u</font>&lt/b>"), detail);
		assertTrue(detail.contains("<font color='green'>&ltc>&lt/c></font>"), detail);

		// differing roots are both copied
		assertFalse(xc.compare(WXmlUtils.parseXML("<a/>").firstElement(), WXmlUtils.parseXML("<b>t</b>").firstElement()));
		assertEquals("<left_a/><right_b><right_TEXT>t</right_TEXT></right_b>", xc.getXml().toString());
		assertTrue(xc.detail("L", "R").endsWith("<font color='green'>&lta>&lt/a></font><font color='red'>&ltb><font color='red'>t</font>&lt/b></font>"));
	}

	@Test
	public void equalDocumentsIgnoringWhitespaceBetweenElements()
	{
		XmlComparer xc = new XmlComparer();
		// Whitespace-only text between elements is ignored.
		assertTrue(xc.compare(WXmlUtils.parseXML("<a k='v'>\n\t<b> t </b>\n</a>"), WXmlUtils.parseXML("<a k='v'><b> t </b></a>")));
		// text alone in an element is compared as it is
		assertFalse(xc.compare(WXmlUtils.parseXML("<b> t </b>"), WXmlUtils.parseXML("<b>t</b>")));
	}
}
