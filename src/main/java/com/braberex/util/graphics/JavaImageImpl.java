/*
 * Wraps a BufferedImage, either given or created as ARGB, together with one Graphics2D made at
 * construction and a remembered background colour. clearWithColor sets that colour, isBackground
 * tests pixels against it, and subImage passes it on to the piece it cuts out.
 */
package com.braberex.util.graphics;

import com.braberex.std.Bytes;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class JavaImageImpl implements ImageInterface {
	
	BufferedImage image;
	Graphics2D graphics;
	/**
	 * Starts at -1 (opaque white as ARGB) until clearWithColor sets it.
	 */
	int backColor;
	
	public JavaImageImpl(int w, int h) {
		backColor = -1;
		image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		graphics = image.createGraphics();
	}
	
	public JavaImageImpl(BufferedImage image) {
		backColor = -1;
		this.image = image;
		graphics = image.createGraphics();
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	public int getRGB(int x, int y) {
		return image.getRGB(x, y);
	}

	public void setRGB(int x, int y, int rgb) {
		image.setRGB(x, y, rgb);
	}

	public void clearWithColor(int color) {
		backColor = color;
		graphics.setColor(new Color(color, true));
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		// Reads the stored pixel back, so backColor equals what getRGB returns for filled pixels;
		// this needs at least one pixel.
		backColor = getRGB(0, 0);
	}

	public ClientGraphicsContext getClientGraphics() {
		throw new Error("Notimplemented.");
	}

	public BufferedImage getBuffer() {
		return image;
	}

	public ImageInterface subImage(int x, int y, int w, int h) {
		int w0 = image.getWidth();
		int h0 = image.getHeight();
		JavaImageImpl sub;
		// When any part of the rectangle lies outside, a new image is filled with the background
		// and the source is drawn at -x,-y. For example, x=-2 leaves two background columns on the
		// left. Otherwise getSubimage shares this image's pixels.
		if(x < 0 || y < 0 || w + x > w0 || h + y > h0) {
			BufferedImage newImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics g = newImage.getGraphics();
			g.setColor(new Color(backColor, true));
			g.fillRect(0, 0, w, h);
			g.drawImage(image, -x, -y, null);
			sub = new JavaImageImpl(newImage);
		} else {
			sub = new JavaImageImpl(image.getSubimage(x, y, w, h));
		}
		// The result keeps this image's background colour, so isBackground agrees on both.
		sub.backColor = backColor;
		return sub;
	}

	public Bytes save(String format) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, format, baos);
		} catch (IOException e) {
			// An encoding failure reaches callers as an unchecked Error.
			throw new Error(e);
		}
		return Bytes.ofData(baos.toByteArray());
	}

	public void destroy() {
		return;
	}

	public boolean isBackground(int x, int y) {
		return getRGB(x, y) == backColor;
	}

}
