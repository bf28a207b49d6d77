package com.braberex.plugin.impl;

import com.braberex.std.Hash;
import com.braberex.system.ServiceProvider;
import com.braberex.system.ServiceProviderListener;

/**
 * One HTTP request through ServiceProvider.callURL. The answer is kept for getData and handed on
 * to the listener, if there is one.
 */
public class HttpImpl implements ServiceProviderListener
{
	private String url;
	private ServiceProviderListener listener;
	private Hash<String> parameters = new Hash<String>();
	private String data;
	private String proxyHost;
	private int proxyPort;

	public HttpImpl(String url, ServiceProviderListener listener)
	{
		this.url = url;
		this.listener = listener;
	}

	public void setParameter(String name, String value)
	{
		parameters.set(name, value);
	}

	public void setProxy(String host, int port)
	{
		proxyHost = host;
		proxyPort = port;
	}

	/**
	 * A POST sends the parameters as a form; a GET sends none. An error status throws an Error.
	 */
	public void request(boolean post)
	{
		if (proxyHost != null)
		{
			// callURL opens its connection through the JVM's default proxy settings
			System.setProperty("http.proxyHost", proxyHost);
			System.setProperty("http.proxyPort", "" + proxyPort);
		}
		ServiceProvider.callURL(url, post ? parameters : null, this);
	}

	public String getData()
	{
		return data;
	}

	public void urlAnswerReceived(String url, Hash<String> parameters, String result)
	{
		data = result;
		if (listener != null)
		{
			listener.urlAnswerReceived(url, parameters, result);
		}
	}

	public void serviceAnswerReceived(String serviceName, Hash<String> parameters, String result)
	{
		throw new Error("HttpImpl calls no services");
	}
}
