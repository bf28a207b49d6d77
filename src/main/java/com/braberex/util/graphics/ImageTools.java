package com.braberex.util.graphics;

import com.braberex.std.Bytes;
import com.braberex.system.Storage;

/**
 * File and comparison helpers over one ImageBuilderInterface. Files are read and written in the
 * builder's first format.
 */
public class ImageTools {
	ImageBuilderInterface builder;

	public ImageTools(ImageBuilderInterface builder) {
		this.builder = builder;
	}

	public ImageBuilderInterface getImageBuilderInterface() {
		return builder;
	}

	public ImageInterface loadFromFile(String file) {
		byte[] data = Storage.newStorage(file).readBinary();
		return builder.load(Bytes.ofData(data), builder.getFormats()[0]);
	}

	public void saveToFile(ImageInterface img, String file) {
		Bytes bytes = img.save(builder.getFormats()[0]);
		Storage.newStorage(file).writeBinary(bytes.getData());
	}

	/**
	 * True when both images have the same size and every pixel holds the same value.
	 */
	public boolean compare(ImageInterface img1, ImageInterface img2) {
		if (img1.getWidth() != img2.getWidth() || img1.getHeight() != img2.getHeight()) {
			return false;
		}
		for (int y = 0; y < img1.getHeight(); y++) {
			for (int x = 0; x < img1.getWidth(); x++) {
				if (img1.getRGB(x, y) != img2.getRGB(x, y)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * A new image of the same size, white where the pixels are equal and red where they differ;
	 * null when the sizes differ.
	 */
	public ImageInterface difference(ImageInterface img1, ImageInterface img2) {
		int w = img1.getWidth();
		int h = img1.getHeight();
		if (w != img2.getWidth() || h != img2.getHeight()) {
			return null;
		}
		ImageInterface img = builder.newImage(w, h);
		img.clearWithColor(0xffffffff);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (img1.getRGB(x, y) != img2.getRGB(x, y)) {
					img.setRGB(x, y, 0xffff0000);
				}
			}
		}
		return img;
	}
}
