/*
 * Computes MD5 digests of strings and files and renders them as lowercase hex, two characters per
 * byte. md5 hashes the string's default-charset bytes in a single call. md5File streams the file
 * through a DigestInputStream and then formats the finished digest with byteArrayToHexString.
 */
package com.solsabex.framework.security;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
	private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5","6","7","8","9", "a", "b", "c", "d", "e", "f" };

	/**
	 * 转换字节数组为16进制字串
	 *
	 * @param b
	 *            字节数组
	 * @return 16进制字串
	 */
	public static String byteArrayToHexString(byte[] b) {
		StringBuffer resultSb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			resultSb.append(byteToHexString(b[i]));
		}
		return resultSb.toString();
	}

	/**
	 * 转换字节为16进制字串
	 *
	 * @param b
	 *            字节
	 * @return 16进制字串
	 */
	private static String byteToHexString(byte b) {
		// A negative byte is shifted into 0..255 so both indexes stay within HEX_DIGITS; for
		// example -1 becomes 255, giving d1 = 15 and d2 = 15, which is "ff".
		int n = b;
		if (n < 0) {
			n = 256 + n;
		}
		int d1 = n / 16;
		int d2 = n % 16;
		return HEX_DIGITS[d1] + HEX_DIGITS[d2];
	}

	/**
	 * 返回小写MD5
	 * 
	 * @param origin
	 *            原始字符串
	 * @return 16进制字串
	 */
	public static String md5(String origin) {
		// Null or empty input returns "" without hashing. If getInstance or digest throws, the
		// error is printed and resultString is left holding the original text.
		String resultString = "";
		if (TextUtils.isEmpty(origin)) {
			return resultString;
		}
		try {
			resultString = origin;
			MessageDigest md = MessageDigest.getInstance("MD5");
			resultString = byteArrayToHexString(md.digest(resultString
							.getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(resultString == null){
			resultString = "";
		}
		
		return resultString;
	}

    /**
     * Returns the hex digest of the file, or null when the MD5 algorithm is unavailable or the
     * file cannot be opened or read.
     */
    public static String md5File(String filePath) {
        MessageDigest md5 = null;
        FileInputStream fs = null;
        DigestInputStream digestInputStream = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            fs = new FileInputStream(filePath);
            digestInputStream = new DigestInputStream(fs, md5);
            byte[] buffer = new byte[256 * 1024];
            // The loop body is empty because each read through the DigestInputStream updates the
            // digest; 256 KB chunks are read until read reports no more bytes.
            while (digestInputStream.read(buffer) > 0)
                ;

            md5 = digestInputStream.getMessageDigest();
            byte[] resultByte = md5.digest();

            return byteArrayToHexString(resultByte);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not stop the
            // other from being closed.
            try {
                digestInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                fs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
