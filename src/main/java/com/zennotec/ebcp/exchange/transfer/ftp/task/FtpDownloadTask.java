/*
 * Runs as a callable job that pulls one FTP server's download folders into a local directory. call
 * opens a client and always closes it; downloadFile lists zip and log files per folder, moveFile
 * renames them into a private subfolder named by FTP_SUFFIX, and downloadFileThenStartThread
 * fetches each file, deletes the remote copy and hands the local file to ftpDataCommon as an
 * AnalysisFileThread. For ebsm files a transfer log is written around the download and passed on
 * to that task.
 */
package com.zennotec.ebcp.exchange.transfer.ftp.task;

import com.google.common.collect.Lists;
import com.zennotec.artery.util.ArterySpringUtil;
import com.zennotec.artery.util.ArteryUtil;
import com.zennotec.drsp.sysconfig.ISysConfig;
import com.zennotec.ebcp.exchange.support.ExchangeConst;
import com.zennotec.ebcp.exchange.support.utils.ExchangeFileUtils;
import com.zennotec.ebcp.exchange.support.utils.FtpUtil;
import com.zennotec.ebcp.exchange.transfer.ftp.AnalysisFileThread;
import com.zennotec.ebcp.exchange.transfer.ftp.support.Download;
import com.zennotec.ebcp.exchange.transfer.ftp.support.FtpDataCommon;
import com.zennotec.ebcp.sjcxjk.bean.TLogGzxx;
import com.zennotec.ebcp.sjcxjk.bean.TLogPtcs;
import com.zennotec.ebcp.sjcxjk.common.LogFactory;
import com.zennotec.ebcp.sjcxjk.service.IXtsjjkService;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * <b>FtpDownloadTask</b>
 * </p>
 * 本类描述：下载ftp文件异步任务
 *
 */
public class FtpDownloadTask implements Callable<Boolean> {

	/**
	 * 随机数上限
	 */
	private static final int RANDOM_BOUND = 100;
	/**
	 * ftp后缀加上时间戳和随机数
	 */
	private static final String FTP_SUFFIX = String.format("-exchange%d_%d", System.currentTimeMillis(), new Random().nextInt(RANDOM_BOUND));

	/**
	 * logger
	 */
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * ftp下载工具类
	 */
	private Download download;

	/**
	 * 下载到本地的文件夹
	 */
	private File localDir;

	/**
	 * ftp公共数据
	 */
	private FtpDataCommon ftpDataCommon;
	/**
	 * 当前节点唯一标识
	 */
	private String currentNodeId;

	/**
	 * 同步数据集接口
	 */
	private IXtsjjkService xtsjjkService;

	/**
	 * Looks up sysConfig and xtsjjkService from the Spring context by bean name, so the context
	 * must be ready before a task is built.
	 */
	public FtpDownloadTask(Download download, File localDir, FtpDataCommon ftpDataCommon) {
		this.download = download;
		this.localDir = localDir;
		this.ftpDataCommon = ftpDataCommon;
		ISysConfig sysConfig = (ISysConfig) ArterySpringUtil.getBean("sysConfig");
		this.currentNodeId = sysConfig.getCurrentNodeId();
		this.xtsjjkService = (IXtsjjkService) ArterySpringUtil.getBean("xtsjjkService");
	}

	@Override
	public Boolean call() throws Exception {
		Thread currentThread = Thread.currentThread();
		// 更名下载线程名称
		currentThread.setName("exchange_ftpdownload_task-" + currentThread.getId());
		// The client comes from the download's FTP info and is closed in finally; an IOException
		// makes the task return false, while any other exception leaves call.
		FTPClient ftpClient = FtpUtil.getFtpClient(download.getFtpInfo());
		try {
			downloadFile(ftpClient, localDir);
			return true;
		} catch (IOException e) {
			this.logger.error("【FtpExchangeTask】download服务文件出错", e);
			return false;
		} finally {
			FtpUtil.closeCon(download.getFtpInfo(), ftpClient);
		}
	}

	/**
	 * 遍历服务器文件夹，进行下载操作
	 * 
	 * @param ftpClient
	 * @param localDir
	 *            本地下载目录
	 * @throws IOException
	 */
	private void downloadFile(FTPClient ftpClient, File localDir) throws IOException {
		String localDirPath = localDir.getAbsolutePath();
		// Folders are handled in order; the loop stops at the first folder where files were listed
		// but none could be moved, leaving later folders for a later run.
		for (String folder : download.getFtpFolders()) {
			String publicFtpDir = getRemoteDownloadPath(folder);
			String source = new StringBuilder(publicFtpDir).append("/").toString();
			FTPFile[] listFiles = ftpClient.listFiles(source, new FTPFileFilter() {
				// 因为当前ftp为公用ftp，所以进行过滤
				@Override
				public boolean accept(FTPFile ftpFile) {
					// Keeps a file when its extension is exactly zip, case-sensitive, or its name
					// starts with the LOG constant's name; anything else, including the private
					// subfolders, is skipped.
					if (!FilenameUtils.getExtension(ftpFile.getName()).equals("zip")
							&& !ftpFile.getName().startsWith(ExchangeConst.DataSetEntity.LOG.name())) {
						return false;
					}
					return true;
				}
			});
			if (ArrayUtils.isEmpty(listFiles)) {
				this.logger.info("扫描ftp【{}】路径【{}】,文件为空", ftpClient.getRemoteAddress(), publicFtpDir);
				continue;
			} else {
				this.logger.info("扫描ftp【{}】路径【{}】,扫描到文件【{}】", new Object[] {ftpClient.getRemoteAddress(), publicFtpDir, listFiles});
			}
			// The private folder lives inside the scanned folder, e.g. source "/pub/in/" gives
			// "/pub/in/" + FTP_SUFFIX + "/"; FTP_SUFFIX is fixed once per class load, so every
			// task in this JVM uses the same name.
			String myFtpDir = new StringBuilder(source).append(FTP_SUFFIX).append("/").toString();
			ftpClient.makeDirectory(myFtpDir);

			// 先原子化的将所有要co的文件移到自己的文件夹中，这样确保了不会发生多个线程操作同一个文件
			long start = System.currentTimeMillis();
			List<FTPFile> myFiles = moveFile(ftpClient, listFiles, source, myFtpDir);
			this.logger.info("move ftp files, count:{}, elapsed time:{}ms", listFiles.length,
					System.currentTimeMillis() - start);

			// 如果要co成功（至少有一个文件），则进行下载
			if (!myFiles.isEmpty()) {
				start = System.currentTimeMillis();
				downloadFileThenStartThread(ftpClient, myFiles, myFtpDir, localDirPath);
				this.logger.info("download ftp files, count:{}, elapsed time:{}ms", myFiles.size(),
						System.currentTimeMillis() - start);
			} else {
				break;
			}
		}
	}

	/**
	 * Returns only files whose rename into myFtpDir returned true; a rename that throws is logged
	 * and the file left out, so the list may be shorter than listFiles or empty.
	 */
	private List<FTPFile> moveFile(FTPClient ftpClient, FTPFile[] listFiles, String sourceDir, String myFtpDir) {
		List<FTPFile> myFiles = Lists.newArrayListWithExpectedSize(listFiles.length);
		for (FTPFile ftpFile : listFiles) {
			String name = ftpFile.getName();
			try {
				// 只保留移动成功的文件
				if (ftpClient.rename(sourceDir + name, myFtpDir + name)) {
					myFiles.add(ftpFile);
				}
			} catch (Exception e) {
				this.logger.info("failed to move file:{}, from:{}, to:{}, msg:{}", name, sourceDir, myFtpDir, e.getMessage());
			}
		}
		return myFiles;
	}

	/**
	 * 循环下载具体的ftp文件，并添加到公用线程池
	 *
	 * @param ftpClient
	 * @param ftpFiles
	 * @param remote
	 * @param local
	 * @throws IOException
	 */
	private void downloadFileThenStartThread(FTPClient ftpClient, List<FTPFile> ftpFiles, String remote, String local)
			throws IOException {
		for (FTPFile ftpFile : ftpFiles) {
			long start = System.currentTimeMillis();
			String fileName = ftpFile.getName();
			// Skips a name whose canonical local path would fall outside the download directory,
			// such as one with ".." segments.
			if (!isInsideDir(new File(local), new File(local + File.separator + fileName))) {
				this.logger.warn("skip file: 【{}】, local path is outside download dir 【{}】", fileName, local);
				continue;
			}
			// 判断是否为ebsm zip包文件，是则写入通用日志
			boolean isEbsmFile = ExchangeFileUtils.isEbsmFile(fileName);
			List<TLogGzxx> gzxxList = Lists.newArrayList();
			TLogPtcs ptcsLog = null;
			if (isEbsmFile) {
				// Parses the name without its extension on "_": for "A_B_C.zip" the parts are A,
				// B, C, so ysjdbh is B, fsjdbh is C and sjbs is A.
				String[] fileNameArr = StringUtils.substringBeforeLast(fileName, ".").split("_");
				// 原数据节点标识
				String ysjdbh = fileNameArr.length > 1 ? fileNameArr[fileNameArr.length - 2] : null;
				// 法数据节点标识
				String fsjdbh = fileNameArr.length > 2 ? fileNameArr[fileNameArr.length - 1] : null;
				// sjbs is everything before the first "_"+ysjdbh; where that does not occur (a name
				// with no "_", or two parts such as "x_y.zip"), sjbs is the whole name.
				String sjbs = StringUtils.substringBefore(fileName, "_" + ysjdbh);
				// The log record is written before the download and later updated with an end time
				// and status, each service result added to gzxxList for the analysis task.
				ptcsLog = LogFactory.createPtcsLog(ArteryUtil.getUuid(), 2, 0, fsjdbh, currentNodeId, ftpFile.getSize(),
						new Timestamp(System.currentTimeMillis()), null, currentNodeId, sjbs, ysjdbh);
				gzxxList.add(xtsjjkService.addPtcsLog(ptcsLog, null));
			}

			String remoteFilePath = remote + "/" + fileName;
			String localFilePath = local + File.separator + fileName;
			// 循环下载具体的ftp文件
			File file = FtpUtil.downloadFtpFile(ftpClient, remoteFilePath, localFilePath);
			// Status 1 is set for every ebsm file before the result is checked; a failed download
			// then writes a second update with status 2.
			if (isEbsmFile) {
				ptcsLog.setDtJssj(new Timestamp(System.currentTimeMillis()));
				ptcsLog.setNCszt(1);
				gzxxList.add(xtsjjkService.updatePtcsLog(ptcsLog));
			}

			// 下载失败， 则文件不存在，继续
			if (null == file) {
				if (isEbsmFile) {
					ptcsLog.setDtJssj(new Timestamp(System.currentTimeMillis()));
					ptcsLog.setNCszt(2);
					gzxxList.add(xtsjjkService.updatePtcsLog(ptcsLog));
				}
				continue;
			}

			// 删除远端文件及其所在目录
			FtpUtil.removeFile(ftpClient, remoteFilePath);
			FtpUtil.removeDir(ftpClient, FilenameUtils.getFullPath(remoteFilePath));
			// 将下载好的ftp文件加入公共线程池处理
			AnalysisFileThread analysisFileThread = new AnalysisFileThread(fileName, localFilePath, gzxxList, xtsjjkService);
			ftpDataCommon.addAnalysisFileTask(analysisFileThread);
			// Re-reads the remote path's bytes as UTF-8 for the log message only; the value is not
			// used after logging.
			remoteFilePath = new String(remoteFilePath.getBytes("iso-8859-1"), "utf-8");
			this.logger.info("download file: 【{}】 to 【{}】success, elapsed time:{}ms", remoteFilePath, localFilePath,
					System.currentTimeMillis() - start);
		}
	}

	/**
	 * 判断文件是否位于指定目录内
	 *
	 * @param dir
	 * @param file
	 * @return
	 * @throws IOException
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		// Appending the separator keeps a sibling like "/data/dl2/x" from matching base
		// "/data/dl".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	/**
	 * 获得远端下载目录地址
	 *
	 * @param folder
	 * @return
	 */
	private String getRemoteDownloadPath(String folder) {
		StringBuilder builder = new StringBuilder(download.getRemoteDownloadPath()).append("/").append(folder);
		// Collapses doubled slashes from the join, e.g. "/pub/" plus "in" gives "/pub//in" and
		// then "/pub/in".
		return builder.toString().replace("//", "/");
	}

	/**
	 * Prints fields parsed from a sample two-part name: ysjdbh is the first part, fsjdbh is null,
	 * and sjbs is found here with indexOf rather than substringBefore.
	 */
	public static void main(String[] args) {

		String fileName = "912778AA467C97AAF914553C9DB780E1_912778AA467C97AAF914553C9DB780E1.zip";
		String[] fileNameArr = StringUtils.substringBeforeLast(fileName, ".").split("_");
		// 原数据节点标识
		String ysjdbh = fileNameArr.length > 1 ? fileNameArr[fileNameArr.length - 2] : null;
		// 法数据节点标识
		String fsjdbh = fileNameArr.length > 2 ? fileNameArr[fileNameArr.length - 1] : null;
		String sjbs = fileName.substring(0, fileName.indexOf("_" + ysjdbh));
		System.out.println(sjbs);
		System.out.println(ysjdbh);
		System.out.println(fsjdbh);
	}
}
