package com.braberex.util.xml;

import com.braberex.std.Array;
import com.braberex.std.Iterator;
import com.braberex.std.StringBuf;
import com.braberex.std.Xml;

/**
 * XML helpers over com.braberex.std.Xml.
 */
public class WXmlUtils
{
	public static Xml parseXML(String xml)
	{
		return Xml.parse(xml);
	}

	public static Xml getDocumentElement(Xml doc)
	{
		return doc.nodeType == Xml.Document ? doc.firstElement() : doc;
	}

	public static void setAttribute(Xml xml, String name, String value)
	{
		xml.set(name, value);
	}

	public static String getAttribute(Xml xml, String name)
	{
		return xml.get(name);
	}

	/**
	 * A text node made by the document of xml; it is not added anywhere.
	 */
	public static Xml createPCData(Xml xml, String text)
	{
		return xml.createPCData$(text);
	}

	public static String getNodeValue(Xml xml)
	{
		return xml.getNodeValue$();
	}

	/**
	 * The text of the node and all its descendants.
	 */
	public static String getText(Xml xml)
	{
		if (xml.nodeType == Xml.PCData || xml.nodeType == Xml.CData)
		{
			return xml.getNodeValue$();
		}
		StringBuf sb = new StringBuf();
		Iterator<Xml> it = xml.iterator();
		while (it.hasNext())
		{
			sb.add(getText(it.next()));
		}
		return sb.toString();
	}

	/**
	 * The elements named name among the nodes that it gives; their descendants are not searched.
	 */
	public static Array<Xml> getElementsByTagName(Iterator<Xml> it, String name)
	{
		Array<Xml> a = new Array<Xml>();
		while (it.hasNext())
		{
			Xml x = it.next();
			if (x.nodeType == Xml.Element && x.nodeName.equals(name))
			{
				a.push(x);
			}
		}
		return a;
	}

	/**
	 * The XML text of the element's children.
	 */
	public static String getElementContent(Xml xml)
	{
		StringBuf sb = new StringBuf();
		Iterator<Xml> it = xml.iterator();
		while (it.hasNext())
		{
			sb.add(it.next().toString());
		}
		return sb.toString();
	}

	/**
	 * A deep copy of elem made by the document of into, so elem stays where it is.
	 */
	public static Xml importXml(Xml elem, Xml into)
	{
		Xml copy;
		if (elem.nodeType == Xml.PCData)
		{
			return into.createPCData$(elem.getNodeValue$());
		}
		if (elem.nodeType == Xml.CData)
		{
			return into.createCData$(elem.getNodeValue$());
		}
		copy = elem.nodeType == Xml.Document ? Xml.createDocument() : into.createElement$(elem.nodeName);
		Iterator<String> atts = elem.attributes();
		while (atts.hasNext())
		{
			String att = atts.next();
			copy.set(att, elem.get(att));
		}
		Iterator<Xml> it = elem.iterator();
		while (it.hasNext())
		{
			copy.addChild(importXml(it.next(), into));
		}
		return copy;
	}
}
