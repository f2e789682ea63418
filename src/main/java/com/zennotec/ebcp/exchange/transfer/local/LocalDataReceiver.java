/*
 * Picks up dataset files that other nodes drop into local receive directories and hands each one
 * to a configured post-processor. refreshDetectFiles rebuilds the directory set from the LOCAL
 * lines whose destination is this node, along with the extensions to scan. afterPropertiesSet runs
 * it once while reading the open flag, and receiveData runs it again before every scan. Each file
 * found is copied under a shared lock into the import directory, and the original is deleted after
 * a successful copy. The copy is then turned into a dataset, with success or failure reported
 * through the msgHandler bean.
 */
package com.zennotec.ebcp.exchange.transfer.local;

import com.zennotec.artery.services.config.ArteryConfigUtil;
import com.zennotec.artery.util.ArterySpringUtil;
import com.zennotec.artery.util.ArteryWebUtil;
import com.zennotec.artery.util.file.ArteryFileUtil;
import com.zennotec.drsp.platformcommunication.bean.TXtJdcscl;
import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.processor.post.IPostProcessor;
import com.zennotec.ebcp.exchange.support.ExchangeConst;
import com.zennotec.ebcp.exchange.support.common.PlatformConfig;
import com.zennotec.ebcp.exchange.support.exception.ProcessorException;
import com.zennotec.ebcp.exchange.support.file.FileConvertDataSet;
import com.zennotec.ebcp.exchange.support.utils.BeanUtil;
import com.zennotec.ebcp.exchange.support.utils.ExchangeFileUtils;
import com.zennotec.ebcp.exchange.transfer.IDataReceiver;
import com.zennotec.ebcp.exchange.transfer.IMsgHandler;
import com.zennotec.ebcp.exchange.xtpz.bean.TXtJdcsclXq;
import com.zennotec.ebcp.exchange.xtpz.cache.JdcsclCache;
import com.zennotec.ebcp.exchange.xtpz.consts.CsclEnum;
import com.zennotec.ebcp.exchange.xtpz.util.FileSizeUtil;
import com.zennotec.summer.util.cache.CacheManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

public class LocalDataReceiver implements IDataReceiver, InitializingBean{
	/**
	 * 日志对象
	 */
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Handed to BeanUtil.getObject on every processor lookup in endProcess.
	 */
	private Map<String, IPostProcessor> mapProcessors = new HashMap<String, IPostProcessor>();

	/**
	 * Set only in afterPropertiesSet and returned by isOpen; BooleanUtils.toBoolean makes a
	 * missing property false and accepts true, on or yes.
	 */
	boolean open;
	@Autowired
	private PlatformConfig platformConfig;
	@Autowired
	private FileConvertDataSet fileConvertDataSet;

	/**
	 * 探测的文件类型
	 */
	private String[] detectTypes;

	/**
	 * 需要接收的文件的带包路径
	 */
	private Set<File> receiveDirs;



	/**
	 * Passed as the numeric argument to every msgHandler call from this receiver; LocalDataSender
	 * passes 1 instead.
	 */
	private final int MSG_JS = 2;
	private final String MSG_SUCCESS = "成功";
	private final String MSG_DEFAULT = "失败";


	@Override
	public void receiveData() {
		// Reloads directories and extensions before each scan, so cache or property changes take
		// effect here without a restart.
		refreshDetectFiles();
		for (File receiveDir : receiveDirs) {
			// 获取扩展名符合探测类型的文件
			@SuppressWarnings("unchecked")
			Collection<File> listFiles = FileUtils.listFiles(receiveDir,
					detectTypes, true);
			if (listFiles == null) {

				logger.info("扫描本地文件文件夹：【{}】,文件为空", receiveDir);
				return;
			}

			logger.info("扫描本地文件文件夹：【{}】,文件为：【{}】", receiveDir, listFiles);
			//把文件拷贝到接收文件夹
			String  receiveDirPath   = ArteryWebUtil.getWebPath()+ArteryConfigUtil.getProperty("exchange.file.exchangeplatform.importpath");
			File receiveFilePath = new File(receiveDirPath);
			if(!receiveFilePath.exists()){
				receiveFilePath.mkdirs();
			}
			for (File file : listFiles) {
				FileChannel channel =null;
				FileLock lock = null;
				File targetFile = null;
				boolean copied = false;
				try {
					RandomAccessFile raf=new RandomAccessFile(file,"rw");
					channel =raf.getChannel();
					// Shared lock over the whole file, from 0 to Long.MAX_VALUE whatever its size;
					// lock() blocks while another process holds an exclusive lock on it, such as
					// LocalDataSender during its copy.
					lock = channel.lock(0L,Long.MAX_VALUE,true);
					targetFile= new File(receiveDirPath,file.getName());
					FileUtils.copyFile(file, targetFile);
					copied = true;
				}catch(IOException ioe){
					// On an IOException while opening, locking or copying, the file is skipped;
					// since copied stays false, it is left in the scan directory and is found
					// again on the next scan.
					continue;
				}finally {
					try{
						if(lock!=null){
							lock.release();
						}
						if(channel!=null){
							channel.close();
							// The scanned file is deleted once its channel is closed, and only
							// when it was copied.
							if(copied){
								ArteryFileUtil.deleteDirFile(file);//删除扫描目录文件
							}
						}
					}catch(Exception e){
					}
				}
				// 处理消息
				IMsgHandler iMsgHandler = (IMsgHandler) ArterySpringUtil.getBean("msgHandler");
				DataSet dataset = null;
				// Decided from the scanned name, which the copy keeps unchanged.
				boolean isEbsmFile = ExchangeFileUtils.isEbsmFile(file.getName());
				try {
					
					//获取接收文件的大小
					String successxx = "文件大小为"+FileSizeUtil.formatFileSize(targetFile.length());
					// If endProcess throws, dataset stays null and the failure branches below pass
					// null to the handler.
					dataset = endProcess(targetFile);
					iMsgHandler.execute(dataset, MSG_SUCCESS, MSG_JS,successxx,isEbsmFile);
				}catch(ProcessorException e){
					logger.info("处理文件失败{}",targetFile.getAbsolutePath());
					iMsgHandler.execute(dataset, MSG_DEFAULT, MSG_JS, "处理文件失败",isEbsmFile);

				}catch(Exception e){
					logger.info("文件转换成dataset失败");
					iMsgHandler.execute(dataset, MSG_DEFAULT, MSG_JS, "文件转换成dataset失败",isEbsmFile);
				}
			}
		}

	}

	@Override
	public boolean isOpen() {
		return open;
	}

	/**
	 * Names beginning with the MSG entity name, such as "MSG" followed by anything, take their
	 * processor bean name from exchange.msgprocessor, and all others from exchange.postprocessor.
	 * A blank bean name or an unresolved bean ends in ProcessorException, which receiveData
	 * reports as a processing failure.
	 */
	private DataSet endProcess(File file) throws ProcessorException {
		String beanName = null;
		if (file.getName().startsWith(ExchangeConst.DataSetEntity.MSG.name())) {
			beanName = ArteryConfigUtil
					.getProperty("exchange.msgprocessor");
		} else {
			beanName = ArteryConfigUtil
					.getProperty("exchange.postprocessor");
			// 根据配置的类获取后处理的bean
		}
		if (StringUtils.isEmpty(beanName)) {
			throw new ProcessorException(
					"根据配置【exchange.postprocessor】获取后处理类为空！");
		}
		IPostProcessor processor = (IPostProcessor) BeanUtil.getObject(
				beanName, mapProcessors);
		if (processor == null) {
			throw new ProcessorException("请检查spring的配置,没有配置beanName=【" + beanName
					+ "】！");
		}
		return processor.endProcess(file);
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		logger.info("开始初始化LocalDataReceiver");

		open = BooleanUtils
				.toBoolean(ArteryConfigUtil
						.getProperty("ebcp.exchange.taskTrigger.local.isopen"));

		refreshDetectFiles();
		logger.info("初始化LocalDataReceiver完成");

	}

	public  void refreshDetectFiles(){
		JdcsclCache jdcsclCache= (JdcsclCache) CacheManager.getCache("jdcsclCache");
		Collection<TXtJdcscl> jdcscl = jdcsclCache.getJdcscls(CsclEnum.LOCAL) ;
		String currentNodeId = platformConfig.getCurrentNodeId();
		// A fresh set replaces the old one on each call; File equality on the path drops repeated
		// directories.
		receiveDirs = new HashSet<File>();
		StringBuffer sb  = new StringBuffer();
		for (TXtJdcscl tXtJdcscl : jdcscl) {
			TXtJdcsclXq xq = jdcsclCache.getXtjdcsclXqByJdcsclBh(tXtJdcscl.getCBh());
			// Only lines that have a detail record and whose destination node is this node
			// contribute a directory.
			if (xq != null &&StringUtils.equals(tXtJdcscl.getCMdjd(), currentNodeId)) {
				String path = xq.getCReceivePath();
				if (StringUtils.isNotBlank(path)) {
					File receiveDir = new File(path);
					receiveDirs.add(receiveDir);
					ArteryFileUtil.mkdirs(receiveDir);
					sb.append(receiveDir.getAbsolutePath()).append(";");
				}
			}
			
		}
		logger.info("当前local的接收目录为，{}",sb.toString());
		// Comma-separated extensions without dots: "zip,xml" gives {"zip","xml"}. Entries are not
		// trimmed, and the default is zip alone.
		String detectType = ArteryConfigUtil.getProperty("exchange.file.exchangeplatfor.detect.type", "zip");
		detectTypes = detectType.split(",");
	
	}
	


}
