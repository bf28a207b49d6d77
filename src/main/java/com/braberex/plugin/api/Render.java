package com.braberex.plugin.api;

import java.util.Properties;

/**
 * Turns formulas into images, stored and cached by digest.
 */
public interface Render
{
	/**
	 * Returns the URL of the formula's image. A non-null output receives its width, height,
	 * baseline and alt text.
	 */
	public String createImage(String mml, Properties param, Properties output);

	/**
	 * Stores the formula (its MathML and parameters) and returns the digest that names it. A null
	 * mml is taken from param's "mml".
	 */
	public String computeDigest(String mml, Properties param);

	/**
	 * Returns the PNG of the formula named by digest, or null when there is no such formula. A
	 * non-empty param overrides the formula's own parameters and makes an image of its own.
	 */
	public byte[] showImage(String digest, Properties param);
}
