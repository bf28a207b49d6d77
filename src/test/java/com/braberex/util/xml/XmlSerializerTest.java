package com.braberex.util.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.braberex.std.Array;
import com.braberex.std.Bytes;

public class XmlSerializerTest
{
	static class Part extends SerializableImpl
	{
		String id = "";
		String text;

		public void onSerialize(XmlSerializer s)
		{
			s.beginTag("part");
			id = s.attributeString("id", id, "");
			text = s.textContent(text);
			s.endTag();
		}

		public SerializableImpl newInstance()
		{
			return new Part();
		}
	}

	static class Doc extends SerializableImpl
	{
		String name = "";
		int size = 3;
		String note;
		String body;
		Bytes data;
		Part child;
		Array<Part> parts;
		String raw;

		public void onSerialize(XmlSerializer s)
		{
			s.beginTag("doc");
			name = s.attributeString("name", name, "");
			size = s.attributeInt("size", size, 3);
			note = s.childString("note", note, null);
			if (s.beginTag("body"))
			{
				body = s.textContent(body);
				s.endTag();
			}
			if (s.beginTag("data"))
			{
				data = s.base64Content(data);
				s.endTag();
			}
			child = s.serializeChildName(child, "part");
			parts = s.serializeArrayName(parts, "parts");
			// rawXml writes only; the raw element is read back as a node
			if (s.getMode() == XmlSerializer.MODE_WRITE)
			{
				s.rawXml(raw);
			}
			else if (s.getMode() == XmlSerializer.MODE_READ)
			{
				raw = s.serializeXml("math", null).toString();
			}
			s.endTag();
		}

		public SerializableImpl newInstance()
		{
			return new Doc();
		}
	}

	private static Part part(String id, String text)
	{
		Part p = new Part();
		p.id = id;
		p.text = text;
		return p;
	}

	@Test
	public void writesAndReadsBack()
	{
		Doc d = new Doc();
		d.name = "a&b";
		d.note = "x < y";
		d.body = "<b>bold</b>";
		d.data = Bytes.ofString("bytes\u0000\u00ff");
		d.child = part("c", "child");
		d.parts = new Array<Part>();
		d.parts.push(part("p1", "one"));
		d.parts.push(part("", "two"));
		d.raw = "<math><mi>x</mi></math>";

		XmlSerializer w = new XmlSerializer();
		String xml = w.write(d);
		assertTrue(xml.startsWith("<doc name=\"a&amp;b\"><note>x &lt; y</note><body><![CDATA[<b>bold</b>]]></body><data>"), xml);
		assertTrue(xml.endsWith("</data><part id=\"c\">child</part><parts><part id=\"p1\">one</part><part>two</part></parts>"
			+ "<math><mi>x</mi></math></doc>"), xml);
		assertFalse(xml.contains("size") || xml.contains("rawXml"), xml);

		XmlSerializer r = new XmlSerializer();
		r.register(new Doc());
		r.register(new Part());
		Doc e = (Doc) r.read(xml);
		assertEquals(d.name, e.name);
		assertEquals(3, e.size);
		assertEquals(d.note, e.note);
		assertEquals(d.body, e.body);
		assertEquals(d.data.toString(), e.data.toString());
		assertEquals("c/child", e.child.id + "/" + e.child.text);
		assertEquals(2, e.parts.length());
		assertEquals("p1/one", e.parts.$(0).id + "/" + e.parts.$(0).text);
		assertEquals("/two", e.parts.$(1).id + "/" + e.parts.$(1).text);
		assertEquals(d.raw, e.raw);
	}
}
