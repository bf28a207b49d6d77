package com.braberex.plugin.api;

import java.util.Properties;

/**
 * Text conversions done by the image service, and the filter that renders the math of a text.
 */
public interface TextService
{
	public String service(String serviceName, Properties param);

	public String mathml2accessible(String mml, String lang, Properties param);

	public String mathml2latex(String mml);

	public String latex2mathml(String latex);

	public String getMathML(String digest, String latex);

	public String filter(String str, Properties prop);
}
