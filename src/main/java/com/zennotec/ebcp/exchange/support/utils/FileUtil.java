/*
 * Unpacks received exchange packages and rebuilds them into a DataSet. unZipDownloadFile decrypts
 * the downloaded archive in place when encryption is configured, extracts it into a per-data-id
 * directory under the system temp directory, then deletes the archive. buildDataSet then parses
 * the entry named after the data id through the configured post-processor, attaches each
 * stream-member file as a stream over a temp copy, and deletes the extraction directory. One
 * static map of post-processors is shared by every call; the other helpers resolve temp paths,
 * file names and file contents.
 */
package com.zennotec.ebcp.exchange.support.utils;

import com.zennotec.artery.services.config.ArteryConfigUtil;
import com.zennotec.artery.util.file.ArteryFileUtil;
import com.zennotec.drsp.common.utils.ZipUtils;
import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.processor.post.IPostProcessor;
import com.zennotec.ebcp.exchange.support.ExchangeConst;
import com.zennotec.ebcp.exchange.support.exception.ProcessorException;
import com.zennotec.ebcp.exchange.support.exception.ReceiveException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil {

    private static Logger logger = LoggerFactory.getLogger(FileUtil.class);

    /**
     * Shared by all callers and passed to BeanUtil on every endProcess lookup; a HashMap with no
     * synchronization of its own.
     */
    private static Map<String, IPostProcessor> mapProcessors = new HashMap<String, IPostProcessor>();

    public static String getFileNameByPath(String filePath) {
        if (StringUtils.isBlank(filePath)) {
            return "";
        }
        String fileName = "";
        // The zip suffix may appear anywhere in the path. Example: "/in/pkg.zip" keeps the part
        // after the last separator and before the last dot ("pkg") and re-appends the zip suffix
        // constant, while "/in/pkg.xml" returns "pkg.xml" unchanged.
        if (filePath.indexOf(ExchangeConst.FILE_SUFFIX_ZIP) < 0) {
            fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
            return fileName;
        } else {
            fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1, filePath.lastIndexOf("."));
            return fileName + ExchangeConst.FILE_SUFFIX_ZIP;
        }
    }

    /**
     * 解压下载的文件包
     * 
     * @param dataId
     * @param decompressPath
     * @param downloadPath
     * @return
     * @throws ReceiveException
     */
    public static String unZipDownloadFile(String dataId, String decompressPath, String downloadPath) throws ReceiveException {
        if (StringUtils.isBlank(decompressPath)) {
            logger.error("can't get decompress path,please check your properties with key:\"exchange.file.decompress.path\"");
            throw new ReceiveException(
                    "can't get decompress path,please check your properties with key:\"exchange.file.decompress.path\"");
        }

        // The configured decompress path is joined to the temp directory, not used alone, giving
        // tmpdir/decompressPath/dataId.
        String decomPath = decompressPath + File.separator + dataId;

        File unZipDir = new File(tmpDirStrAdd(decomPath));
        if (!unZipDir.exists()) {
            unZipDir.mkdirs();
        }

        try {
            // 加密的数据包先解密(DataSetConvertFile.makeSenderFile 加密)
            File zip = new File(downloadPath);
            File decryptFile = new File(downloadPath + "_decrypt");
            // Decryption runs only when crypt is enabled and decrypt reports success; the
            // decrypted file then replaces the archive under its original name, so the unzip below
            // reads downloadPath either way. An unsupported algorithm makes decrypt return false
            // and the archive is unzipped as received.
            if (ExchangeFileUtils.isCrypt() && ZipCryptUtil.decrypt(zip, decryptFile, ExchangeFileUtils.getAlgorithm(),
                    ExchangeFileUtils.getSecretKey())) {
                ArteryFileUtil.delete(zip);
                decryptFile.renameTo(zip);
            }
            ZipUtils.unZip(downloadPath, unZipDir.getPath());
            // 成功后删除压缩包
            ArteryFileUtil.deleteDirFile(new File(downloadPath));
        } catch (Exception e) {
            logger.error(" decompress zip file failed！", e);
            throw new ReceiveException(" decompress zip file failed！");
        }
        return unZipDir.getPath();

    }

    /**
     * 组装数据包为DataSet
     * 
     * @param dataId
     * @param dirPath
     * @return
     * @throws ReceiveException
     */
    public static DataSet buildDataSet(String dataId, String dirPath) throws ReceiveException {
        FileInputStream dataSetFileInputStream = null;
        File directory = new File(dirPath);
        try {
            StringBuilder dataSetFilePath = new StringBuilder(dirPath).append(File.separator).append(dataId);
            File dataSetFile = new File(dataSetFilePath.toString());
            // A missing data-set entry yields an empty DataSet, but the finally block still
            // deletes the extracted directory.
            if (!dataSetFile.exists()) {
                return new DataSet();
            }
            DataSet dataSet = null;
            try {
                dataSet = endProcess(dataSetFile);
            } catch (ProcessorException e) {
                logger.warn("获取dataset失败");
                throw new ReceiveException("获取dataset失败", e);
            }
            // The listing also contains the data-set entry itself; fillDataSet skips it.
            File[] decomFiles = directory.listFiles();
            if (!ArrayUtils.isEmpty(decomFiles)) {
                fillDataSet(dataSet, dataId, dirPath, decomFiles);
            }
            return dataSet;
        } catch (Exception e) {
            logger.info("", e);
            throw new ReceiveException("组装dataSet失败", e);
        } finally {
            IOUtils.closeQuietly(dataSetFileInputStream);
            // Runs on success and on failure, which is why fillDataSet copies stream members out
            // of this directory before returning.
            FileUtils.deleteQuietly(directory);
        }
    }

    /**
     * 组装dataSet;
     * 
     * @param dataSet
     * @param dataId
     * @param dirPath
     * @param decomFiles
     */
    private static void fillDataSet(DataSet dataSet, String dataId, String dirPath, File[] decomFiles) throws ReceiveException {
        for (File df : decomFiles) {
            logger.debug("=============读取文件{}", df.getAbsolutePath());

            // Only files named with the stream-member prefix are read; everything else, including
            // the data-set entry, is ignored.
            if (df.getName().equals(dataId) || !df.getName().startsWith(ExchangeConst.EBSM_MEMBER_FLAG_INPUTSTREAM)) {
                continue;
            }
            try {
                // The name must split into at least three parts, since parts 1 and 2 become the
                // DataSet keys.
                String[] split = df.getName().split(ExchangeConst.EBSM_MEMBER_SPLIT);
                StringBuilder filePath = tmpDirAdd(ExchangeConst.EBSM_STREAM).append(File.separator);
                // Prefixing the copy with dataId keeps members of different packages with the same
                // file name apart in the shared temp stream folder.
                filePath.append(dataId).append("_").append(df.getName());
                File tempFile = new File(filePath.toString());
                FileUtils.copyFile(df, tempFile);
                dataSet.addDataSetValue(split[1], split[2],
                        AutoCloseDeleteInputStream.of(tempFile.getAbsolutePath()));
            } catch (IOException e) {
                logger.error(" restore stream file failed！", e);
                throw new ReceiveException(" restore stream file failed！", e);
            }

        }
    }

    public static String tmpDir() {
        return System.getProperty("java.io.tmpdir");
    }

    /**
     * Returns the builder so callers can keep appending, as fillDataSet does.
     */
    public static StringBuilder tmpDirAdd(String relativePath) {
        StringBuilder base = new StringBuilder(System.getProperty("java.io.tmpdir"));
        return base.append(File.separator).append(relativePath);
    }

    public static String tmpDirStrAdd(String relativePath) {
        return tmpDirAdd(relativePath).toString();
    }

    /**
     * 从文件名称中获取信息(大小写自动判断,转换小写BS,便于进行各种匹配)
     * 
     * @param file
     * @return
     */
    public static String getModuleBs(File file) {
        String moduleBs = "";
        String fileName = file.getName();
        // Takes the text before the first underscore and lowercases it. Example: "ABC_001.zip"
        // gives "abc"; a name with no underscore, such as "Data.xml", gives "data.xml" with its
        // extension.
        String[] arrStrs = fileName.split("_");
        if (arrStrs.length > 0) {
            moduleBs = arrStrs[0];
        }
        return moduleBs.toLowerCase();
    }

    /**
     * 通过后处理组装数据包
     * 
     * @param file
     * @return
     * @throws ProcessorException
     */

    private static DataSet endProcess(File file) throws ProcessorException {
        // The post-processor bean name comes from the exchange.postprocessor property; an empty
        // value fails before any lookup.
        String beanName = ArteryConfigUtil.getProperty("exchange.postprocessor");
        if (StringUtils.isEmpty(beanName)) {
            throw new ProcessorException("根据配置【exchange.postprocessor】获取后处理类为空！");
        }
        IPostProcessor processor = (IPostProcessor) BeanUtil.getObject(beanName, mapProcessors);
        if (processor == null) {
            throw new ProcessorException("请检查spring的配置,没有配置beanName=【" + beanName + "】！");
        }
        // The processor alone decides how the file is turned into a DataSet.
        return processor.endProcess(file);
    }

    /**
     * 获取文件String内容,不去除文件内空格,换行符
     * 
     * @param file
     * @return
     */
    public static String getFileString(File file) {
        InputStream is = null;
        try {
            is = getFileInputStream(file);
            // Reads the whole file as UTF-8 and returns "" on a read error. A missing file still
            // throws IllegalArgumentException from getFileInputStream, because only IOException is
            // caught here.
            return IOUtils.toString(is, "UTF-8");
        } catch (IOException e) {
            logger.error("获取文件String内容失败", e);
            return "";
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * 获取file的InputStream
     * 
     * @param file
     * @return
     */
    public static InputStream getFileInputStream(File file) {
        // Accepts only an existing regular file; null, missing paths and directories all throw
        // IllegalArgumentException. The returned buffered stream belongs to the caller, who must
        // close it.
        if (file != null && file.exists() && file.isFile()) {
            InputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(file));
            } catch (FileNotFoundException e) {
                logger.error("无法获取文件，文件不存在，文件名：" + file.getName(), e);
                throw new IllegalArgumentException("无法获取文件，文件名：" + file.getName(), e);
            }
            return in;
        } else {
            throw new IllegalArgumentException("传入的文件不存在");
        }
    }
}
