package com.braberex.plugin.api;

/**
 * Names of the engine's configuration keys.
 */
public class ConfigurationKeys
{
	/** "xml" or "safeXml": how math elements are written in the text that TextFilter reads. */
	public static final String SAVE_MODE = "braberex.savemode";
	/** The resolution images are rendered at; TextFilter scales their sizes back to 96 dpi. */
	public static final String BRABEREX_DPI = "braberex.dpi";
	/** "true" makes TextFilter add the MathML to each img tag. */
	public static final String FILTER_OUTPUT_MATHML = "braberex.filter.outputmathml";
	/** The name of the img attribute that holds the MathML. */
	public static final String EDITOR_MATHML_ATTRIBUTE = "braberex.editor.mathmlattribute";
	/** Folder of the formula files. */
	public static final String FORMULA_FOLDER = "braberex.formulafolder";
	/** Folder of the cached images and texts. */
	public static final String CACHE_FOLDER = "braberex.cachefolder";
	/** The image service's base URL; the service's name is appended to it. */
	public static final String IMAGE_SERVICE_URL = "braberex.imageservice.url";
	/** Proxy for the image service requests; none when empty. */
	public static final String PROXY_HOST = "braberex.proxy.host";
	public static final String PROXY_PORT = "braberex.proxy.port";
	/** The server-absolute path of the web app's showimage. */
	public static final String SHOWIMAGE_PATH = "braberex.showimage.path";
}
