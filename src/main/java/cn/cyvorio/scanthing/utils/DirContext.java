/*
 * Resolves app folders under an "as_teacher" directory in external storage and creates each folder
 * on demand. getDir joins the root with an enum's folder name through ensureDir. ensureDir calls
 * mkdirs when the path is missing or is not a directory, and returns the File whether or not that
 * call succeeded.
 */
package cn.cyvorio.scanthing.utils;

import android.os.Environment;

import java.io.File;

public class DirContext {

	public static File getDir(DirName dirName) {
		return ensureDir(getRootDir(), dirName.getFolderName());
	}

	public static File ensureDir(File parent, String path) {
		File file = new File(parent, path);
		if (!file.exists() || !file.isDirectory()) {
			file.mkdirs();
		}
		return file;
	}
	
	public static File getRootDir() {
		return new File(Environment.getExternalStorageDirectory(), "as_teacher");
	}

	public static File getImageDir() {
		return getDir(DirName.Image);
	}

	public static File getDownloadDir() {
		return getDir(DirName.DownLoad);
	}

	public static File getVideoDir() {
		return getDir(DirName.Video);
	}

	/**
	 * Maps each folder constant to its on-disk name; names are case-sensitive, so DownLoad
	 * resolves to "downLoad".
	 */
	enum DirName {
		Image("images"),
		Preload("preload"),
		Audio("audio"),
		Video("video"),
		DownLoad("downLoad");

		DirName(String folderName) {
			this.folderName = folderName;
		}

		public String getFolderName() {
			return folderName;
		}

		private String folderName;
	}
}
