/*
 * Builds, edits, parses and prints a small XML tree. parse scans the text once, keeping current as
 * the open element; it adds text, CData and elements to current and climbs back to the parent at
 * each matching end tag. parseElement reads one start tag with its attributes. insertChild and
 * removeChild keep each node's parent link in step with the children lists, and toString writes
 * the tree back recursively.
 */
package com.braberex.std;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Haxe-style XML node. A node belongs to no document: nodes made by one document can be added to
 * another, and addChild takes a node away from its former parent. Parsing decodes the character
 * entities and toString escapes the text again; comments, processing instructions and DOCTYPE are
 * skipped.
 */
public class Xml
{
	/**
	 * nodeType takes one of these kinds. A Document is the root that parse and createDocument
	 * return, and it prints only its children.
	 */
	public static final int Element = 0;
	public static final int PCData = 1;
	public static final int CData = 2;
	public static final int Document = 6;

	public int nodeType;
	public String nodeName;

	/**
	 * Holds the text of PCData and CData nodes; it is null for elements and documents.
	 */
	private String nodeValue;
	private Xml parent;
	private ArrayList<Xml> children = new ArrayList<Xml>();
	private LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();

	private Xml(int nodeType, String nodeName, String nodeValue)
	{
		this.nodeType = nodeType;
		this.nodeName = nodeName;
		this.nodeValue = nodeValue;
	}

	public static Xml createDocument()
	{
		return new Xml(Document, null, null);
	}

	public Xml createElement$(String name)
	{
		return new Xml(Element, name, null);
	}

	public Xml createPCData$(String text)
	{
		return new Xml(PCData, null, text);
	}

	public Xml createCData$(String text)
	{
		return new Xml(CData, null, text);
	}

	public String getNodeValue$()
	{
		return nodeValue;
	}

	public Xml parent$()
	{
		return parent;
	}

	public void addChild(Xml x)
	{
		insertChild(x, children.size());
	}

	public void insertChild(Xml x, int pos)
	{
		// Detaching the node from its old parent first keeps each node in at most one children
		// list.
		if (x.parent != null)
		{
			x.parent.removeChild(x);
		}
		children.add(pos, x);
		x.parent = this;
	}

	public boolean removeChild(Xml x)
	{
		// Xml does not override equals, so only this very node is removed; the result is false
		// when it is not a child.
		if (!children.remove(x))
		{
			return false;
		}
		x.parent = null;
		return true;
	}

	public Xml firstChild()
	{
		return children.isEmpty() ? null : children.get(0);
	}

	public Xml firstElement()
	{
		// Text nodes before the first element are passed over; the result is null when there is no
		// element child.
		Iterator<Xml> it = elements();
		return it.hasNext() ? it.next() : null;
	}

	/**
	 * Iterates over a copy of the children, so the tree may change meanwhile.
	 */
	public Iterator<Xml> iterator()
	{
		return new Iterator<Xml>(new ArrayList<Xml>(children).iterator());
	}

	public Iterator<Xml> elements()
	{
		// Elements are collected into a new list, so, as with iterator, later changes to the
		// children do not affect the result.
		ArrayList<Xml> es = new ArrayList<Xml>();
		for (Xml c : children)
		{
			if (c.nodeType == Element) es.add(c);
		}
		return new Iterator<Xml>(es.iterator());
	}

	public Iterator<String> attributes()
	{
		return new Iterator<String>(new ArrayList<String>(attributes.keySet()).iterator());
	}

	public String get(String att)
	{
		return attributes.get(att);
	}

	public void set(String att, String value)
	{
		attributes.put(att, value);
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}

	private void write(StringBuilder sb)
	{
		if (nodeType == PCData)
		{
			sb.append(escape(nodeValue, false));
		}
		else if (nodeType == CData)
		{
			sb.append("<![CDATA[").append(nodeValue).append("]]>");
		}
		else
		{
			if (nodeType == Element)
			{
				sb.append('<').append(nodeName);
				for (String att : attributes.keySet())
				{
					// Attribute values are always written in double quotes, so quotes are escaped
					// in them but not in text.
					sb.append(' ').append(att).append("=\"").append(escape(attributes.get(att), true)).append('"');
				}
				// An element without children prints as a self-closing tag, so <a></a>, once
				// parsed, prints as <a/>.
				if (children.isEmpty())
				{
					sb.append("/>");
					return;
				}
				sb.append('>');
			}
			// A Document reaches this point without a tag of its own, so only its children are
			// printed.
			for (Xml c : children)
			{
				c.write(sb);
			}
			if (nodeType == Element)
			{
				sb.append("</").append(nodeName).append('>');
			}
		}
	}

	private static String escape(String s, boolean quotes)
	{
		// & is replaced first; replacing it later would turn the & of the new entities into &amp;.
		s = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return quotes ? s.replace("\"", "&quot;") : s;
	}

	/**
	 * Returns a Document holding the parsed nodes. Malformed XML throws an Error.
	 */
	public static Xml parse(String str)
	{
		Xml doc = createDocument();
		Xml current = doc;
		int i = 0;
		int n = str.length();
		while (i < n)
		{
			if (str.charAt(i) != '<')
			{
				// Text runs up to the next '<' or the end of the input, so whitespace between tags
				// also becomes PCData.
				int end = str.indexOf('<', i);
				if (end < 0) end = n;
				current.addChild(new Xml(PCData, null, unescape(str.substring(i, end))));
				i = end;
			}
			else if (str.startsWith("<![CDATA[", i))
			{
				// find throws when the closing marker is missing, so an unterminated CDATA,
				// comment or declaration is an Error.
				int end = find(str, "]]>", i);
				current.addChild(new Xml(CData, null, str.substring(i + 9, end)));
				i = end + 3;
			}
			else if (str.startsWith("<!--", i))
			{
				i = find(str, "-->", i) + 3;
			}
			else if (str.startsWith("<?", i))
			{
				i = find(str, "?>", i) + 2;
			}
			else if (str.startsWith("<!", i))
			{
				// DOCTYPE, with an internal subset in brackets when there is one
				int bracket = str.indexOf('[', i);
				int close = find(str, ">", i);
				// For <!DOCTYPE a [<!ENTITY e 'x'>]>, the scan skips to the ']' and then to the
				// '>' after it. Only a '[' that comes before the first '>' counts as a subset;
				// otherwise the scan stops at the first '>'.
				i = (bracket >= 0 && bracket < close ? find(str, ">", find(str, "]", bracket)) : close) + 1;
			}
			else if (str.startsWith("</", i))
			{
				int end = find(str, ">", i);
				String name = str.substring(i + 2, end).trim();
				// An end tag must match the open element, so at the Document level any end tag is
				// an Error.
				if (current.nodeType != Element || !current.nodeName.equals(name))
				{
					throw new Error("Unexpected </" + name + "> at " + i);
				}
				current = current.parent;
				i = end + 1;
			}
			else
			{
				i = parseElement(str, i + 1, current);
				// parseElement has just appended the new element, so it is the last child of
				// current.
				Xml last = current.children.get(current.children.size() - 1);
				// The character before the returned index is '/' only after a self-closing "/>".
				// Otherwise the new element becomes current and collects the content that follows.
				if (str.charAt(i - 2) != '/')
				{
					current = last;
				}
			}
		}
		if (current != doc)
		{
			throw new Error("Missing </" + current.nodeName + ">");
		}
		return doc;
	}

	/**
	 * Reads a start tag from just after its '<' and adds the element to parent. Returns the index
	 * after the tag's '>'.
	 */
	private static int parseElement(String str, int i, Xml parent)
	{
		int n = str.length();
		int start = i;
		while (i < n && !isSpace(str.charAt(i)) && str.charAt(i) != '>' && str.charAt(i) != '/') i++;
		// The name ends at whitespace, '>' or '/', so "<br/>" gives br, while "<>" or "< a>" is an
		// Error.
		if (i == start)
		{
			throw new Error("Expected a tag name at " + start);
		}
		Xml e = new Xml(Element, str.substring(start, i), null);
		parent.addChild(e);
		while (true)
		{
			while (i < n && isSpace(str.charAt(i))) i++;
			if (i >= n)
			{
				throw new Error("Unclosed tag <" + e.nodeName + ">");
			}
			if (str.startsWith("/>", i))
			{
				return i + 2;
			}
			if (str.charAt(i) == '>')
			{
				return i + 1;
			}
			// The attribute name is everything up to the next '=', trimmed; with no '=' left, find
			// throws.
			int eq = find(str, "=", i);
			String name = str.substring(i, eq).trim();
			i = eq + 1;
			while (i < n && isSpace(str.charAt(i))) i++;
			// Either quote kind is accepted, and the value ends at the next quote of the same
			// kind, so a='x"y' keeps the double quote.
			char quote = i < n ? str.charAt(i) : 0;
			if (quote != '"' && quote != '\'')
			{
				throw new Error("Expected a quoted value for " + name + " at " + i);
			}
			int end = find(str, String.valueOf(quote), i + 1);
			e.set(name, unescape(str.substring(i + 1, end)));
			i = end + 1;
		}
	}

	private static int find(String str, String s, int from)
	{
		int i = str.indexOf(s, from);
		if (i < 0)
		{
			throw new Error("Expected " + s + " after " + from);
		}
		return i;
	}

	private static boolean isSpace(char c)
	{
		return c == ' ' || c == '\t' || c == '\n' || c == '\r';
	}

	/**
	 * Decodes the five predefined entities and character references; any other entity is kept as
	 * it is.
	 */
	private static String unescape(String s)
	{
		if (s.indexOf('&') < 0) return s;
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < s.length())
		{
			char c = s.charAt(i);
			// An '&' with no ';' after it, or with an unknown name, is copied as it stands. So "a
			// &b c" stays unchanged, while "&lt;b" gives "<b".
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			String value = semi < 0 ? null : entity(s.substring(i + 1, semi));
			if (value == null)
			{
				sb.append(c);
				i++;
			}
			else
			{
				sb.append(value);
				i = semi + 1;
			}
		}
		return sb.toString();
	}

	private static String entity(String name)
	{
		if (name.equals("lt")) return "<";
		if (name.equals("gt")) return ">";
		if (name.equals("amp")) return "&";
		if (name.equals("quot")) return "\"";
		if (name.equals("apos")) return "'";
		try
		{
			// Both "#x41" and "#65" give "A". An upper-case "#X" or digits that fail to parse fall
			// through to null, and the text is kept as written.
			if (name.startsWith("#x")) return Std.fromCharCode(Integer.parseInt(name.substring(2), 16));
			if (name.startsWith("#")) return Std.fromCharCode(Integer.parseInt(name.substring(1)));
		}
		catch (NumberFormatException e)
		{
			// not a character reference
		}
		return null;
	}
}
