/*
 * Supplies FTP upload and download settings and runs file-analysis tasks on a fixed thread pool.
 * The init method, not the empty afterPropertiesSet, creates the pool and reads the configuration
 * type, so it has to run before any other method. In PROP mode one Upload and one Download are
 * built from properties and shared by every caller. In other modes each request builds fresh
 * objects from the transfer-strategy cache, keyed by the current node. destroy shuts down the
 * pool.
 */
package com.zennotec.ebcp.exchange.transfer.ftp.support;

import com.google.common.collect.Lists;
import com.zennotec.artery.services.config.ArteryConfigUtil;
import com.zennotec.drsp.platformcommunication.bean.TXtJdcscl;
import com.zennotec.drsp.sysconfig.service.ISysConfigService;
import com.zennotec.ebcp.exchange.support.common.PlatformConfig;
import com.zennotec.ebcp.exchange.transfer.ftp.AnalysisFileThread;
import com.zennotec.ebcp.exchange.transfer.ftp.support.type.FtpConfigType;
import com.zennotec.ebcp.exchange.xtpz.bean.TXtJdcsclXq;
import com.zennotec.ebcp.exchange.xtpz.cache.JdcsclCache;
import com.zennotec.ebcp.exchange.xtpz.consts.CsclEnum;
import com.zennotec.summer.util.cache.CacheManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Ftp数据配置读取类
 * 
 */
public class FtpDataCommon implements InitializingBean, DisposableBean {
    
    private static final int DEF_THREAD_COUNT = 20;
	
	private Logger logger = LoggerFactory.getLogger(FtpDataCommon.class);
	
	/** 系统配置信息 */
	@Autowired
	@Qualifier("sysConfigServiceImpl")
	private ISysConfigService sysConfigService;
	
	@Autowired
	private PlatformConfig platformConfig;
	
	/** 系统配置的上传 */
	private Upload upload;

	/** 系统配置的下载 */
	private Download download;
	
	private FtpConfigType config;
	
	private ExecutorService pool;
	
	public void init(){
		// NumberUtils.toInt falls back to 20 threads when the property is missing or not a number.
		int threadCount = NumberUtils.toInt(ArteryConfigUtil.getProperty("exchange.ftp.analysisfilethread"), DEF_THREAD_COUNT);
		pool = Executors.newFixedThreadPool(threadCount);
		// The "prop" default is used when no configuration type is set.
		config = FtpConfigType.parseConfigType(ArteryConfigUtil.getProperty("exchange.ftp.config", "prop"));
		if(config == FtpConfigType.PROP){
			upload = new Upload();
			download = new Download();
		    upload.setFtpHost(ArteryConfigUtil.getProperty("exchange.ftp.upload.host"));
		    // A missing or non-numeric port becomes -1.
		    upload.setPort(NumberUtils.toInt(ArteryConfigUtil.getProperty("exchange.ftp.upload.port"), -1));
		    upload.setUserName(ArteryConfigUtil.getProperty("exchange.ftp.upload.username"));
		    upload.setPassWord(ArteryConfigUtil.getProperty("exchange.ftp.upload.password"));
		    upload.setRemotePath(ArteryConfigUtil.getProperty("exchange.ftp.upload.folder.name"));
		    
		    // Missing values are only logged; init still finishes and keeps the incomplete
		    // settings.
		    if (StringUtils.isEmpty(upload.getFtpHost())) {
				logger.error("-------------【ftp上传服务器】没有地址配置!--------");
			}
			if (StringUtils.isEmpty(upload.getUserName())) {
				logger.error("-------------【ftp上传服务器】没有配置用户标识!--------");
			}
			if (StringUtils.isEmpty(upload.getRemotePath())) {
				logger.error("-------------【ftp上传服务器】没有配置上传路径!--------");
			}
			
		    download.setFtpHost(ArteryConfigUtil.getProperty("exchange.ftp.download.host"));
		    download.setPort(NumberUtils.toInt(ArteryConfigUtil.getProperty("exchange.ftp.download.port"), -1));
			download.setUserName(ArteryConfigUtil.getProperty("exchange.ftp.download.username"));
			download.setPassWord(ArteryConfigUtil.getProperty("exchange.ftp.download.password"));
			download.setLocalPath(ArteryConfigUtil.getProperty("exchange.ftp.download.local.folder.name"));
			download.setRemoteDownloadPath(ArteryConfigUtil.getProperty("exchange.ftp.download.folder.name"));
			
			if (StringUtils.isEmpty(download.getFtpHost())) {
				logger.error("-------------【ftp下载服务器】没有地址配置!--------");
			}
			if (StringUtils.isEmpty(download.getUserName())) {
				logger.error("-------------【ftp下载服务器】没有配置用户标识!--------");
			}
			if (StringUtils.isEmpty(download.getLocalPath())) {
				logger.error("-------------【ftp下载服务器】没有配置下载到本地路径地址!--------");
			}
			if (StringUtils.isEmpty(download.getRemoteDownloadPath())) {
				logger.error("-------------【ftp下载服务器】没有配置下载路径!--------");
			}
		}
	}
	
	/**
	 * 获取配置类型	
	 * @return 配置类型
	 */
	public FtpConfigType getFtpTransferConfig(){
		return config;
	}
	
	/**
	 * 获取FTP上传文件配置信息
	 * 
	 * @param destTpjg 目的节点
	 * @return ftp上传配置信息 对象
	 */
	public Upload getFtpUpload(String destTpjg){
		// The PROP branch returns the same shared instance on every call, so a caller that changes
		// it changes it for everyone.
		if(FtpConfigType.PROP == getFtpTransferConfig()){
			return this.upload;
		}else{
			JdcsclCache jdcsclCache = (JdcsclCache)CacheManager.getCache("jdcsclCache");
			//传输策略(本节点到对方节点)
			TXtJdcscl cscl = jdcsclCache.getCscl(platformConfig.getCurrentNodeId(), destTpjg);
			// The result is null when there is no strategy from the current node to destTpjg, or
			// when that strategy has no detail record.
			if(cscl==null){
				return null;
			}
			//获取传输策略详情
			TXtJdcsclXq xq = jdcsclCache.getXtjdcsclXqByJdcsclBh(cscl.getCBh());
			if(xq==null){
				return null;
			}
			Upload upload = new Upload();
			// FTP takes the receiving side's address, user and path, while FTP_GZ takes the
			// sending side's. Any other strategy name returns an Upload with no values set.
			if(StringUtils.equals(cscl.getCCscl(), CsclEnum.FTP.getName())){
				upload.setFtpHost(xq.getCReceiveIp());
				upload.setPort(xq.getNReceivePort());
				upload.setUserName(xq.getCReceiveUsername());
				upload.setPassWord(xq.getCReceivePassword());
				upload.setRemotePath(xq.getCReceivePath());
			}else if(StringUtils.equals(cscl.getCCscl(), CsclEnum.FTP_GZ.getName())){
				upload.setFtpHost(xq.getCSendIp());
				upload.setPort(xq.getNSendPort());
				upload.setUserName(xq.getCSendUsername());
				upload.setPassWord(xq.getCSendPassword());
				upload.setRemotePath(xq.getCSendPath());
			}
			return upload;
		}
	}
	
	/**
	 * 获取FTP下载配置信息
	 * 
	 * @return ftp下载配置对象
	 */
	public Collection<Download> getFtpDownloads() {
		//传输策略缓存
		JdcsclCache jdcsclCache = (JdcsclCache)CacheManager.getCache("jdcsclCache");
		if(FtpConfigType.PROP == getFtpTransferConfig()){
			// A list with one element, the download built in init.
			return Lists.newArrayList(download);
		}else{
			// The HashSet relies on Download.equals, so two strategies that give the same port,
			// host, remote path and password end up as one entry.
			Set<Download> downloadSet = new HashSet<Download>();
			//当前节点
			String currentNodeId = platformConfig.getCurrentNodeId();
			//策略为FTP或FTP_GZ的传输策略，只取目的节点为当前节点的
			for (TXtJdcscl cscl : jdcsclCache.getJdcscls(CsclEnum.FTP, CsclEnum.FTP_GZ)) {
				TXtJdcsclXq xq = jdcsclCache.getXtjdcsclXqByJdcsclBh(cscl.getCBh());
				if(xq==null){
					continue;
				}
				Download tempDownload = new Download();
				// Only strategies whose destination node is this node give a download, and it
				// always uses the receiving-side settings.
				if(cscl.getCMdjd().equals(currentNodeId)){
					tempDownload.setFtpHost(xq.getCReceiveIp());
					tempDownload.setPort(xq.getNReceivePort());
					tempDownload.setUserName(xq.getCReceiveUsername());
					tempDownload.setPassWord(xq.getCReceivePassword());
					tempDownload.setRemoteDownloadPath(xq.getCReceivePath());
					downloadSet.add(tempDownload);
				}
		    }
			return downloadSet;
		}
	}

	@Override
	public void afterPropertiesSet() throws Exception {
	}

	@Override
	public void destroy() throws Exception {
		// The pool accepts no new tasks after this, while tasks already submitted may still
		// finish.
		pool.shutdown();
	}

	/**
	 * A newFixedThreadPool queues tasks with no bound, so a submit made while every thread is busy
	 * waits in the queue and is not rejected.
	 */
	public synchronized void  addAnalysisFileTask(AnalysisFileThread thread){
		pool.submit(thread);
	}
}
