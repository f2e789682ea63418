/*
 * Keeps two process-wide, thread-safe registries that map a bare file name to its full path: one
 * for known files and one for files marked for deletion. Each method that takes a path derives the
 * key from the path's file name, so two paths sharing a name overwrite each other.
 */
package com.zennotec.ebcp.exchange.transfer.ftp;

import com.zennotec.ebcp.exchange.support.ExchangeConst;
import com.zennotec.ebcp.exchange.support.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FtpServiceFileContainer {
	private static Map<String, String> fileMap = new ConcurrentHashMap<String, String>();
	private static Map<String, String> deleteFileMap = new ConcurrentHashMap<String, String>();

	public static void addFileName(String filePath) {
		fileMap.put(FileUtil.getFileNameByPath(filePath), filePath);

	}

	public static void removeFileName(String filePath) {
		fileMap.remove(FileUtil.getFileNameByPath(filePath));
	}

	public static boolean containsFileName(String filePath) {
		return fileMap.containsKey(FileUtil.getFileNameByPath(filePath));

	}

	/**
	 * Adds the zip suffix when missing, so "A" and "A.zip" find the same entry; unlike most other
	 * methods here it takes a name, not a path.
	 */
	public static String getFilePath(String fileName) {
		if (!fileName.endsWith(ExchangeConst.FILE_SUFFIX_ZIP))
			fileName += ExchangeConst.FILE_SUFFIX_ZIP;
		return fileMap.get(fileName);
	}

	public static void addDeleteFile(String filePath) {
		deleteFileMap.put(FileUtil.getFileNameByPath(filePath), filePath);
	}

	public static void deleteDeleteFile(String filePath) {
		deleteFileMap.remove(FileUtil.getFileNameByPath(filePath));
	}

	public static boolean deleteFileContains(String filePath) {
		return deleteFileMap.containsKey(FileUtil.getFileNameByPath(filePath));
	}

	/**
	 * Looks up the name exactly as given, without adding a suffix.
	 */
	public static String getDeleteFilePath(String fileName) {
		return deleteFileMap.get(fileName);
	}

	/**
	 * Returns a copy, so callers can change the list without touching the registry.
	 */
	public static List<String> getAllDeleteFilePath() {
		return new ArrayList<String>(deleteFileMap.values());
	}
}
