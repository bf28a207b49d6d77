/*
 * Read-only view of a style's values, flags and flagsMask; BoxStyle implements it and reads other
 * styles through it when copying, joining and removing.
 */
package com.braberex.util.graphics;

public interface BoxStyleInterface {
	public boolean isFlagMask(int flag);
	public boolean isFlag(int flag);
	public int getColor();
	public int getLineWidth();
	public double getP();
	public double getZoom();
	public String getFontFamily();
	public int getFontSize();
	public int getScriptLevel();
	public int getFlags();
	public int getFlagsMask();
	public String getWidth();
	public String getMaxWidth();
	public int getAlign ();
	public String getClassType();
}
