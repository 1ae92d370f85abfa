/*
 * Loads an RSA public key from an X.509-encoded asset chosen by the current environment and
 * encrypts byte arrays with it using PKCS#1 v1.5 padding. loadPublicKey reads the asset through
 * readAllBytes and copyStream and hands the bytes to parsePublicKey; callers pass the resulting
 * key to encrypt.
 */
package com.cyvorio.rc.teacher.modules.utils;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.teacher.modules.OnlineServices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {
	
	/**
	 * 读公钥文件
	 */
	public static PublicKey loadPublicKey() throws Exception {
		String keyPath = null;
		// Environment 1 selects the test key file; every other value uses id_rsa_pub.key.
		switch (OnlineServices.getEnvironment()) {
		case 1:
			keyPath = "id_rsa_test_pub.key";
			break;
		case 2:
			keyPath = "id_rsa_pub.key";
			break;
		case 3:
			keyPath = "id_rsa_pub.key";
			break;
		default:
			keyPath = "id_rsa_pub.key";
			break;
		}
		InputStream keyIn = BaseApp.getAppContext().getResources().getAssets().open(keyPath);
		byte[] fileBytes;
		try {
			fileBytes = readAllBytes(keyIn);
		} finally {
			keyIn.close();
		}
		return parsePublicKey(fileBytes);
	}
	
	public static byte[] readAllBytes(InputStream in) throws IOException{
		ByteArrayOutputStream out = null;
		try{
			out = new ByteArrayOutputStream();
			copyStream(in, out);
		}finally{
			// Closing a ByteArrayOutputStream has no effect, so its bytes are still available
			// after the finally block.
			out.close();
		}
		return out.toByteArray();
	}
	
	/**
	 * Copies in 1024-byte chunks until the end of the stream; neither stream is closed here.
	 */
	public static void copyStream(InputStream in,OutputStream out) throws IOException{
		byte[] buffer = new byte[1024];
		while(true){
			int read=in.read(buffer,0,buffer.length);
			if(read == -1){
				return;
			}
			out.write(buffer,0,read);
		}
	}
	
	/**
	 * 转换成 PublicKey 格式
	 */
	public static PublicKey parsePublicKey(byte[] cipherText) throws Exception {
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(cipherText);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		return keyFactory.generatePublic(keySpec);
	}
	
	/**
	 * Returns null after printing the stack trace on any failure. This includes input longer than
	 * PKCS#1 padding allows, which is the key size in bytes minus 11, such as 245 bytes for a
	 * 2048-bit key.
	 */
	public static byte[] encrypt(byte[] data,PublicKey pubkey) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, pubkey);
			return cipher.doFinal(data);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
