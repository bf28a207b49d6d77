/*
 * Stand-in for the hosting formula editor's public services. The editor is not part of this
 * project; ServiceProvider.callService("content2mathml", ...) loads this class by name, so tests
 * need a class under this name. Only the members ServiceProvider calls are here.
 */
package com.braberex.editor.services;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PublicServices
{
	private static final PublicServices instance = new PublicServices();

	public static PublicServices getInstance()
	{
		return instance;
	}

	/**
	 * Turns content MathML into presentation MathML: ci and cn become mi and mn, and an apply
	 * becomes an mrow, with its operator (plus, minus, times, divide, eq) written as an mo between
	 * the arguments, or before a single one. Other operators are written as a function call. The
	 * properties are not used (ServiceProvider passes null).
	 */
	public String content2mathml(String content, Properties properties) throws Exception
	{
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		StringBuilder sb = new StringBuilder();
		write(root, sb);
		return sb.toString();
	}

	private static void write(Element e, StringBuilder sb)
	{
		String name = e.getTagName();
		List<Element> children = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element)
			{
				children.add((Element) n);
			}
		}
		if (name.equals("ci") || name.equals("cn"))
		{
			String tag = name.equals("ci") ? "mi" : "mn";
			sb.append("<" + tag + ">").append(escape(e.getTextContent().trim())).append("</" + tag + ">");
		}
		else if (name.equals("apply") && children.size() > 0)
		{
			String op = children.get(0).getTagName();
			String mo = op.equals("plus") ? "+" : op.equals("minus") ? "-" : op.equals("times") ? "\u00d7"
					: op.equals("divide") ? "/" : op.equals("eq") ? "=" : null;
			sb.append("<mrow>");
			if (mo == null)
			{
				sb.append("<mi>" + op + "</mi><mo>(</mo>");
			}
			for (int i = 1; i < children.size(); i++)
			{
				if (mo != null && (i > 1 || children.size() == 2))
				{
					sb.append("<mo>" + mo + "</mo>");
				}
				else if (mo == null && i > 1)
				{
					sb.append("<mo>,</mo>");
				}
				write(children.get(i), sb);
			}
			sb.append(mo == null ? "<mo>)</mo></mrow>" : "</mrow>");
		}
		else
		{
			// math and any other element keep their name and convert their children.
			sb.append("<" + name + ">");
			for (Element c : children)
			{
				write(c, sb);
			}
			sb.append("</" + name + ">");
		}
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;");
	}
}
