/*
 * Builds an object graph from XML by reflection. unserialize hands the first element that isn't
 * "sequence" to loadElement. loadElement instantiates the class registered under the tag name and
 * passes each child to addChildren, which recurses into loadElement for registered tags. It then
 * calls one setter per attribute and setContext. The classes map and context are shared by every
 * nested call, so setContext must come before unserialize for sub-objects to receive it.
 */
package com.braberex.util.test;

import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.Reflect;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;
import com.braberex.std.Type;
import com.braberex.std.Xml;
import com.braberex.util.xml.WXmlUtils;

public class Unserializer
{
	Hash<Class> classes;
	/**
	 * An object which will be added to every sub-object. 
	 */
	Object context;
	
	public Unserializer(Hash<Class> classes)
	{
		this.classes = classes;
	}
	
	public Object unserialize(Xml xml)
	{
		Iterator<Xml> iter = xml.elements();
		
		while (iter.hasNext())
		{
			Xml child = iter.next();
			
			if (child.nodeType == Xml.Element)
			{
				if (child.nodeName.equals("sequence"))
				{
					// Only "sequence" elements are skipped; if no other element child exists the
					// method returns null.
					continue;
				}
				return loadElement(child);
			}
		}
		
		return null;
	}
	
	public Object loadElement(Xml xml)
	{
		Iterator<Xml> iter;
		Iterator<String> atts;
		String name;
		Class cls;
		
		name = xml.nodeName;
		// The tag is not checked against the map before the lookup result is used to create the
		// instance.
		cls = classes.get(name); 
		
		Object obj = Type.createInstance(cls, new Array()); 
		
		iter = xml.elements();
		// Element children are preferred; only when there are none are all child nodes, text
		// included, passed on, so plain text content reaches setValue.
		if (iter.hasNext())
		{
			while (iter.hasNext())
			{
				Xml child = iter.next();
				addChildren(obj, child);
			}
		} else
		{
			iter = xml.iterator();
			while (iter.hasNext())
			{
				Xml child = iter.next();
				addChildren(obj, child);
			}
		}
		
		// set attributes of the tag
		atts = xml.attributes();
		while (atts.hasNext())
		{
			String att = atts.next();
			// For example, attribute "name" calls setName with the attribute's string value; a
			// missing setter is an error.
			String methodName = "set" + uppercase(att);
			Object method = Reflect.field(obj, methodName);
			if (method == null)
			{
				throw new Error("Missing method " + methodName);
			}
			Array args = new Array();
			args.push(xml.get(att));
			Reflect.callMethod(obj, method, args);
		}
		
		// pass the context to every loaded object that accepts one.
		if (context != null)
		{
			Object method = Reflect.field(obj, "setContext");
			if (method != null)
			{
				Array args = new Array();
				args.push(context);
				Reflect.callMethod(obj, method, args);
			}
		}
		
		return obj;
	}
	
	public void addChildren(Object obj, Xml xml)
	{
		String name;
		String s; 
		boolean done;
		
		// Non-element nodes get a null name, so the only method they can reach is setValue.
		name = (xml.nodeType == Xml.Element ? xml.nodeName : null);
		Class cls = (name != null ? classes.get(name) : null);
		done = false;
		
		Array args = new Array();
		if (cls != null)
		{
			Object child;
			Object method;
			
			child = loadElement(xml);
			args.push(child);
			
			method = Reflect.field(obj, "add" + uppercase(name));

			if (method != null)
			{
				Reflect.callMethod(obj, method, args);
				done = true;
			} else
			{
				method = Reflect.field(obj, "addObject");
				if (method != null)
				{
					Reflect.callMethod(obj, method, args);
					done = true;
				}
			}
		} else
		{
			// For an unregistered tag, e.g. <label>hi</label>, addLabel receives "hi". Without
			// such a method, setValue receives the whole node serialized.
			Object method = name != null?Reflect.field(obj, "add" + uppercase(name)):null;
			if (method != null)
			{
				s = childrenToString(xml);
				args.push(s);
				Reflect.callMethod(obj, method, args);
				done = true;
			} else
			{
				method = Reflect.field(obj, "setValue");
				if (method != null)
				{
					s = xmlToString(xml);
					args.push(s);
					Reflect.callMethod(obj, method, args);
					done = true;
				}
			}
		}
		if (!done)
		{
			throw new Error("Impossitble to set element with name: " + name);
		}
	}
	
	public String uppercase(String text)
	{
		// Only the first character is changed: "item" becomes "Item".
		return Std.substr(text, 0, 1).toUpperCase() + Std.substr(text, 1);
	}
	
	/**
	 * Get the text content inside the xml.
	 */
	private String childrenToString(Xml xml)
	{
		Iterator<Xml> it;
		StringBuf sb;
		
		// special case, the xml node is empty.
		if (xml.firstChild() == null)
			return "";
		
		sb = new StringBuf();
		it = xml.iterator();
		
		// Text-only content is joined as node values. Once any element is present, every child is
		// serialized with its markup kept.
		if (xml.firstElement() == null)
		{
			while (it.hasNext())
			{
				Xml child = it.next();
				sb.add(WXmlUtils.getNodeValue(child));
			}
		} else
		{
			while (it.hasNext())
			{
				Xml child = it.next();
				sb.add(child.toString());
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Get the Xml code, or the node value for text nodes.
	 */
	private String xmlToString(Xml xml)
	{
		if (xml.nodeType == Xml.Document || xml.nodeType == Xml.Element)
			return xml.toString();
		return WXmlUtils.getNodeValue(xml);
	}
	
	public void setContext(Object c)
	{
		context = c;
	}
}
