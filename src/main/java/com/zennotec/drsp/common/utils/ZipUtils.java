/*
 * Packs a directory tree into a zip and unpacks one into a directory, streaming each file with
 * IOUtils.copy. zip recurses through addEntries and names entries by their path relative to the
 * root with '/' separators, so unZip can rebuild the same layout by resolving each name against
 * destDir. Streams are closed in finally blocks so a failed copy still releases file handles.
 */
package com.zennotec.drsp.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * zip压缩与解压
 */
public class ZipUtils {

    /**
     * 将目录下的全部文件压缩到zipPath,条目名为相对该目录的路径
     */
    public static void zip(String dir, String zipPath) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            File base = new File(dir);
            addEntries(out, base, "");
        } finally {
            out.close();
        }
    }

    private static void addEntries(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        // listFiles gives null when the path is not a readable directory; that subtree is then
        // skipped without error.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                // Directories get no entry of their own, only their files do, so an empty
                // directory leaves no trace in the zip.
                addEntries(out, file, name + "/");
                continue;
            }
            out.putNextEntry(new ZipEntry(name));
            InputStream in = new FileInputStream(file);
            try {
                IOUtils.copy(in, out);
            } finally {
                in.close();
            }
            out.closeEntry();
        }
    }

    /**
     * 将zip解压到destDir
     */
    public static void unZip(String zipPath, String destDir) throws IOException {
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A file entry can arrive without a directory entry before it, so its parent
                // folders are created each time.
                target.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    IOUtils.copy(in, out);
                } finally {
                    in.close();
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }
}
