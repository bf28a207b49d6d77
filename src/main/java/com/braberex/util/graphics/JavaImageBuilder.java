/*
 * Creates JavaImageImpl images, either blank at a given size or decoded from bytes with ImageIO.
 * I/O failures, and data ImageIO cannot decode (read returns null), are rethrown as Error;
 * getFormats reports only "png".
 */
package com.braberex.util.graphics;

import com.braberex.std.Bytes;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class JavaImageBuilder implements ImageBuilderInterface {
	public ImageInterface newImage(int w, int h) {
		return new JavaImageImpl(w, h);
	}
	
	public ImageInterface load(Bytes bytes, String format) {
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes.getData());
		BufferedImage bi;
		try {
			bi = ImageIO.read(bais);
		} catch (IOException e) {
			throw new Error(e);
		}
		if (bi == null) {
			throw new Error("Unrecognized image data.");
		}
		return new JavaImageImpl(bi);
	}
	
	public String[] getFormats() {
		return new String[] {"png"};
	}
}
