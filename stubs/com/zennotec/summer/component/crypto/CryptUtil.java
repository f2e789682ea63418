// Stand-in for the summer utility library's CryptUtil: AES over a whole file.
package com.zennotec.summer.component.crypto;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CryptUtil {

    private static final Logger logger = LoggerFactory.getLogger(CryptUtil.class);

    public static boolean encrypt(String alg, File src, File target, String key) {
        return crypt(Cipher.ENCRYPT_MODE, src, target, key);
    }

    /** Returns false when the file cannot be decrypted, e.g. with a wrong key. */
    public static boolean decrypt(String alg, File src, File target, String key) {
        return crypt(Cipher.DECRYPT_MODE, src, target, key);
    }

    // Only AES reaches here (ZipCryptUtil sends DES elsewhere), so the name is not read.
    private static boolean crypt(int mode, File src, File target, String key) {
        try {
            // 128-bit key: the first 16 bytes of the key string's SHA-256 digest
            byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
            byte[] result = cipher.doFinal(FileUtils.readFileToByteArray(src));
            FileUtils.writeByteArrayToFile(target, result);
            return true;
        } catch (GeneralSecurityException | IOException e) {
            logger.warn("AES {} of {} failed: {}", mode == Cipher.ENCRYPT_MODE ? "encryption" : "decryption", src, e.toString());
            return false;
        }
    }
}
