/*
 * Turns MathML and its rendering parameters into a digest, a showimage URL and PNG bytes.
 * computeDigest writes the formula as INI text and lets the storage turn that text into a digest.
 * showImage looks the digest up in the cache. On a miss it decodes the stored formula, POSTs it
 * with the configured dpi to the image service's "render", and caches the answer under the same
 * digest.
 */
package com.braberex.plugin.impl;

import com.braberex.plugin.api.ConfigurationKeys;
import com.braberex.plugin.api.Render;
import com.braberex.plugin.storage.StorageAndCache;
import com.braberex.std.StringBuf;
import com.braberex.std.StringTools;
import com.braberex.system.PropertiesTools;
import com.braberex.system.TypeTools;
import com.braberex.util.sys.IniFile;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Renders formulas through the image service's "render". A formula is stored INI-encoded: its
 * MathML under "mml", then its other parameters in key order.
 */
public class RenderImpl implements Render
{
	private PluginBuilderImpl plugin;

	public RenderImpl(PluginBuilderImpl plugin)
	{
		this.plugin = plugin;
	}

	public String computeDigest(String mml, Properties param)
	{
		if (mml == null)
		{
			mml = PropertiesTools.getProperty(param, "mml");
		}
		StringBuf content = new StringBuf();
		// mml comes first and the other keys follow in sorted order. Equal formulas therefore
		// always give equal text, and so an equal digest, whatever order the Properties hold them
		// in.
		content.add("mml=" + IniFile.escape(mml) + "\n");
		if (param != null)
		{
			for (String key : new TreeSet<String>(param.stringPropertyNames()))
			{
				// Skipping "mml" keeps it from being written twice, since showImage re-digests
				// decoded formulas that carry it as a parameter.
				if (!key.equals("mml"))
				{
					content.add(key + "=" + IniFile.escape(param.getProperty(key)) + "\n");
				}
			}
		}
		return plugin.getStorageAndCache().codeDigest(content.toString());
	}

	public String createImage(String mml, Properties param, Properties output)
	{
		String digest = computeDigest(mml, param);
		if (output != null)
		{
			// The digest was stored just above, so showImage with a null param goes straight to
			// the cache or the service. The PNG header then supplies the width, the height and the
			// baseline.
			readMetrics(showImage(digest, null), output);
			String lang = PropertiesTools.getProperty(param, "lang");
			String alt = new TextServiceImpl(plugin).mathml2accessible(mml, lang, PropertiesTools.newProperties());
			PropertiesTools.setProperty(output, "alt", alt);
		}
		return plugin.getConfiguration().getProperty(ConfigurationKeys.SHOWIMAGE_PATH) + "?formula=" + StringTools.urlEncode(digest);
	}

	public byte[] showImage(String digest, Properties param)
	{
		// Overriding parameters make a new formula. For example, the decoded {mml, color=red}
		// merged with {color=blue} is stored and rendered under its own digest, and the original
		// image is left untouched.
		if (param != null && !param.isEmpty())
		{
			Properties formula = decode(digest);
			if (formula == null)
			{
				return null;
			}
			formula.putAll(param);
			digest = computeDigest(null, formula);
		}
		StorageAndCache store = plugin.getStorageAndCache();
		byte[] png = store.retreiveData(digest, "png");
		if (png == null)
		{
			// On a cache miss the digest must still decode to a formula; otherwise null is
			// returned, which EngineServlet answers with a 404.
			Properties formula = decode(digest);
			if (formula == null)
			{
				return null;
			}
			HttpImpl http = new HttpImpl(plugin.getImageServiceURL("render"), null);
			plugin.addProxy(http);
			// dpi is set before the formula's keys, so a stored "dpi" parameter replaces it in the
			// request.
			http.setParameter("dpi", plugin.getConfiguration().getProperty(ConfigurationKeys.BRABEREX_DPI, "96"));
			for (String key : formula.stringPropertyNames())
			{
				http.setParameter(key, formula.getProperty(key));
			}
			http.request(true);
			png = TypeTools.string2ByteData_iso8859_1(http.getData()).getData();
			store.storeData(digest, "png", png);
		}
		return png;
	}

	/**
	 * The stored formula's MathML and parameters, or null when digest names none. XML-encoded
	 * content holds only the MathML, on its first line.
	 */
	private Properties decode(String digest)
	{
		String content = plugin.getStorageAndCache().decodeDigest(digest);
		if (content == null)
		{
			return null;
		}
		// Content starting with '<' is bare MathML rather than INI text, so no parameters come
		// from it.
		if (StringTools.startsWith(content, "<"))
		{
			int breakline = content.indexOf("\n");
			Properties p = PropertiesTools.newProperties();
			p.setProperty("mml", breakline < 0 ? content : content.substring(0, breakline));
			return p;
		}
		return IniFile.newIniFileFromString(content).getProperties();
	}

	/**
	 * Reads width and height from the PNG's header and baseline from its "baseline" text chunk.
	 */
	private static void readMetrics(byte[] png, Properties output)
	{
		ByteBuffer b = ByteBuffer.wrap(png);
		// Skips the 8-byte PNG signature. Each chunk is a 4-byte big-endian length, a 4-byte type,
		// len bytes of data and a 4-byte CRC, which is why pos advances by 12 + len.
		int pos = 8;
		while (pos + 8 <= png.length)
		{
			int len = b.getInt(pos);
			String type = new String(png, pos + 4, 4, StandardCharsets.ISO_8859_1);
			if (type.equals("IHDR"))
			{
				// IHDR data begins with the width and then the height, each a 4-byte big-endian
				// integer.
				output.setProperty("width", "" + b.getInt(pos + 8));
				output.setProperty("height", "" + b.getInt(pos + 12));
			}
			else if (type.equals("tEXt"))
			{
				String text = new String(png, pos + 8, len, StandardCharsets.ISO_8859_1);
				// A tEXt chunk holds a keyword, a NUL byte and then the text. So "baseline", NUL,
				// "12" gives a baseline of "12" through substring(9), which skips 8 letters plus
				// the NUL.
				if (text.startsWith("baseline\0"))
				{
					output.setProperty("baseline", text.substring(9));
				}
			}
			pos += 12 + len;
		}
	}
}
