/*
 * Downloads files from every configured FTP server into a local temp directory, running one
 * FtpDownloadTask per server-and-folder pair on a fixed thread pool. afterPropertiesSet must run
 * first: it builds the local directory, the pool, the open flag and the folder list from
 * configuration. receiveData blocks until every task ends, and destroy shuts the pool down. For
 * example, two servers with folders "a;b" give four tasks.
 */
package com.zennotec.ebcp.exchange.transfer.ftp;

import com.google.common.collect.Lists;
import com.zennotec.artery.services.config.ArteryConfigUtil;
import com.zennotec.ebcp.exchange.support.utils.FileUtil;
import com.zennotec.ebcp.exchange.transfer.IDataReceiver;
import com.zennotec.ebcp.exchange.transfer.ftp.support.Download;
import com.zennotec.ebcp.exchange.transfer.ftp.support.FtpDataCommon;
import com.zennotec.ebcp.exchange.transfer.ftp.task.FtpDownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * ftp模式数据接收
 */
public class FtpDataReceiver implements IDataReceiver, InitializingBean, DisposableBean {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    // 需要扫描的ftp文件夹
    private List<String> ftpFolders;

    @Autowired
    private FtpDataCommon ftpDataCommon;

    // 下载到本地的文件夹
    private String localDirName;

    /**
     * Built in afterPropertiesSet from localDirName under the temp root given by
     * FileUtil.tmpDirStrAdd.
     */
    private File localDir;
    // 下载ftp的默认线程数
    private static final Integer EXCHANGE_DOWNLOAD_THREAD_DEFAULT = 20;

    private ExecutorService pool;

    /**
     * Filled from configuration in afterPropertiesSet and reported through isOpen.
     */
    private boolean open;

    /**
     * 按ftp服务和文件夹分别下载文件到本地
     */
    @Override
    public void receiveData() {

        // Created on each call so that a directory removed at run time is recreated before the
        // tasks write to it.
        if (!localDir.exists()) {
            localDir.mkdirs();
        }
        List<Callable<Boolean>> tasks = new ArrayList<>();
        for (Download download : ftpDataCommon.getFtpDownloads()) {
            for (String folder : ftpFolders) {
                // A fresh copy per folder gives each task its own Download holding exactly one
                // folder, leaving the shared entry from ftpDataCommon unchanged.
                Download tempDownload = new Download();
                tempDownload.setFtpHost(download.getFtpHost());
                tempDownload.setPort(download.getPort());
                tempDownload.setUserName(download.getUserName());
                tempDownload.setPassWord(download.getPassWord());
                tempDownload.setRemoteDownloadPath(download.getRemoteDownloadPath());

                List<String> list = new ArrayList<>();
                list.add(folder);
                tempDownload.setFtpFolders(list);
                tasks.add(new FtpDownloadTask(tempDownload, localDir, ftpDataCommon));
            }

        }
        try {
            // invokeAll waits for every task to finish; the returned Futures are not inspected, so
            // task results and task exceptions are ignored.
            pool.invokeAll(tasks);
        } catch (InterruptedException e) {
            // Interruption leaves the remaining tasks unfinished; the interrupt flag is restored
            // for the caller.
            logger.error("【FtpDataReceiver】ftp下载执行出错！", e);
            Thread.currentThread().interrupt();
        }

    }

    public String getLocalDirName() {
        return localDirName;
    }

    public void setLocalDirName(String localDirName) {
        this.localDirName = localDirName;
    }

    public ExecutorService getPool() {
        return pool;
    }

    public void setPool(ExecutorService pool) {
        this.pool = pool;
    }

    @Override
    public boolean isOpen() {
        return this.open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        localDirName = ArteryConfigUtil.getProperty("exchange.ftp.download.local.folder.name");
        localDir = new File(FileUtil.tmpDirStrAdd(localDirName));

        String downloadThreadCount = ArteryConfigUtil.getProperty("exchange.ftp.downloadthread");
        // A missing or non-numeric setting falls back to 20 threads; the pool lives for the bean's
        // whole life and is shut down in destroy.
        pool = Executors.newFixedThreadPool(NumberUtils.toInt(downloadThreadCount, EXCHANGE_DOWNLOAD_THREAD_DEFAULT));
        // BooleanUtils.toBoolean is true only for "true", "on" or "yes" in any case; a missing
        // property gives false.
        open = BooleanUtils.toBoolean(ArteryConfigUtil.getProperty("ebcp.exchange.taskTrigger.ftp.isopen"));

        String folders = ArteryConfigUtil.getProperty("exchange.ftp.download.folder");
        // No setting means the FTP root "/" is scanned.
        if (StringUtils.isEmpty(folders)) {
            folders = "/";
        }
        // A setting of "in;out" gives the two folders in and out; String.split drops trailing
        // empty pieces, so "in;" gives only in.
        ftpFolders = Lists.newArrayList(folders.split(";"));
        logger.info("从配置文件获取到会扫描以下路径：{}", ftpFolders);
    }

    @Override
    public void destroy() throws Exception {
        // shutdown lets running downloads finish but accepts no new tasks.
        pool.shutdown();
    }

}
