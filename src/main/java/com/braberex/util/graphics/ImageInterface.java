/*
 * In-memory image supporting pixel get and set, clearing to a colour, a drawing context,
 * sub-images, destroy, and encoding to bytes in a named format.
 */
package com.braberex.util.graphics;

import com.braberex.std.Bytes;

public interface ImageInterface {
	public int getWidth();
	public int getHeight();
	public int getRGB(int x, int y);
	public void setRGB(int x, int y, int value);
	public void clearWithColor(int value);
	public boolean isBackground(int x, int y);
	public ClientGraphicsContext getClientGraphics();
	public void destroy();
	public ImageInterface subImage(int _x, int _y, int _width, int _height);
	public Bytes save(String format);
}
