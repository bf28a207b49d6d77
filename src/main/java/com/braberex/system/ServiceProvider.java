/*
 * Bridges named services and HTTP URLs to a ServiceProviderListener. callService picks a class by
 * service name, loads and invokes it by reflection with a value from the parameter hash, and gives
 * the returned string to the listener before returning. callURL sends the parameters as a form
 * POST, or does a plain GET when there are none. It then decodes the body with a charset chosen
 * from the Content-Type header and hands the text to the listener. Failures are rethrown as Error
 * rather than reported to the listener.
 */
package com.braberex.system;

import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.StringTools;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.Properties;

public class ServiceProvider
{
	/**
	 * Unknown service names do nothing and the listener is not called; answers arrive
	 * synchronously on the calling thread.
	 */
	public static void callService(String serviceName,Hash<String> parameters,ServiceProviderListener listener)
	{
		if(serviceName.equals("mathml2internal"))
		{		
			try
			{
				Class serviceClass = Class.forName("com.braberex.editor.formula.services.MathMLToInternalService");
				Method serviceMethod = serviceClass.getMethod("toInternal",String.class);
				Object service = serviceClass.newInstance();
				// The MathML text comes from the "mml" parameter.
				String internal = (String) serviceMethod.invoke(service,parameters.get("mml"));
				listener.serviceAnswerReceived(serviceName,parameters,internal);
			}
			catch(Exception e)
			{
				throw new Error(e);
			}
				
		}
		
		if(serviceName.equals("content2mathml")) 
		{
			try
			{
				Class publicServicesClass = Class.forName("com.braberex.editor.services.PublicServices");
				Method getInstanceMethod = publicServicesClass.getMethod("getInstance");
				// getInstance is static, so the class object passed as receiver is ignored.
				Object publicServicesInstance = getInstanceMethod.invoke(publicServicesClass, (Object[]) null);
				
				
				Method content2mathmlMethod = publicServicesInstance.getClass().getMethod("content2mathml",String.class, Properties.class);
				
				
				// The input comes from the "content" parameter, and the Properties argument is
				// passed as null.
				String mathml = (String) content2mathmlMethod.invoke(publicServicesInstance, parameters.get("content"), null);
				
				listener.serviceAnswerReceived(serviceName,parameters,mathml);
			}
			catch(Exception e)
			{
				throw new Error(e);
			}
		}
		else if(serviceName.equals("tick"))
		{
			try {
				Class serviceClass = Class.forName("com.braberex.editor.formula.services.TickService");
				Method serviceMethod = serviceClass.getMethod("tick");
				Object service = serviceClass.newInstance();
				// tick takes no arguments, so the parameters are only echoed back to the listener.
				String html = (String) serviceMethod.invoke(service, (Object[]) null);
				listener.serviceAnswerReceived(serviceName, parameters, html);
			} catch (Exception e) {
				throw new Error(e);
			} 			 			
		}
	}
	public static void callURL(String url,Hash<String> parameters,ServiceProviderListener listener)
	{
		try{
			HttpURLConnection c = (HttpURLConnection)new URL(url).openConnection();
			if (parameters!=null) {
				c.setRequestMethod("POST");
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// Each pair is written as key=value followed by "&", so {a:1, b:2} becomes
				// "a=1&b=2&" with a trailing separator. Pair order follows the hash's key
				// iterator.
				String postData="";
				Iterator<String> i=parameters.keys();
				while (i.hasNext()) {
					String s=i.next();
					postData+=StringTools.urlEncode(s)+"="+ StringTools.urlEncode(parameters.get(s))+"&";					
				}
				c.setRequestProperty("Content-Length", Integer.toString(postData.getBytes().length));
				c.setDoOutput(true);
				// Writing the body depends on setDoOutput(true) above, and the stream is closed
				// before the response is read.
				DataOutputStream wr = new DataOutputStream(c.getOutputStream ());
				wr.writeBytes(postData);
				wr.flush ();
				wr.close ();
			}
			Reader r;
		    try
		    {
		    	r = new BufferedReader(new InputStreamReader(c.getInputStream(),detectEncoding(c)));
		    }
		    catch(UnsupportedEncodingException e)
		    {
		    	throw new Error(e);
		    }
		    catch(IOException o)
		    {
		    	// HttpURLConnection throws an IOException for error status codes; when the server
		    	// sent an error body, that text becomes the Error message.
		    	InputStream err = c.getErrorStream();
		    	if(err != null)
		    	{
		    		throw new Error(read(new InputStreamReader(err,detectEncoding(c))));
		    	}
		    	else
		    	{
		    		throw new Error(o);
		    	}
		    }
			// read consumes the whole body and closes the reader.
			listener.urlAnswerReceived(url,parameters,read(r));
			
		}catch (IOException e){throw new Error(e);}

	}
	/**
	 * Reads to end of stream in 1024-char chunks, then closes the reader.
	 */
	private static String read(Reader r) throws IOException
	{
		StringBuffer data = new StringBuffer(); 
	    char[] buf = new char[1024];
	    int n;
	    while((n = r.read(buf)) != -1)
	 	{
	    	data.append(buf,0,n);
	 	}
	    r.close();
	    return data.toString();

	}
	public static void addObject(Object o)
		{
		}
	/**
	 * A supported charset parameter of the Content-Type header wins. Image types and
	 * application/octet-stream get ISO-8859-1, which maps each byte to one char. Everything else,
	 * including an invalid name, gets UTF-8.
	 */
	private static String detectEncoding(HttpURLConnection c)
	{
		String type = c.getContentType();
		int charset = type == null ? -1 : type.toLowerCase().indexOf("charset=");
		// For "text/html; charset=\"UTF-8\"; q=1", the text after "charset=" is cut at the first
		// ";" and stripped of quotes, leaving UTF-8.
		String enc = charset < 0 ? null : type.substring(charset + 8).split(";")[0].replace("\"", "").trim();
		try {			
			if(enc == null || !Charset.isSupported(enc)) {
				enc = null;
			} else {
				return enc;
			}
		} catch (IllegalCharsetNameException e) {
			enc = null;
		}

		if(type != null && (type.startsWith("image/") || type.equals("application/octet-stream"))) {
			return "ISO-8859-1";
		}

		return "UTF-8";
	}
}
