/*
 * Stand-in for the hosting formula editor's MathML-to-internal service. The editor is not part of
 * this project; ServiceProvider.callService("mathml2internal", ...) loads this class by name, so
 * tests need a class under this name. Only the members ServiceProvider calls are here.
 */
package com.braberex.editor.formula.services;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MathMLToInternalService
{
	public MathMLToInternalService()
	{
	}

	/**
	 * Writes the MathML tree in a bracketed form: an element with child elements as
	 * name(child,child), a leaf element as name[text]. "<mrow><mi>x</mi></mrow>" gives "mrow(mi[x])".
	 */
	public String toInternal(String mml) throws Exception
	{
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(mml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		StringBuilder sb = new StringBuilder();
		write(root, sb);
		return sb.toString();
	}

	private static void write(Element e, StringBuilder sb)
	{
		sb.append(e.getTagName());
		boolean children = false;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element)
			{
				sb.append(children ? "," : "(");
				children = true;
				write((Element) n, sb);
			}
		}
		if (children)
		{
			sb.append(")");
		}
		else
		{
			sb.append("[").append(e.getTextContent().trim()).append("]");
		}
	}
}
