/*
 * Sends test requests relative to one base URL and holds whole response bodies in memory: as a
 * UTF-8 string for posts and as raw bytes for gets. The one- and two-pair postString overloads
 * just build a property set for the general one.
 */
package com.braberex.plugin.tester;

import com.braberex.plugin.LibBRABEREX;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class WebClient 
{
	URL url;
	
	public WebClient(String baseURL) throws IOException
	{
		url = new URL(baseURL);		
	}
	
	public String postString(String script, String key, String value) throws Exception
	{
		Properties p = new Properties();
		p.put(key, value);
		return postString(script, p);
	}

	public String postString(String script, String key1, String value1, String key2, String value2) throws Exception
	{
		Properties p = new Properties();
		p.put(key1, value1);
		p.put(key2, value2);
		return postString(script, p);
	}
	
	public String postString(String script, Properties p) throws Exception
	{
		// Resolved against the base URL, so a relative script name lands under the base path.
		URL u = new URL(url, script);
		System.out.println("POST to url: " + u);
		// The properties are posted through LibBRABEREX.getContents, and the response body is decoded
		// as UTF-8.
		InputStream inputStream = LibBRABEREX.getContents(u, p, "http://tests.example");
		ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
		LibBRABEREX.flow(inputStream, dataStream);
		return new String(dataStream.toByteArray(), "utf-8");
	}
	
	public byte[] getBytes(String script) throws Exception
	{			
		// An absolute address passed in replaces the base entirely, which is why callers can pass
		// full server URLs here.
		URL u = new URL(url, script);
		System.out.println("GET to url: " + u);
		InputStream inputStream = u.openConnection().getInputStream();
		ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
		LibBRABEREX.flow(inputStream, dataStream);
		return dataStream.toByteArray();
	}
}
