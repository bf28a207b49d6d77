package com.braberex.util.test;

import com.braberex.std.Array;
import com.braberex.std.Iterator;
import com.braberex.std.Xml;
import com.braberex.util.xml.WXmlUtils;

/**
 * Builds a merged copy of two trees. Matching parts appear once; differences appear under left_
 * and right_ prefixes. State is held in fields, so each compare call replaces the previous result.
 */
public class XmlComparer
{
	/**
	 * If two XML are equal. 
	 */
	private boolean equal;
	
	/**
	 * Document which contains the comparation merge. 
	 */
	private Xml xml;
	
	private Xml doc;
	
	/**
	 * Compare two XMLs
	 * @param xml1
	 * @param xml2
	 */
	public boolean compare(Xml xml1, Xml xml2)
	{
		// These are reset on every call. The helpers only ever clear equal, and all nodes they
		// create belong to doc.
		equal = true;
		doc = Xml.createDocument();
		
		xml = compareImpl(xml1, xml2);
		if (xml == null)
		{
			// The roots themselves differ: both are emitted as prefixed copies under doc.
			equal = false;
			xml = doc;
			doc.addChild(cloneXml("left_", xml1));
			doc.addChild(cloneXml("right_", xml2));
		}
		
		return equal;
	}
	
	public Xml getXml()
	{
		return xml;
	}
	
	public Xml compareImpl(Xml xml1, Xml xml2)
	{
		// Null means the two nodes differ in type, name or text. The caller then emits the
		// remaining siblings as prefixed copies.
		if (xml1.nodeType != xml2.nodeType)
			return null;
		if (xml1.nodeType == Xml.PCData || xml1.nodeType == Xml.CData)
		{
			String s1, s2;
			
			s1 = WXmlUtils.getNodeValue(xml1);
			s2 = WXmlUtils.getNodeValue(xml2);
			if (s1.equals(s2))
			{
				return cloneXml("", xml1);
			} else
				return null;
		}
		if (xml1.nodeType == Xml.Element && !xml1.nodeName.equals(xml2.nodeName))
			return null;
		
		Xml xml;
		
		// A document maps onto doc itself, so merged children attach straight to the result root.
		if (xml1.nodeType == Xml.Document)
			xml = doc;
		else
			xml = doc.createElement$(xml1.nodeName);
		Array<Xml> nodes1 = simplify(xml1);
		Array<Xml> nodes2 = simplify(xml2);
		
		compareChildren(xml, nodes1, nodes2);
		compareAttributes(xml, xml1, xml2);
		
		return xml;
	}
	
	public void compareChildren(Xml xml, Array<Xml> nodes1, Array<Xml> nodes2)
	{
		Xml c;
		int i, j;
		int n = nodes1.length();
		int m = nodes2.length();
				
		i = 0;
		j = 0;
		// Children are paired in order until the first pair that returns null. From there on, all
		// remaining nodes are copied, left_ first, then right_. For example, [a,b,c] against
		// [a,x,c] merges a, then emits left_b, left_c, right_x, right_c.
		if (i < n && j < m)
		{
			do
			{
				c = compareImpl(nodes1.$(i), nodes2.$(j));
				
				if (c != null)
				{
					xml.addChild(c);
					i++;
					j++;
				}
			} while(i < n && j < m && c != null);
		}
		
		// if lengths are different, print the extra children lines.  
		while (i < n)
		{
			c = cloneXml("left_", nodes1.$(i));
			xml.addChild(c);
			i++;
			equal = false;
		}
		while (j < m)
		{
			c = cloneXml("right_", nodes2.$(j));
			xml.addChild(c);
			j++;
			equal = false;
		}
	}
	
	public void compareAttributes(Xml xml, Xml xml1, Xml xml2)
	{
		int i, j;
		String[] atts1;
		String[] atts2;
		
		// look for attributes in xml1 which are not in xml2 or have a differente value.
		atts1 = getAttributes(xml1);
		atts2 = getAttributes(xml2);
		
		// Shared attributes with equal values are copied plainly. Differing values become
		// left_name and right_name, and left-only attributes become left_name.
		for (i = 0; i < atts1.length; i++)
		{
			boolean found = false;
			String v1 = xml1.get(atts1[i]);
			
			for (j = 0; j < atts2.length; j++)
			{
				if (atts1[i].equals(atts2[j]))
				{
					found = true;
					
					String v2 = xml2.get(atts2[j]);
					if (v1.equals(v2))
					{
						xml.set(atts1[i], v1);
					} else
					{
						equal = false;
						xml.set("left_" + atts1[i], v1);
						xml.set("right_" + atts2[j], v2);
					}
				}
			}
			if (!found)
			{
				equal = false;
				xml.set("left_" + atts1[i], v1);
			}
		}
		
		// look for attributes only in xml2
		for (j = 0; j < atts2.length; j++)
		{
			// Second pass emits only right-only attributes, because shared ones were handled
			// above.
			boolean found = false;
			for (i = 0; i < atts1.length; i++)
			{
				if (atts1[i].equals(atts2[j]))
					found = true;
			}
			if (!found)
			{
				equal = false;
				xml.set("right_" + atts2[j], xml2.get(atts2[j]));
			}
		}
	}
	
	public Array<Xml> simplify(Xml xml)
	{
		Array<Xml> elements;
		Iterator<Xml> iter;
		boolean hasElements;
		
		elements = new Array<Xml>();
		
		// an element can have a PCData node not visible. We consider this element empty if
		// it does not have any element object inside.
		iter = xml.elements();
		// In content that mixes elements and text, whitespace-only text is dropped and other text
		// is trimmed into a new node. Text-only content is kept as is. CData children are never
		// returned.
		hasElements = iter.hasNext();
		iter = xml.iterator();
		while (iter.hasNext())
		{	
			Xml child;
			String v;
			
			child = iter.next();
			
			if (child.nodeType == Xml.Element)
			{
				elements.push(child);
			}
			
			if (child.nodeType == Xml.PCData)
			{
				v = child.getNodeValue$();
				if (hasElements)
				{
					// remove spaces: new lines and empty lines (this can be done in serializer but 
					// it is difficult to assert it). 
					if (v.trim().length() > 0)
					{
						elements.push(xml.createPCData$(v.trim()));
					}
				} else
				{
					elements.push(child);
				}
			}
		}
		return elements;
	}
	
	private String[] getAttributes(Xml xml)
	{
		if (xml.nodeType != Xml.Element)
			return new String[0];

		// Two passes are needed: the first counts the attributes to size the array, and the second
		// fills it.
		Iterator<String> iter = xml.attributes();
		int n = 0;
		while (iter.hasNext())
		{
			iter.next();
			n++;
		}
		
		String[] atts = new String[n];
		iter = xml.attributes();
		n = 0;
		while (iter.hasNext())
		{
			atts[n++] = iter.next();
		}
		
		return atts;
	}
	
	/**
	 * @param ns - name space (prefix). 
	 */
	public Xml cloneXml(String ns, Xml xml)
	{
		// The prefix is added to every element and attribute name. Prefixed text is wrapped in a
		// prefix+"TEXT" element so display can color it.
		if (xml.nodeType == Xml.Element || xml.nodeType == Xml.Document)
		{
			Xml output, child;
			Iterator<String> atts;
			Iterator<Xml> iter;
			
			if (xml.nodeType == Xml.Element)
				output = doc.createElement$(ns + xml.nodeName);
			else
				output = Xml.createDocument();
			
			iter = xml.iterator();
			while (iter.hasNext())
			{
				child = iter.next();
				output.addChild(cloneXml(ns, child));
			}
			
			atts = xml.attributes();
			while(atts.hasNext())
			{
				String att = atts.next();
				output.set(ns + att, xml.get(att));
			}
			
			return output;
		}
		if (xml.nodeType == Xml.PCData)
		{
			Xml text = doc.createPCData$(xml.getNodeValue$());
			
			if (ns.length() > 0)
			{
				// put the text inside a TEXT tag. 
				Xml output = doc.createElement$(ns + "TEXT");
				output.addChild(text);
				return output;
			}
			
			return text;
		}
		if (xml.nodeType == Xml.CData)
		{
			Xml text = doc.createCData$(xml.getNodeValue$());
			
			if (ns.length() > 0)
			{
				// put the text inside a TEXT tag. 
				Xml output = doc.createElement$(ns + "TEXT");
				output.addChild(text);
				return output;
			}
			
			return text;
		}
		return null;
	}
	
	public String detail(String left, String right)
	{
		String s = "<font color='green'>" + left + "</font><br/>";
		s += "<font color='red'>" + right + "</font><br/>";
		// Renders the tree from the last compare, so compare must run first.
		s += display(xml);
		return s;
	}
	
	private String display(Xml xml)
	{
		String s;
		
		if (xml.nodeType == Xml.Document)
		{
			s = "";
			Iterator<Xml> children = xml.iterator();
			while (children.hasNext())
				s += display(children.next());
			return s;
		}
		
		if (xml.nodeType == Xml.Element)
		{
			String tagName;
			String prefix, postfix;
			
			tagName = xml.nodeName;
			prefix = "";
			postfix = "";
			if (tagName.startsWith("left:") || tagName.startsWith("left_")) 
			{
				// 5 and 6 are the lengths of "left_"/"left:" and "right_"/"right:".
				tagName = tagName.substring(5);
				prefix =  "<font color='green'>";
				postfix = "</font>";
			}
			if (tagName.startsWith("right:") || tagName.startsWith("right_"))
			{
				tagName = tagName.substring(6);
				prefix = "<font color='red'>";
				postfix = "</font>";
			}
				
			s = prefix;
			// TEXT wrappers print only their colored content.
			if (!tagName.equals("TEXT")) // print the name of the tag if it is not an editable text
			{
				s += "&lt" + tagName;
				Iterator<String> atts = xml.attributes();
				while (atts.hasNext())
				{
					String name = atts.next();
					String displayName = name;
					if (name.startsWith("right:") || name.startsWith("right_"))
					{
						s += "<font color='red'>";
						displayName = name.substring(6);
					}
					if (name.startsWith("left:") || name.startsWith("left_"))
					{
						s += "<font color='green'>";
						displayName = name.substring(5);
					}
					
					s += " " + displayName + "=\"" + xml.get(name) + "\"";
					if (name.startsWith("right:") || name.startsWith("right_"))
					{
						s += "</font>";
					}
					if (name.startsWith("left:") || name.startsWith("left_"))
					{
						s += "</font>";
					}
				}
				s += ">";
			}
			Iterator<Xml> children = xml.iterator();
			while (children.hasNext())
				s += display(children.next());
			if (!tagName.equals("TEXT")) // print the name of the tag if it is not an editable text
				s += "&lt/" + tagName + ">";
			s += postfix;
			return s;
		}
		
		if (xml.nodeType == Xml.PCData)
		{
			return xml.getNodeValue$();
		}
		
		return "";
	}
}
