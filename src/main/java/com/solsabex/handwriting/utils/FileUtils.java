/*
 * Stream and file helpers. readText reads a whole file into memory through copy and decodes it
 * with the given charset.
 */
package com.solsabex.handwriting.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	public static final String fileSeparator = System
			.getProperty("file.separator");

	public static void copy(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[1024];
		int read = 0;

		// Copies at most 1024 bytes per pass until read returns -1; neither stream is closed here.
		while ((read = in.read(buffer, 0, 1024)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	public static String readText(File f, String charsetName) {
		if (f == null) {
			// A null file gives an empty string, while any read failure, including an unknown
			// charset name, returns null.
			return "";
		}

		FileInputStream fis = null;
		ByteArrayOutputStream baos = null;

		try {
			fis = new FileInputStream(f);
			baos = new ByteArrayOutputStream();
			copy(fis, baos);
			return new String(baos.toByteArray(), charsetName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Both streams are closed whether or not the read succeeded.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
