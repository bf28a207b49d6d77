package com.braberex.plugin;

import com.braberex.std.Array;
import com.braberex.std.Std;
import com.braberex.std.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * Helpers shared by the dispatchers and the tester.
 */
public class LibBRABEREX
{
	/**
	 * Escapes &amp;, &lt; and &gt;, and with quotes also both quote characters, so the result can
	 * stand inside a quoted attribute.
	 */
	public static String htmlentities(String s, boolean quotes)
	{
		s = StringTools.replace(s, "&", "&amp;");
		s = StringTools.replace(s, "<", "&lt;");
		s = StringTools.replace(s, ">", "&gt;");
		if (quotes)
		{
			s = StringTools.replace(s, "\"", "&quot;");
			s = StringTools.replace(s, "'", "&#39;");
		}
		return s;
	}

	/**
	 * The comma-separated list of the configured languages, in order.
	 */
	public static String[] getAvailableCASLanguages(String languages)
	{
		Array<String> a = Std.split(languages, ",");
		String[] langs = new String[a.length()];
		for (int i = 0; i < langs.length; i++)
		{
			langs[i] = a.$(i).trim();
		}
		return langs;
	}

	public static boolean inArray(String s, String[] a)
	{
		for (int i = 0; i < a.length; i++)
		{
			if (a[i].equals(s)) return true;
		}
		return false;
	}

	/**
	 * Replaces each "%name" in value: replaceVariable("cas_%LANG.jar", "LANG", "en") gives
	 * "cas_en.jar".
	 */
	public static String replaceVariable(String value, String name, String replacement)
	{
		return StringTools.replace(value, "%" + name, replacement);
	}

	public static String httpBuildQuery(Properties p)
	{
		StringBuilder sb = new StringBuilder();
		for (String key : p.stringPropertyNames())
		{
			if (sb.length() > 0) sb.append('&');
			sb.append(StringTools.urlEncode(key)).append('=').append(StringTools.urlEncode(p.getProperty(key)));
		}
		return sb.toString();
	}

	/**
	 * POSTs the properties as a form and returns the stream of the answer's body.
	 */
	public static InputStream getContents(URL url, Properties p, String referer) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty("Referer", referer);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(httpBuildQuery(p).getBytes("UTF-8"));
		out.close();
		return c.getInputStream();
	}

	/**
	 * Copies in to out until in ends, then closes in.
	 */
	public static void flow(InputStream in, OutputStream out) throws IOException
	{
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
		{
			out.write(buf, 0, n);
		}
		in.close();
	}
}
