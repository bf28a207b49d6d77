/*
 * Sends named conversion requests to a remote service and returns the reply text, with a local
 * cache only for the accessible-text service. service digests the parameters and looks them up in
 * storage under a language extension. On a miss it sends every parameter over HTTP and stores the
 * reply under the same digest and extension. The conversion helpers build a parameter set and call
 * service, and getMathML reads a stored formula by digest or falls back to converting LaTeX.
 */
package com.braberex.plugin.impl;

import com.braberex.plugin.api.TextService;
import com.braberex.plugin.storage.StorageAndCache;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.std.StringTools;
import com.braberex.system.PropertiesTools;
import com.braberex.system.Utf8;
import com.braberex.util.sys.IniFile;

import java.util.Properties;

public class TextServiceImpl implements TextService
{
	private PluginBuilderImpl plugin;
	public TextServiceImpl(PluginBuilderImpl pl) 
	{
		plugin = pl;
	}
	
	public String service(String serviceName, Properties param)
	{
		String digest = null;
		
		// Only "mathml2accessible" is cached; for other services digest stays null, which later
		// skips the store step.
		if (hasCache(serviceName))
		{
			//Create a render instance 
			digest = plugin.newRender().computeDigest(null, param);
			
			StorageAndCache store = plugin.getStorageAndCache();
			// The extension is the request's language, so the same parameters in different
			// languages are kept apart.
			String ext = getDigestExtension(serviceName, param);
			byte[] cached = store.retreiveData(digest, ext);
			
			if (cached != null)
			{
				// Cached replies are the UTF-8 bytes written by the store step below.
				return Utf8.fromBytes(cached);
			}
		}
		
		String url = plugin.getImageServiceURL(serviceName);
		
		// Create new HTTP object to request/get the response from the image service.
		HttpImpl http = new HttpImpl(url, null);
		plugin.addProxy(http);
		
		if (param != null)
		{
			Hash<String> values = PropertiesTools.fromProperties(param);
			Iterator<String> iter = values.keys();
			
			while(iter.hasNext())
			{
				String k = iter.next();
				// Set parameters for request
				http.setParameter(k, values.get(k));
			}
		}
		// Send the request
		http.request(true);
		
		String response = http.getData();
		
		// Reached with a digest only after a cache miss, since a hit has already returned.
		if (digest != null)
		{
			StorageAndCache store = plugin.getStorageAndCache();
			String ext = getDigestExtension(serviceName, param);
			store.storeData(digest, ext, Utf8.toBytes(response));
		} 
		
		return response;
	}
	
	/**
	 * Writes "lang" and "mml" into the caller's param, so they stay set after the call; a null
	 * lang leaves "lang" unset, so the cache extension becomes "en".
	 */
	public String mathml2accessible(String mml, String lang, Properties param)
	{
		if (lang != null)
		{
			PropertiesTools.setProperty(param, "lang", lang);
		}
		PropertiesTools.setProperty(param, "mml", mml);
		return service("mathml2accessible", param);
	}
	
	public String mathml2latex(String mml)
	{
		Properties param = PropertiesTools.newProperties();
		PropertiesTools.setProperty(param, "mml", mml);
		return service("mathml2latex", param);
	}
	
	public String latex2mathml(String latex)
	{
		Properties param = PropertiesTools.newProperties();
		PropertiesTools.setProperty(param, "latex", latex);
		return service("latex2mathml", param);
	}
	
	public String getMathML(String digest, String latex)
	{
		if (digest != null)
		{
			String content = plugin.getStorageAndCache().decodeDigest(digest);
			if (content != null)
			{
				// Content starting with "<" is taken as XML whose first line is the MathML:
				// "<math>...</math>\nrest" returns "<math>...</math>".
				if (StringTools.startsWith(content, "<"))
				{
					// Content is XML encoded
					int breakline = content.indexOf("\n", 0);
					return Std.substr(content, 0, breakline);
				}
				else
				{
					// Content is INI encoded
					IniFile iniFile = IniFile.newIniFileFromString(content);
					// Otherwise the content is parsed as INI text and the "mml" entry is the
					// MathML.
					String mathml = (String) iniFile.getProperties().get("mml");
					if (mathml != null)
					{
						return mathml;
					}
					else
					{
						// Failures come back as plain strings, not exceptions, so callers must
						// inspect the text.
						return "Error: mathml not found.";
					}
				}
			}
			else
			{
				return "Error: formula not found.";
			}
		}
		else if (latex != null)
		{
			return latex2mathml(latex);
		}
		else
		{
			return "Error: no digest or latex has been sent.";
		}
	}
	
	public static boolean hasCache(String serviceName)
	{
		if (serviceName.equals("mathml2accessible"))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * A missing or empty "lang" gives "en"; "es" gives "es".
	 */
	public static String getDigestExtension(String serviceName, Properties param)
	{
		String lang = PropertiesTools.getProperty(param, "lang", "en");
		if (lang != null && lang.length() == 0) lang = "en";
		return lang;
	}
	
	public String filter(String str, java.util.Properties prop) {
		// A new filter is built per call, so its lazily compiled link pattern is not kept between
		// calls.
		return new TextFilter(plugin).filter(str, prop);
	}
}
