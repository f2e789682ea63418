/*
 * Wraps pooled Apache Commons Net FTP clients for exchange transfers: it obtains a client from the
 * pool, uploads through a temp name and rename, downloads single files or whole folders, deletes
 * files and directories, and disconnects. Every method that changes directory first records the
 * client's working directory with WorkDirRecorder and restores it in finally, so a pooled client
 * keeps its previous directory. A null client makes most methods return false, null or an empty
 * list; downloadFtpFile instead rejects it through Preconditions. Whatever method is used, the
 * caller must release the client with closeCon in a finally block.
 */
package com.zennotec.ebcp.exchange.support.utils;

import com.google.common.base.Preconditions;
import com.zennotec.summer.component.pool.ftp.FtpInfo;
import com.zennotec.summer.component.pool.ftp.FtpPoolSpringBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * FTP工具类
 * 
 * 无论使用哪个方法,都必须关闭资源,否则ftpClientProxy对象无法释放占用的资源;
 * </pre>
 */
public class FtpUtil {

    private static Logger logger = LoggerFactory.getLogger(FtpUtil.class);

    public static FTPClient getFtpClient(FtpInfo info) {
        try {
            // Any pool failure is logged and turns into null, which the other methods accept as
            // "no client".
            return FtpPoolSpringBean.getInstance().getFTPClietProxy(info);
        } catch (Exception ex) {
            logger.warn("fail to get ftpclient. host:{}, port:{}, user:{}, msg:{}",
                    info.getHost(), info.getPort(), info.getUserName(), ex.getMessage());
            return null;
        }
    }

    private static void changeWorkingDirectoryAndIfFailCreateIt(FTPClient ftpClient, String pathname) throws IOException {
        // Tries the directory first; only if that fails does it build the whole path and then
        // change into it again.
        if (ftpClient.changeWorkingDirectory(pathname)) {
            return;
        }

        if (!makeRemoteDirectories(ftpClient, pathname)) {
            throw new RuntimeException("fail to change dir to [" + pathname + "] and fail to make it");
        }

        if (ftpClient.changeWorkingDirectory(pathname)) {
            return;
        }
        throw new RuntimeException("fail to change dir to [" + pathname + "]");
    }

    private static boolean makeRemoteDirectories(FTPClient ftpClient, String path) {
        boolean created = false;
        // Splitting on "/" makes leading or doubled slashes produce blank segments, which are
        // skipped. Example: "/data/in" gives "", "data", "in"; from root it enters or creates
        // "data" and then "in".
        String[] dirs = path.split("/"); // linux创建多级
        try {
            // Starting from root means the path is always built as absolute, whatever the current
            // directory was.
            ftpClient.changeWorkingDirectory("/");
            for (int i = 0; dirs != null && i < dirs.length; i++) {
                if (StringUtils.isNotBlank(dirs[i]) && !ftpClient.changeWorkingDirectory(dirs[i])) {
                    if (ftpClient.makeDirectory(dirs[i])) {
                        if (!ftpClient.changeWorkingDirectory(dirs[i])) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            }
            created = true;
        } catch (IOException e) {
            logger.error("创建多级目录失败={},ftpInfo:{}", path, ftpClient);
        }
        return created;
    }

    /**
     * 改变目录路径
     * 
     * @param ftpClient
     * @param pathname
     */
    private static void changeWorkingDirectory(FTPClient ftpClient, String pathname) throws IOException {
        // Unlike the create-if-missing variant, a missing directory here is an IOException, so
        // removeFiles never creates the folder it is asked to empty.
        boolean changed = ftpClient.changeWorkingDirectory(pathname);
        if (!changed) {
            throw new IOException("change Working Directory fail");
        }
    }

    /**
     * 把本地的某个文件上传到远端目录remotePath下,先写临时文件,再改名为targetFname
     * 
     * @param ftpClient
     * @param file
     * @param remotePath
     * @param targetFname
     * @return
     * @throws Exception
     */
    public static boolean uploadFile(FTPClient ftpClient, String file,
            String remotePath, String targetFname) throws Exception {
        if (ftpClient == null) {
            return false;
        }
        FileInputStream fis = null;
        // Recorded before any directory change so that finally can return the pooled client to its
        // prior directory.
        WorkDirRecorder recorder = WorkDirRecorder.hold(ftpClient).recordOldWorkDir();
        try {
            changeWorkingDirectoryAndIfFailCreateIt(ftpClient, remotePath);
            ftpClient.setControlEncoding("utf-8");
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            fis = new FileInputStream(file);
            // The data is stored as "name.tmp" and renamed only after the full store succeeds, so
            // the final name never points at a half-written file.
            String tempFile = targetFname + ".tmp";

            boolean flag = ftpClient.storeFile(tempFile, fis);

            // The rename is skipped when the store failed, and a leftover temp file is not removed
            // here.
            flag = flag && ftpClient.rename(tempFile, targetFname);

            // A negative reply code is only logged; the return value still comes from store and
            // rename.
            if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
                logger.error("Failed to upload file ,error message: {}", ftpClient.getReplyString());
            }
            return flag;
        } catch (Exception e) {
            // Any failure, including a directory that cannot be created, reaches the caller
            // wrapped in a plain Exception.
            throw new Exception(e);
        } finally {
            IOUtils.closeQuietly(fis);
            recorder.changeWorkDir2Old();
        }
    }

    public static File downloadFtpFile(FTPClient ftpClient, String remoteAbsolutePath, String localAbsolutePath) {
        // A null client throws NullPointerException here rather than returning null.
        Preconditions.checkNotNull(ftpClient);

        try {
            // 获取文件，在ftp上存在的，path是全路径
            File localFile = new File(localAbsolutePath);
            OutputStream os = new FileOutputStream(localFile);
            boolean retrieveFile = false;
            try {
                // The remote path is used as given, so it must be absolute to be independent of
                // the current working directory.
                retrieveFile = ftpClient.retrieveFile(remoteAbsolutePath, os);
            } finally {
                IOUtils.closeQuietly(os);
            }
            if (retrieveFile) {
                return localFile;
            } else {
                // A failed retrieve removes the partly written local file, and the method returns
                // null, as it does on IOException.
                FileUtils.deleteQuietly(localFile);
            }
        } catch (IOException e) {
            logger.error("", e);
        }
        return null;
    }

    /**
     * @param ftpClient 一定要主要关闭资源, 必须存在在finally块内关闭;
     * @param remoteDir
     * @param localDir
     * @return
     */
    public static List<String> downloadReqDataSetByFolder(FTPClient ftpClient, String remoteDir, String localDir) {
        if (ftpClient == null) {
            return Collections.emptyList();
        }
        WorkDirRecorder recorder = WorkDirRecorder.hold(ftpClient).recordOldWorkDir();
        List<String> fileList = new ArrayList<String>();
        try {
            // A missing remote folder is created, so a first poll returns an empty list instead of
            // failing.
            changeWorkingDirectoryAndIfFailCreateIt(ftpClient, remoteDir);

            for (FTPFile ftpFile : ftpClient.listFiles()) {
                if (ftpFile.isDirectory() || StringUtils.isBlank(ftpFile.getName())) { continue; }
                String remoteFileName = ftpFile.getName().trim();
                if (remoteFileName.equals(".") || remoteFileName.equals("..")) { continue; }
                // Files prefixed "RETURN_" are left on the server and not downloaded.
                if (remoteFileName.startsWith("RETURN_")) { continue; }

                // 获取文件，在ftp上存在的，path是全路径
                File localFile = new File(localDir + File.separator + ftpFile.getName());
                // Compares canonical paths, so a remote name such as "../x" that would land
                // outside localDir is skipped.
                if (!isInsideDir(new File(localDir + File.separator), localFile)) {
                    logger.warn("skip remote file outside local dir: {}", ftpFile.getName());
                    continue;
                }
                OutputStream os = new FileOutputStream(localFile);
                boolean retrieveFile = false;
                try {
                    // Fetched by bare name, relative to the working directory set above.
                    retrieveFile = ftpClient.retrieveFile(ftpFile.getName(), os);
                } finally {
                    IOUtils.closeQuietly(os);
                }
                if (retrieveFile) {
                    fileList.add(localFile.getAbsolutePath());
                } else {
                    FileUtils.deleteQuietly(localFile);
                }
            }
            return fileList;
        } catch (IOException e) {
            // After an IOException the files already fetched are still returned, so the list can
            // be partial.
            logger.warn("", e);
        } finally {
            recorder.changeWorkDir2Old();
        }
        return fileList;
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        // The trailing separator stops a sibling that shares the prefix from matching. Example:
        // base "/tmp/in/" does not match "/tmp/inbox/f".
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * 删除对象文件
     * 
     * @param remoteAbsolutePath 远程文件的绝对路径
     * @return 成功返回true 失败返回false
     * @throws IOException
     */
    public static boolean removeFile(FTPClient ftpClient, String remoteAbsolutePath) throws IOException {
        if (ftpClient == null) {
            return false;
        }
        try {
            // Returns false on IOException as well as when the server refuses the delete.
            return ftpClient.deleteFile(remoteAbsolutePath);
        } catch (IOException e) {
            logger.debug("", e);
            return false;
        }
    }

    /**
     * 删除FTP的一个文件夹
     * 
     * @param remoteAbsolutePath 文件的绝对路径
     * @return 成功返回true 失败返回false
     * @throws IOException
     */
    public static boolean removeDir(FTPClient ftpClient, String remoteAbsolutePath) throws IOException {
        if (ftpClient == null) {
            return false;
        }
        try {
            // Failure is reported by the return value; an IOException is logged at debug and gives
            // false.
            return ftpClient.removeDirectory(remoteAbsolutePath);
        } catch (IOException e) {
            logger.debug("", e);
            return false;
        }
    }

    /**
     * 删除FTP的文件夹下的所有文件
     * 
     * @param workDir 如for ftp,返回结果包括有.和..这两个元素
     * @return 成功返回true 失败返回false
     * @throws IOException
     */
    public static boolean removeFiles(FTPClient ftpClient, String workDir) throws IOException {
        if (ftpClient == null) {
            return false;
        }
        boolean flag = true;
        WorkDirRecorder recorder = WorkDirRecorder.hold(ftpClient).recordOldWorkDir();
        try {
            changeWorkingDirectory(ftpClient, workDir);
            FTPFile[] fs = ftpClient.listFiles();
            for (FTPFile ftpFile : fs) {
                String name = ftpFile.getName();
                // Only "." and ".." are skipped; subdirectories and blank names are still passed
                // to deleteFile.
                if (StringUtils.isNotBlank(name) && (name.trim().equals(".") || name.trim().equals(".."))) {
                    continue;
                }
                // The name's GBK bytes are reread as ISO-8859-1 before deleting. The &= keeps
                // deleting after a failure, and the result is true only if every delete succeeded;
                // an empty folder gives true.
                flag &= ftpClient.deleteFile(new String(name.getBytes("GBK"), "ISO8859-1"));
            }
            return flag;
        } finally {
            recorder.changeWorkDir2Old();
        }
    }

    /**
     * 关闭FTP连接
     * 
     * @param ftpInfo
     * @param ftpClient
     */
    public static void closeCon(FtpInfo ftpInfo, FTPClient ftpClient) {
        // Disconnects only when both arguments are non-null; an IOException is logged and
        // swallowed.
        if (ftpInfo != null && ftpClient != null) {
            try {
                ftpClient.disconnect();
            } catch (IOException e) {
                logger.info(e.getMessage());
            }
        } else {
            logger.info("ftpinfo is null?({}), ftpClient is null?({})", ftpInfo == null, ftpClient == null);
        }
    }
}
