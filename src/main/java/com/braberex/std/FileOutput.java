package com.braberex.std;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Wrapper for a FileOutputStream wrapped in a DataOutputStream.
 *
 */
public class FileOutput {
	/**
	 * Writes raw bytes with no length prefixes or separators.
	 */
	FileOutputStream base;
	DataOutputStream data;
    /**
     * Creates a new FileOutput by either creating or appending to the given path
     * according to the value of {@code append}.
     * @param path
     * @param append
     */
	public FileOutput(String path, boolean append){
		try {
			base = new FileOutputStream(path, append);
			data = new DataOutputStream(base);
		} catch (Exception ex) {
			throw new Error(ex);
		}
	}
    /**
     * The text is written as UTF-8 with no length prefix, so the reader must know where it ends.
     */
    public void writeString(String text) {
		try {
			byte[] bytes = text.getBytes("utf-8");
			data.write(bytes);
		} catch (IOException e) {
			throw new Error(e);
		}
	}
	public void writeFullBytes(Bytes bytes, int pos, int len) {
		try {
			data.write(bytes.getData(), pos, len);
		} catch (IOException e) {
			throw new Error(e);
		}
	}
	/**
	 * Flushes the DataOutputStream wrapper before the file stream beneath it.
	 */
	public void flush() {
		try {
			data.flush();
			base.flush();
		} catch (IOException e) {
			throw new Error(e);
		}
	}
	public void close() {
		try {
			base.close();
		} catch (IOException e) {
			throw new Error(e);
		}
	}
}
