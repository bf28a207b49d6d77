package com.braberex.plugin;

import com.braberex.plugin.api.Render;
import com.braberex.plugin.dispatchers.CASDispatcher;
import com.braberex.plugin.impl.PluginBuilderImpl;
import com.braberex.plugin.impl.TextFilter;
import com.braberex.std.StringTools;
import com.braberex.system.Storage;
import com.braberex.util.sys.IniFile;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The web app's start. Reads the shipped configuration braberex.ini, makes the configured storage's
 * folders, and answers under app/: "cas" is the CAS page, "createimage" answers the showimage URL
 * of the posted mml (plain or entity-escaped) and its other parameters, preceded by the digest and
 * a colon when returnDigest is "true", and "showimage" answers the PNG of the formula that
 * "formula" names. The parameter "m" only picks the storage, and createimage's URL carries it.
 */
public class EngineServlet extends HttpServlet
{
	private Properties config;

	public void init()
	{
		config = IniFile.newIniFileFromString(Storage.loadResource("braberex.ini")).getProperties();
		new PluginBuilderImpl(config, null).getStorageAndCache();
	}

	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		String route = request.getPathInfo();
		Properties param = new Properties();
		for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements();)
		{
			String name = names.nextElement();
			param.setProperty(name, request.getParameter(name));
		}
		String m = (String) param.remove("m");
		Render render = new PluginBuilderImpl(config, request).newRender();
		if ("/cas".equals(route))
		{
			CASDispatcher.dispatch(config, request, response);
		}
		else if ("/createimage".equals(route))
		{
			String mml = (String) param.remove("mml");
			if (StringTools.startsWith(mml, "&lt;"))
			{
				mml = TextFilter.html_entity_decode(mml);
			}
			boolean returnDigest = "true".equals(param.remove("returnDigest"));
			String url = render.createImage(mml, param, null) + (m == null ? "" : "&m=" + StringTools.urlEncode(m));
			response.setContentType("text/plain; charset=utf-8");
			response.getWriter().print((returnDigest ? render.computeDigest(mml, param) + ":" : "") + url);
		}
		else if ("/showimage".equals(route))
		{
			byte[] png = render.showImage((String) param.remove("formula"), param);
			if (png == null)
			{
				response.sendError(HttpServletResponse.SC_NOT_FOUND, "Error: formula not found.");
				return;
			}
			response.setContentType("image/png");
			response.getOutputStream().write(png);
		}
		else
		{
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}
}
