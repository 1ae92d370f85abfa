/*
 * Unpacks a custom container file into a directory. decode checks a leading 'y' byte and a short
 * version of 1. decodePayload then checks the 'z' and 'c' markers and a format byte of 1 and
 * copies the rest of the stream to a temp file, which unzip extracts into the target path. The
 * temp file is cleared on construction and on decode's fall-through failure path.
 */
package com.cyvorio.rc.commons.xutils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CartoonDecoder {

	private int formatVersion = 1;// 文件格式版本号

	private int dataSize = 1;

	// 临时文件地址
	private File tempFile;

	public CartoonDecoder() {
		tempFile = new File(DirContext.getTmpDir(), "cartoon.tmp");
		if (tempFile.exists()) {
			tempFile.delete();
		}
	}

	/**
	 * 文件格式不符或解析异常时清理临时文件并返回false
	 */
	public boolean decode(String fileIn, String path) {

		File fileInput = new File(fileIn);
		if (!fileInput.exists()) {
			return false;
		}

		DataInputStream dis = null;
		try {
			dis = new DataInputStream(new FileInputStream(fileInput));

			byte y = dis.readByte();

			if (y == 'y') {
				short versionStub = dis.readShort();
				if (versionStub == 1) {
					return decodePayload(path, dis);
				}
			}
			// illegal file format or format version error
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}

		// Reached when the 'y' or version check fails or an exception is caught; a false result
		// from decodePayload returns earlier and skips this cleanup.
		if (tempFile.exists()) {
			tempFile.delete();
		}
		return false;
	}

	/**
	 *
	 * @param path 解析到本地文件夹的地址
	 */
	private  boolean decodePayload(String path,DataInputStream dis) throws IOException {

		// Overwrites the field default with the file's own format byte, and only 1 proceeds; the
		// byte between dataSize and 'c' is read and skipped.
		formatVersion = dis.readByte();
		byte z = dis.readByte();
		if (z == 'z') {
			dataSize = dis.readShort();
			dis.readByte();
			byte c = dis.readByte();
			if (c == 'c' && formatVersion == 1) {

				// Everything after the 'c' marker is the zip payload that is copied to tempFile.
				FileUtils.writeToFile(dis, tempFile);
				if(tempFile.exists()){
					File outputDir = new File(path);
					if (!outputDir.exists())
						outputDir.mkdirs();
					return unzip(tempFile.getAbsolutePath(), outputDir.getAbsolutePath());
				}
			}
		}
		return false;
	}

	public void prepare() {
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		// Compares canonical paths, so ".." segments are resolved first; the appended separator
		// stops "/out2" from matching base "/out".
		return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}


	private boolean unzip(String zipPath, String path)  {
		ZipInputStream inputZip = null;
		try {
			inputZip = new ZipInputStream(new FileInputStream(zipPath));
			File baseDir = new File(path);
			ZipEntry zipEntry;
			String szName = "";
			while ((zipEntry = inputZip.getNextEntry()) != null) {
				szName = zipEntry.getName();

				if (zipEntry.isDirectory()) {
					// strip the trailing separator of the folder name
					szName = szName.substring(0, szName.length() - 1);
					File folder = new File(path + File.separator + szName);
					// Entries that resolve outside the target directory are skipped, not
					// extracted, and they do not make the result false.
					if (!isInsideDir(baseDir, folder)) {
						continue;
					}
					folder.mkdirs();
				} else {
					File file = new File(path + File.separator + szName);
					if (!isInsideDir(baseDir, file)) {
						continue;
					}
					file.getParentFile().mkdirs();
					file.createNewFile();
					// get the output stream of the file
					FileOutputStream out = new FileOutputStream(file);
					try {
						int len;
						byte[] buffer = new byte[1024];
						// read (len) bytes into buffer
						while ((len = inputZip.read(buffer)) != -1) {
							// write (len) byte from buffer at the position 0
							out.write(buffer, 0, len);
							out.flush();
						}
					} finally {
						out.close();
					}
				}
			}
			// Returns true after every entry is handled, even if some were skipped.
			return true;
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally {
			if(inputZip != null) {
				try {
					inputZip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}


}
