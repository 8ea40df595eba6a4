/*
 * Downloads the whole body of a URL into memory.
 */
package com.sellara.videosengracadoswhatsapptopbr.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapUtil {

	/**
	 * Downloads the image at the URL; null when the download fails.
	 */
	public static byte[] getImageBytesFromURL(String url) {
		// try-with-resources closes the stream on every path; any IOException, including a
		// malformed URL, makes the method return null.
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			// read returns -1 at the end of the stream, and each chunk copies only the bytes
			// actually read.
			while ((read = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}
}
