/*
 * Checks that a small zip survives a round trip through ZipCryptUtil encryption and decryption,
 * with both AES and DES. The tests call it two ways: through the command-line main(mode, source,
 * target, algorithm, key) and through the static encrypt/decrypt methods. makeZip builds the zip
 * that each test starts from. Each test encrypts that zip, checks that the encrypted file is not a
 * copy of it, then decrypts and compares the bytes. The last test shows how each algorithm signals
 * a wrong key.
 */
package com.zennotec.ebcp.exchange.support.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zennotec.drsp.common.utils.ZipUtils;

public class ZipCryptUtilTest {

    /**
     * Each test gets a fresh root that is removed afterwards, so fixed names such as "pkg",
     * "pkg.zip" and "AES.enc" cannot collide between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * newFolder("pkg") fails if called twice in one test, so each test calls makeZip only once.
     */
    private File makeZip() throws Exception {
        File dir = tmp.newFolder("pkg");
        FileUtils.writeStringToFile(new File(dir, "data"), "{\"dataSources\":[]}", "UTF-8");
        // A nested entry with multi-byte UTF-8 text, so the byte comparison also covers subfolders
        // and non-ASCII content.
        FileUtils.writeStringToFile(new File(dir, "files/a.txt"), "附件内容", "UTF-8");
        // The zip goes beside the folder rather than inside it, so it never contains itself.
        File zip = new File(tmp.getRoot(), "pkg.zip");
        ZipUtils.zip(dir.getAbsolutePath(), zip.getAbsolutePath());
        return zip;
    }

    @Test
    public void encryptsAndDecryptsBackByteForByteWithBothAlgorithms() throws Exception {
        File zip = makeZip();
        // Each algorithm gets its own key, "k3y-AES" or "k3y-DES", and its own output names.
        for (String alg : new String[] {"AES", "DES"}) {
            File enc = new File(tmp.getRoot(), alg + ".enc");
            File dec = new File(tmp.getRoot(), alg + ".zip");
            ZipCryptUtil.main(new String[] {"encrypt", zip.getAbsolutePath(), enc.getAbsolutePath(), alg, "k3y-" + alg});
            ZipCryptUtil.main(new String[] {"decrypt", enc.getAbsolutePath(), dec.getAbsolutePath(), alg, "k3y-" + alg});
            // The encrypted file must differ from the plain zip.
            assertFalse(FileUtils.contentEquals(zip, enc));
            assertArrayEquals(FileUtils.readFileToByteArray(zip), FileUtils.readFileToByteArray(dec));
        }
    }

    @Test
    public void desTakesABareTargetNameInTheWorkingDirectory() throws Exception {
        File zip = makeZip();
        // Relative names resolve against the working directory, not the temp folder. This checks a
        // target with no parent path, and the finally block removes both files.
        File enc = new File("ZipCryptUtilTest-des.enc");
        File dec = new File("ZipCryptUtilTest-des.zip");
        try {
            ZipCryptUtil.main(new String[] {"encrypt", zip.getAbsolutePath(), enc.getPath(), "DES", "k3y"});
            ZipCryptUtil.main(new String[] {"decrypt", enc.getPath(), dec.getPath(), "DES", "k3y"});
            assertArrayEquals(FileUtils.readFileToByteArray(zip), FileUtils.readFileToByteArray(dec));
        } finally {
            FileUtils.deleteQuietly(enc);
            FileUtils.deleteQuietly(dec);
        }
    }

    @Test
    public void wrongKeyFails() throws Exception {
        File zip = makeZip();
        File enc = new File(tmp.getRoot(), "aes.enc");
        // A wrong key shows up differently for the two algorithms: AES decrypt returns false,
        // while DES decrypt is expected to throw.
        ZipCryptUtil.encrypt(zip, enc, "AES", "right");
        assertFalse(ZipCryptUtil.decrypt(enc, new File(tmp.getRoot(), "aes.zip"), "AES", "wrong"));

        ZipCryptUtil.encrypt(zip, new File(tmp.getRoot(), "des.enc"), "DES", "right");
        try {
            ZipCryptUtil.decrypt(new File(tmp.getRoot(), "des.enc"), new File(tmp.getRoot(), "des.zip"), "DES", "wrong");
            fail("DES decryption with a wrong key must fail");
        } catch (Exception expected) {
            // BadPaddingException from the cipher
        }
    }
}
