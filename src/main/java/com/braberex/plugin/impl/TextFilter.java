package com.braberex.plugin.impl;

import com.braberex.plugin.api.ConfigurationKeys;
import com.braberex.plugin.api.Render;
import com.braberex.std.EReg;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;
import com.braberex.std.StringTools;
import com.braberex.system.PropertiesTools;

import java.util.Properties;

/**
 * Turns editor HTML into HTML whose math elements are replaced by rendered img tags. Everything
 * outside the math elements is copied through unchanged.
 */
public class TextFilter
{
	private PluginBuilderImpl plugin;
	private Render render;
	private EReg fixUrl;
	
	public static String NBSP = Std.fromCharCode(160); // non-breaking space
	
	public TextFilter(PluginBuilderImpl plugin) 
	{
		this.plugin = plugin;
		this.render = plugin.newRender();
		this.fixUrl = null;
	}
	
	/**
	 * prop may be null. Its "savemode" entry takes precedence over the configured save mode.
	 */
	public String filter(String text, Properties prop)
	{
		String saveMode = null;
		
		if (prop != null)
		{
			saveMode = PropertiesTools.getProperty(prop, "savemode");
		}
		
		if (saveMode == null)
		{
			// Not passing 'savemode' is allowed; fall back to the configured save mode.
			saveMode = plugin.getConfiguration().getProperty(ConfigurationKeys.SAVE_MODE, "xml");
		}
		
		// Assumes that any value differing from 'safeXml' is 'xml'.
		boolean safeXml = saveMode.equals("safeXml");
		TextFilterTags tags;
		
		if (safeXml)
		{
			tags = TextFilterTags.newSafeXml();
		}
		else
		{
			tags = TextFilterTags.newXml();
		}
		
		// The chosen tag set decides which characters mark a math element in the input.
		text = filterMath(tags, text, prop, safeXml);
		
		return text;
	}
	
	/**
	 * Copies text in order, replacing each complete math element with an image tag. If an opening
	 * tag has no closing tag, the loop stops and the rest of the text is copied as it is.
	 */
	private String filterMath(TextFilterTags tags, String text, Properties prop, boolean safeXML)
	{
		StringBuf output = new StringBuf();
		int n0 = 0;
		
		// find the next math tag at the input
		int n1 = text.indexOf(tags.in_mathopen, n0);
		while (n1 >= 0)
		{
			// copy the text between tags
			output.add(Std.substr(text, n0, n1 - n0));
			// n0 now points at the opening tag, so an unclosed element is kept verbatim by the
			// final copy.
			n0 = n1;
			
			// find the end of the math tag at the input
			n1 = text.indexOf(tags.in_mathclose, n0);
			if (n1 >= 0)
			{
				// math tag is well-formed
				n1 += tags.in_mathclose.length();
				String sub = Std.substr(text, n0, n1 - n0);
				if (safeXML)
				{
					// The regex is compiled on the first safe-XML element and reused for the rest
					// of this filter's lifetime.
					if (fixUrl == null)
					{
						fixUrl = new EReg("<a href=\"[^\"]*\"[^>]*>([^<]*)<\\/a>", "");
					}
					
					// replace links by their text
					sub = fixUrl.replace(sub, "$1");
					
					// decode HTML entities
					sub = html_entity_decode(sub);
					
					// eliminate intermediate code
					sub = StringTools.replace(sub, tags.in_double_quote, tags.out_double_quote);
					// Entities were decoded first, so the literal characters produced by these
					// replacements are not decoded a second time.
					sub = StringTools.replace(sub, tags.in_open, tags.out_open);
					sub = StringTools.replace(sub, tags.in_close, tags.out_close);
					sub = StringTools.replace(sub, tags.in_entity, tags.out_entity);
					sub = StringTools.replace(sub, tags.in_quote, tags.out_quote);
				}
				
				sub = math2Img(sub, prop);
				// The search resumes after the closing tag, so nested or overlapping tags are not
				// scanned again.
				n0 = n1;
				output.add(sub);
				// find the next math tag at the input
				n1 = text.indexOf(tags.in_mathopen, n0);
			}
		}
		
		// copy last section of text
		output.add(Std.substr(text, n0));
		
		return output.toString();
	}
	
	/**
	 * Writes centerbaseline, accessible and metrics into the caller's prop, so those values stay
	 * set after the call; a null prop is replaced by new properties that carry them. The image's
	 * pixel metrics are read back from output.
	 */
	private String math2Img(String math, Properties prop)
	{
		String img = "<img";
		
		Properties output = PropertiesTools.newProperties();
		if (prop == null)
		{
			prop = PropertiesTools.newProperties();
		}
		
		PropertiesTools.setProperty(prop, "centerbaseline", "false");
		PropertiesTools.setProperty(prop, "accessible", "true");
		PropertiesTools.setProperty(prop, "metrics", "true");
		
		String src = render.createImage(math, prop, output);
		img += (" src=\"" + src + "\"");
		
		//compose img attributes
		String alt = PropertiesTools.getProperty(output, "alt");
		String width = PropertiesTools.getProperty(output, "width");
		String height = PropertiesTools.getProperty(output, "height");
		String baseline = PropertiesTools.getProperty(output, "baseline");
		
		double dpi = Std.parseFloat(plugin.getConfiguration().getProperty(ConfigurationKeys.BRABEREX_DPI, "96"));
		boolean mml = plugin.getConfiguration().getProperty(ConfigurationKeys.FILTER_OUTPUT_MATHML, "false").equals("true");
		
		// Sizes are scaled to 96 dpi. For example, at dpi 192 the scale is 0.5, so a reported
		// width of 200 becomes 100.
		double scale = 96 / dpi;
		double dwidth = scale * Std.parseFloat(width);
		double dheight = scale * Std.parseFloat(height);
		double dbaseline = scale * Std.parseFloat(baseline);
		
		alt = html_entity_encode(alt);
		
		img += (" class=\"" +"Wirisformula" + "\"");
		img += (" alt=\"" + alt + "\"");
		img += (" width=\"" + (int) dwidth + "\"");
		img += (" height=\"" + (int) dheight + "\"");
		// Negative values move the image down. With height 40 and baseline 30 the offset is -10px,
		// which lines the formula's baseline up with the text.
		int verticalAlign = (int) (dbaseline - dheight);
		img += (" style=\"vertical-align:" + verticalAlign + "px\"");
		if (mml){
			String tag = plugin.getConfiguration().getProperty(ConfigurationKeys.EDITOR_MATHML_ATTRIBUTE, "data-mathml");
			// The raw MathML is re-encoded so the attribute value contains no literal angle
			// brackets, ampersands or quotes.
			img += (" " + tag + "=\"" + save_xml_encode(math) +"\"");
		}
		img += "/>";
		
		return img;
	}
	
	/**
	 * Convert back the basic HTML entities in a string.
	 */
	public static String html_entity_decode(String text)
	{
		// "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;" and not "<".
		text = StringTools.replace(text, "&lt;", "<");
		text = StringTools.replace(text, "&gt;", ">");
		text = StringTools.replace(text, "&quot;", "\"");
		text = StringTools.replace(text, "&nbsp;", NBSP);
		text = StringTools.replace(text, "&amp;", "&");
		return text;
	}
	
	/**
	 * Convert the basic characters to HTML entities.
	 */
	private String html_entity_encode(String text)
	{
		// "&" is encoded first, so the entities added by the later replacements are not escaped
		// again.
		text = StringTools.replace(text, "&", "&amp;");
		text = StringTools.replace(text, "<", "&lt;");
		text = StringTools.replace(text, ">", "&gt;");
		text = StringTools.replace(text, "\"", "&quot;");
		return text;
	}
	
	/**
	 * Encodes the string with the safe XML characters, the reverse of the
	 * replacements done on safe XML input.
	 */
	private String save_xml_encode(String text)
	{
		// Each out_ string maps back to its in_ counterpart, which reverses the replacements
		// filterMath makes in safe-XML mode.
		TextFilterTags tags = TextFilterTags.newSafeXml();
		
		// introduce intermediate code
		text = StringTools.replace(text, tags.out_double_quote, tags.in_double_quote);
		text = StringTools.replace(text, tags.out_open, tags.in_open);
		text = StringTools.replace(text, tags.out_close, tags.in_close);
		text = StringTools.replace(text, tags.out_entity, tags.in_entity);
		text = StringTools.replace(text, tags.out_quote, tags.in_quote);
		
		return text;
	}
}
