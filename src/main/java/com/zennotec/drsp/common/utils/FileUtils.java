/*
 * Path helpers that work on the strings alone, through java.io.File parsing and StringUtils.
 */
package com.zennotec.drsp.common.utils;

import java.io.File;

import org.apache.commons.lang.StringUtils;

/**
 * 文件路径与文件名处理
 */
public class FileUtils {

    /**
     * 去掉路径末尾的后缀,如 /a/b.zip -> /a/b
     */
    public static String getFileName(String path, String suffix) {
        // A path that does not end with suffix comes back unchanged.
        return StringUtils.removeEnd(path, suffix);
    }

    /**
     * 文件名中带目录(如 a/b/c.txt)时,返回该目录在dir下的路径
     */
    public static String dealFilePath(String dir, String fileName) {
        String parent = new File(fileName).getParent();
        // For dir "out" and fileName "a/b/c.txt" the parent is "a/b" and the result is "out/a/b"
        // with the platform separator; a bare name has no parent and yields dir itself.
        return parent == null ? dir : new File(dir, parent).getPath();
    }

    /**
     * 去掉文件名中的目录部分
     */
    public static String dealFileName(String fileName) {
        return new File(fileName).getName();
    }
}
