/*
 * Builds the marker strings the text filter uses to find and rewrite math: a safe XML set, where
 * tags, entities and quotes arrive as substitute characters, and a plain XML set. Each factory
 * sets the five in_ markers and then calls init, which derives the rest.
 */
package com.braberex.plugin.impl;

import com.braberex.std.Std;

public class TextFilterTags 
{
	public String in_mathopen;
	public String in_mathclose;
	
	public String in_double_quote;
	public String out_double_quote;
			
	public String in_open;
	public String out_open;
			
	public String in_close;
	public String out_close;
			
	public String in_entity;
	public String out_entity;
			
	public String in_quote;
	public String out_quote;
	
	public String in_appletopen;
	public String in_appletclose;
	
	public static TextFilterTags newSafeXml()
	{
		TextFilterTags tags = new TextFilterTags();
		
		tags.in_open = Std.fromCharCode(171);
		tags.in_close = Std.fromCharCode(187);
		tags.in_entity = Std.fromCharCode(167);
		tags.in_quote = "`";
		tags.in_double_quote = Std.fromCharCode(168);
		
		tags.init(tags);
		return tags;
	}
	
	public static TextFilterTags newXml()
	{
		TextFilterTags tags = new TextFilterTags();
		
		tags.in_open = "<";
		tags.in_close = ">";
		tags.in_entity = "&";
		tags.in_quote = "'";
		tags.in_double_quote = "\"";
		
		tags.init(tags);
		return tags;
	}
	
	/**
	 * Runs on the same object it receives, so in_open and in_close must already be set; it builds
	 * the math and applet markers from them and sets every out_ field to plain XML characters, so
	 * the out_ side is the same in both sets.
	 */
	private void init(TextFilterTags tags)
	{
		tags.in_appletopen = in_open + "applet";
		tags.in_appletclose = in_open + "/applet" + in_close;
		
		tags.in_mathopen = in_open + "math";
		tags.in_mathclose = in_open + "/math" + in_close;
		
		tags.out_open = "<";
		tags.out_close = ">";
		tags.out_entity = "&";
		tags.out_quote = "'";
		tags.out_double_quote = "\"";
	}

}
