/*
 * Encrypts or decrypts a whole file in one pass with DES and writes the result to
 * destDir/destName. Both directions share crypt and differ only in the cipher mode, so a file
 * encrypted with a key string is decrypted with the same string.
 */
package com.zennotec.ebcp.exchange.support.utils;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.commons.io.FileUtils;

/**
 * DES加解密整个文件(zip包)
 */
public class DESUtil {

	public static void encryptZip(String srcFile, String destDir, String destName, String key) throws Exception {
		crypt(Cipher.ENCRYPT_MODE, srcFile, destDir, destName, key);
	}

	public static void decryptZip(String srcFile, String destDir, String destName, String key) throws Exception {
		crypt(Cipher.DECRYPT_MODE, srcFile, destDir, destName, key);
	}

	/**
	 * The source file is read fully into memory and the output written only after doFinal
	 * succeeds. When any step throws, nothing is written.
	 */
	private static void crypt(int mode, String srcFile, String destDir, String destName, String key) throws Exception {
		// 任意长度的密钥串取摘要的前8字节作为DES密钥
		byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 8);
		// PKCS5 padding pads the ciphertext to the next multiple of 8 bytes. For example, 20 bytes
		// become 24, and 16 bytes also become 24 because a full padding block is added.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)));
		byte[] result = cipher.doFinal(FileUtils.readFileToByteArray(new File(srcFile)));
		FileUtils.writeByteArrayToFile(new File(destDir, destName), result);
	}
}
