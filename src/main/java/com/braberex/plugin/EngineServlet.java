package com.braberex.plugin;

import com.braberex.plugin.api.Render;
import com.braberex.plugin.dispatchers.CASDispatcher;
import com.braberex.plugin.impl.PluginBuilderImpl;
import com.braberex.system.Storage;
import com.braberex.util.sys.IniFile;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The web app's start. Reads the shipped configuration braberex.ini and answers under app/: "cas"
 * is the CAS page, "createimage" answers the showimage URL of the posted mml and its other
 * parameters, and "showimage" answers the PNG of the formula that "formula" names.
 */
public class EngineServlet extends HttpServlet
{
	private Properties config;

	public void init()
	{
		config = IniFile.newIniFileFromString(Storage.loadResource("braberex.ini")).getProperties();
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
		Render render = new PluginBuilderImpl(config, request).newRender();
		if ("/cas".equals(route))
		{
			CASDispatcher.dispatch(config, request, response);
		}
		else if ("/createimage".equals(route))
		{
			String mml = (String) param.remove("mml");
			response.setContentType("text/plain; charset=utf-8");
			response.getWriter().print(render.createImage(mml, param, null));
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
