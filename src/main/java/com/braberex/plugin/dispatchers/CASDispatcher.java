/*
 * Renders one of two HTML pages for a computer algebra tool, chosen by the request's mode
 * parameter. dispatch first settles the language, then prints either a bare applet page built from
 * per-language config templates or a container page with sizing options and a language list. Both
 * pages follow the same doctype line, and the writer is closed once the page is done.
 */
package com.braberex.plugin.dispatchers;

import com.braberex.plugin.LibBRABEREX;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class CASDispatcher {
	public static void dispatch(Properties config, HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		response.setContentType("text/html; charset=utf-8");
		PrintWriter out = response.getWriter();
		out.println("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">");

		// The language list must hold at least one entry, because the fallback below reads index
		// zero.
		String langs[] = LibBRABEREX.getAvailableCASLanguages(config.getProperty("wiriscaslanguages"));
		
		String mode = request.getParameter("mode");
		String lang = request.getParameter("lang");
		// For example, with languages en and es, a request with lang=fr or with no lang ends up
		// with en. Only listed values pass through, so the pages below only ever see a configured
		// language.
		if (lang == null || !LibBRABEREX.inArray(lang, langs)) {
			lang = langs[0];
		}
		
		// Any mode other than exactly applet, including a missing one, gets the container page.
		if (mode != null && mode.equals("applet"))
		{
			// Each setting is a template in which the LANG variable is replaced by the chosen
			// language, so one config can point at per-language applet files.
			String codebase = LibBRABEREX.replaceVariable(config.getProperty("wiriscascodebase"), "LANG", lang);
			String archive = LibBRABEREX.replaceVariable(config.getProperty("wiriscasarchive"), "LANG", lang);
			String className = LibBRABEREX.replaceVariable(config.getProperty("wiriscasclass"), "LANG", lang);
			printCAS(out, codebase, archive, className);
		}
		else
		{
			printCASContainer(out, config, langs, lang);				
		}
		out.close();
	}
	
	private static void printCAS(PrintWriter out, String codebase, String archive, String className)
	{
		// The applet fills the whole window: html and body get full height with no margin or
		// scrollbars. Each attribute value is entity-escaped before it goes inside its quotes.
		out.print(
			"<html>" +
				"<head>" +
					"<style type=\"text/css\">" +
						"/*<!--*/" +
							" html, body { height: 100%; } " +
							"body { overflow: hidden; margin: 0; } " +
							"applet { height: 100%; width: 100%; } " +
						"/*-->*/" +
					"</style>" +
				"</head>" +
				
				"<body>" +
					"<applet id=\"applet\" alt=\"BRABEREX CAS\" codebase=\"" + LibBRABEREX.htmlentities(codebase, true) + "\" archive=\"" + LibBRABEREX.htmlentities(archive, true) + "\" code=\"" + LibBRABEREX.htmlentities(className, true) + "\">" +
						"<p>You need JAVA&reg; to use BRABEREX tools.<br />FREE download from <a target=\"_blank\" href=\"http://www.java.com\">www.java.com</a></p>" +
					"</applet>" +
				"</body>" +
			"</html>"
		);
	}

	private static void printCASContainer(PrintWriter out, Properties config, String langs[], String lang)
	{
		// The page loads the chosen language's strings script and a shared script from relative
		// resource paths. The width and height fields start from the CAS_width and CAS_height
		// config values.
		out.print(
			"<html>" +
				"<head>" +
					"<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"/>" +
					"<script type=\"text/javascript\" src=\"../resources/lang/" + lang + "/strings.js\"></script>" +
					"<script type=\"text/javascript\" src=\"../resources/cas.js\"></script>" +
					"<title>BRABEREX CAS</title>" +
					"<style type=\"text/css\">" +
						"/*<!--*/" +
							" html, body, #optionForm { height: 100%; } " +
							"body { overflow: hidden; margin: 0; } " +
							"#controls { width: 100%; } " +
						"/*-->*/" +
					"</style>" +
				"</head>" +
				"<body>" +
					"<form id=\"optionForm\">" +
						"<div id=\"appletContainer\"></div>" +
						"<table id=\"controls\">" +
							"<tr>" +
								"<td>Width</td>" +
								"<td><input name=\"width\" type=\"text\" value=\"" + config.getProperty("CAS_width") + "\"/></td>" +
								"<td><input name=\"executeonload\" type=\"checkbox\"/> Calculate on load</td>" +
								"<td><input name=\"toolbar\" type=\"checkbox\" checked /> Show toolbar</td>" +
								"<td>Language <select id=\"languageList\">"
		);
		// Add languages offered to the interface.
		for (int i = 0; i < langs.length; ++i)
		{
			// Each language is escaped once and used as both the option value and its visible
			// label. No option is marked selected here.
			String lang_ = LibBRABEREX.htmlentities(langs[i], true);
			out.print("<option value=\"" + lang_ + "\">" + lang_ + "</option>");
		}
		out.print(						"</select></td>" +
							"</tr>" +
							"<tr>" +
								"<td>Height</td>" +
								"<td><input name=\"height\" type=\"text\" value=\"" + config.getProperty("CAS_height") + "\"/></td>" +
								"<td><input name=\"focusonload\" type=\"checkbox\"/> Focus on load</td>" +
								"<td><input name=\"level\" type=\"checkbox\"/> Elementary mode</td>" +
								"<td></td>" +
							"</tr>" +
							"<tr>" +
								"<td colspan=\"5\"><input id=\"submit\" value=\"Accept\" type=\"button\"/> <input id=\"cancel\" value=\"Cancel\" type=\"button\"/></td>" +
							"</tr>" +
						"</table>" +
					"</form>" +
				"</body>" +
			"</html>"
		);	
	}
}
