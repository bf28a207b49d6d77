/*
 * Checks that Xml.parse reads a document with prolog, DOCTYPE, comment, entities, CDATA and a
 * processing instruction. It also checks how the result prints back, and that malformed input
 * throws Error.
 */
package com.braberex.std;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

public class XmlTest
{
	@Test
	public void parsesAndPrintsBack()
	{
		Xml doc = Xml.parse("<?xml version=\"1.0\"?><!DOCTYPE a [<!ENTITY e \"x\">]><!-- c -->"
			+ "<a b='&quot;1&quot; &amp; 2'>&lt;&#65;&#x42;&gt;<![CDATA[<z>&amp;]]><c/><?pi x?></a>");
		Xml a = doc.firstElement();
		assertEquals(Xml.Document, doc.nodeType);
		assertEquals("\"1\" & 2", a.get("b"));
		// Named and numeric character references, decimal and hex, become plain characters in the
		// text node.
		assertEquals("<AB>", a.firstChild().getNodeValue$());
		// Printing drops the prolog, DOCTYPE, comment and processing instruction. It keeps CDATA
		// as it was and writes attributes in double quotes, escaping the quotes inside them.
		assertEquals("<a b=\"&quot;1&quot; &amp; 2\">&lt;AB&gt;<![CDATA[<z>&amp;]]><c/></a>", doc.toString());
	}

	@Test
	public void malformedXmlThrows()
	{
		// The five cases: crossed nesting, an unclosed element, a stray end tag, an unquoted
		// attribute value and an unfinished tag.
		String[] bad = { "<a><b></a></b>", "<a>", "</a>", "<a b=1/>", "<a b=\"1\"" };
		for (String s : bad)
		{
			assertThrows(Error.class, () -> Xml.parse(s), s);
		}
	}
}
