/*
 * Holds the configuration and a storage made on first use, and hands both to RenderImpl, along
 * with the showimage path, the image service URL and the proxy settings. EngineServlet builds one
 * of these for each request, passing the request as storageParameters, and one at start-up with
 * null.
 */
package com.braberex.plugin.impl;

import com.braberex.plugin.api.ConfigurationKeys;
import com.braberex.plugin.api.Render;
import com.braberex.plugin.storage.ContainerStorageAndCache;
import com.braberex.plugin.storage.StorageAndCache;
import com.braberex.std.Std;

import java.util.Properties;

/**
 * Builds the engine's parts from the configuration. storageParameters, such as the servlet
 * request, is handed on to the storage when it is initialised.
 */
public class PluginBuilderImpl
{
	private Properties configuration;
	private Object storageParameters;
	private StorageAndCache storage;

	public PluginBuilderImpl(Properties configuration, Object storageParameters)
	{
		this.configuration = configuration;
		this.storageParameters = storageParameters;
	}

	public Properties getConfiguration()
	{
		return configuration;
	}

	public Render newRender()
	{
		return new RenderImpl(this);
	}

	public StorageAndCache getStorageAndCache()
	{
		// The container is made and initialised on the first call and then reused, but only by
		// this builder; each new PluginBuilderImpl initialises a container of its own.
		if (storage == null)
		{
			ContainerStorageAndCache container = new ContainerStorageAndCache();
			container.init(storageParameters, configuration);
			storage = container;
		}
		return storage;
	}

	public String getImageServiceURL(String serviceName)
	{
		// This is plain concatenation, so a base ending in a slash, such as ".../services/", gives
		// ".../services/render"; an unset key gives "null" followed by the name.
		return configuration.getProperty(ConfigurationKeys.IMAGE_SERVICE_URL) + serviceName;
	}

	public void addProxy(HttpImpl http)
	{
		String host = configuration.getProperty(ConfigurationKeys.PROXY_HOST, "");
		// With an empty or missing host the request gets no proxy. A missing port defaults to 80,
		// and Std.parseInt turns a port with no leading digits into 0.
		if (host.length() > 0)
		{
			http.setProxy(host, Std.parseInt(configuration.getProperty(ConfigurationKeys.PROXY_PORT, "80")));
		}
	}
}
