/*
 * Encrypts or decrypts a whole file by algorithm name: "AES" (any case) through CryptUtil, "DES"
 * through DESUtil's zip routines. Any other name does nothing and returns false, which
 * FileUtil.unZipDownloadFile reads as "not decrypted" before unzipping the file as received. main
 * runs either operation from the command line.
 */
package com.zennotec.ebcp.exchange.support.utils;

import com.zennotec.summer.component.crypto.CryptUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class ZipCryptUtil {

	public static boolean encrypt(File srcFile, File targetFile, String algorithm, String secretKey) throws IOException,
			Exception {
		if (StringUtils.equalsIgnoreCase("AES", algorithm)) {
			// The success flag is whatever CryptUtil returns.
			return CryptUtil.encrypt(algorithm, srcFile, targetFile, secretKey);
		} else if (StringUtils.equalsIgnoreCase("DES", algorithm)) {
			// DESUtil gets the target's parent directory and name separately; this branch returns
			// true unless it throws.
			DESUtil.encryptZip(srcFile.getAbsolutePath(), targetFile.getAbsoluteFile().getParent(),
					targetFile.getName(), secretKey);
			return true;
		}
		return false;
	}

	public static boolean decrypt(File srcFile, File targetFile, String algorithm, String secretKey) throws IOException,
			Exception {
		if (StringUtils.equalsIgnoreCase("AES", algorithm)) {
			return CryptUtil.decrypt(algorithm, srcFile, targetFile, secretKey);
		} else if (StringUtils.equalsIgnoreCase("DES", algorithm)) {
			DESUtil.decryptZip(srcFile.getAbsolutePath(), targetFile.getAbsoluteFile().getParent(),
					targetFile.getName(), secretKey);
			return true;
		}
		return false;
	}

	/**
	 * 主方法
     * @param args args[0] 加密or解密, 加密(encrypt); 解密(decrypt); <br>
	 * 				args[1] 源文件; <br>
	 * 				args[2] 目标文件; <br>
	 * 				args[3] 加密算法; <br>
	 * 				args[4] 密钥; <br>
	 * @throws Exception
	 */
	public static void main(String[] args) throws IOException, Exception {
		// Prints mode, source, target and algorithm, but not the key.
		System.out.println(args[0]);
		System.out.println(args[1]);
		System.out.println(args[2]);
		System.out.println(args[3]);
		System.out.println("******");
		String type = args[0];
		File srcFile = new File(args[1]);
		File targetFile = new File(args[2]);
		String algorithm = args[3];
		// All five arguments must be present, or indexing throws ArrayIndexOutOfBoundsException.
		String secretKey = args[4];
		// A mode other than "encrypt" or "decrypt" does nothing, and the boolean result is
		// discarded either way.
		if (type.trim().equals("encrypt")) {
			encrypt(srcFile, targetFile, algorithm, secretKey);
		} else if (type.trim().equals("decrypt")) {
			decrypt(srcFile, targetFile, algorithm, secretKey);
		}
	}
}
