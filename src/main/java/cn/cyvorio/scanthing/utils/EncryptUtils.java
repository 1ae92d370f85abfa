/*
 * Provides DES encryption and decryption in ECB mode with PKCS7 padding, with Base64 for text
 * input. desDecrypt does the raw work and rethrows failures. decrypt and decryptWithKey wrap it,
 * take Base64 text and return an empty string on any error. desEncrypt uses the public desKey
 * field and returns null on error.
 */
package cn.cyvorio.scanthing.utils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.commons.codec.binary.Base64;

public class EncryptUtils {

	public static String desKey = "DES_KEY_PLACEHOLDER";
	private static String keyHead = "KEY_HEAD";
	private static String keyTail = "KEY_TAIL";

	/**
	 * DESKeySpec takes the first 8 bytes of the key's default-charset encoding and throws when
	 * there are fewer than 8; any such failure is rethrown wrapped in a new Exception.
	 */
	public static byte[] desDecrypt(String key, byte[] buff) throws Exception {
		byte[] data = null;
		try {
			SecureRandom sr = new SecureRandom();
			DESKeySpec desKS = new DESKeySpec(key.getBytes());
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			SecretKey seckey = factory.generateSecret(desKS);
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, seckey);
			data = cipher.doFinal(buff);
		} catch (Exception e) {
			throw new Exception(e);
		}
		return data;
	}

	/**
	 * Uses keyHead followed by keyTail as the key; the decrypted bytes become a String in the
	 * platform default charset.
	 */
	public static String decrypt(String str) {
		String result = "";
		try {
			byte[] results = desDecrypt(keyHead + keyTail,
					Base64.decodeBase64(str.getBytes()));
			result = new String(results);
		} catch (Throwable e) {
		}
		return result;
	}
	public static String decryptWithKey(String key ,String str) {
		String result = "";
		try {
			byte[] results = desDecrypt(key,
					Base64.decodeBase64(str.getBytes()));
			result = new String(results);
		} catch (Throwable e) {
		}
		return result;
	}
	/**
	 * Encrypts with the current value of the static desKey, so assigning that public field changes
	 * the key for later calls; the result is raw bytes, not Base64.
	 */
	public static byte[] desEncrypt(String data) {
		byte[] encryData = null;
		try {
			byte src[] = data.getBytes();
			DESKeySpec keySpec = new DESKeySpec(desKey.getBytes());
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			SecretKey sk = factory.generateSecret(keySpec);
			Cipher cip = Cipher.getInstance("DES/ECB/PKCS7Padding");
			cip.init(Cipher.ENCRYPT_MODE, sk);
			encryData = cip.doFinal(src);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return encryData;
	}
}
