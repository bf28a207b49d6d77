package com.braberex.util.graphics;

import com.braberex.std.Bytes;

/**
 * Makes images of one technology. The first of getFormats is the format images are saved in.
 */
public interface ImageBuilderInterface {
	public ImageInterface newImage(int w, int h);
	public ImageInterface load(Bytes bytes, String format);
	public String[] getFormats();
}
