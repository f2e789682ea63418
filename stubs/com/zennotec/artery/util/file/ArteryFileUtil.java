// Stand-in for the artery form framework's file helpers.
package com.zennotec.artery.util.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

public final class ArteryFileUtil {

    private ArteryFileUtil() {
    }

    public static String readFileToString(File file, String encoding) {
        try {
            return FileUtils.readFileToString(file, encoding);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Deletes a file or a whole folder; nothing to do when it is gone, an exception when it cannot be deleted. */
    public static void deleteDirFile(File file) {
        if (!file.exists()) {
            return;
        }
        try {
            FileUtils.forceDelete(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void mkdirs(File dir) {
        try {
            FileUtils.forceMkdir(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the text as UTF-8, creating missing parent folders. */
    public static void saveFileData(String data, File file) throws IOException {
        FileUtils.writeStringToFile(file, data, StandardCharsets.UTF_8);
    }

    /** Writes the stream to dir/fileName, creating missing folders, and closes the stream. */
    public static void saveFileData(InputStream in, String dir, String fileName) throws IOException {
        FileUtils.copyInputStreamToFile(in, new File(dir, fileName));
    }

    public static boolean delete(File file) {
        return FileUtils.deleteQuietly(file);
    }
}
