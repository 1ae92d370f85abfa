/*
 * Streams a response body into a file. The constructor records the target and creates its parent
 * directories, onStart opens a FileOutputStream on it, onReceive writes each chunk, and onRelease
 * closes the stream. onReady, onCompleted and onFinish do no file work, so the stream stays open
 * until onRelease is called.
 */
package com.solsabex.framework.network.listener;

import android.text.TextUtils;

import com.solsabex.framework.network.HttpListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 使用FileOutputStream获取文件
 */

public class FileHttpListener implements HttpListener {

	/**
	 * Stays null when the constructor gets a null or empty path.
	 */
	private File file = null;
	private FileOutputStream output;

	/**
	 * @param path 文件路径
	 */
	public FileHttpListener(String path) {
		if (TextUtils.isEmpty(path))
			return;

		File file = new File(path);
		// Creates missing parent directories up front so opening the stream in onStart() does not
		// fail on them; a path with no parent directory needs none.
		File parent = file.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	@Override
	public boolean onReceive(byte[] buff, int offest, int size) {

		// Before onStart has opened the stream, chunks are dropped and the call still returns
		// true.
		if (output != null) {
			try {
				output.write(buff, offest, size);
			} catch (IOException e) {
				e.printStackTrace();
				// A write failure is reported to the caller as false.
				return false;
			}
		}
		return true;
	}

	@Override
	public void onFinish(int status) {
		onCompleted();
	}

	@Override
	public boolean onStart(String fileName) {
		try {
			// The stream truncates, so an existing file is overwritten from its first byte.
			output = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public boolean onRelease() {
		try {
			if (output != null)
				output.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public boolean onReady(long offset, long total) {
		return true;
	}

	@Override
	public boolean onCompleted() {
		return true;
	}

	@Override
	public boolean onUploadFile(InputStream is, OutputStream os, int cacheSize,
			String fileName, String fileContentType, long index, boolean isfinish,
			boolean isTooLarge) {
		return false;
	}
}
