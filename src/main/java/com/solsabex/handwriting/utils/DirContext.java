/*
 * Static holder for the base directory. The template file is "gr.js" inside it, or a relative
 * "gr.js" if the directory is unset.
 */
package com.solsabex.handwriting.utils;

import java.io.File;

public class DirContext {

	private static File dir;

	public static File getDir() {
		return dir;
	}

	public static void setDir(File dir) {
		DirContext.dir = dir;
	}

	public static File getTemplateFile() {
		return new File(getDir(), "gr.js");

	}
}
