/*
 * Delivers a dataset to another node by writing it as a file into a local directory tree that the
 * receiving node scans. sendData finds the send path for the line from this node to the
 * destination and returns quietly when it is blank. Otherwise it converts the dataset to a file
 * and copies it under an exclusive lock to sendPath/<destination node name>/<subsystem>. A failure
 * to build the file is reported to msgHandler and thrown as a SendException. Copy failures are
 * only reported, after which the method returns.
 */
package com.zennotec.ebcp.exchange.transfer.local;

import com.zennotec.artery.util.ArterySpringUtil;
import com.zennotec.artery.util.file.ArteryFileUtil;
import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.drsp.sysconfig.ISysConfig;
import com.zennotec.drsp.sysconfig.bean.TXtTpjg;
import com.zennotec.ebcp.exchange.support.ExchangeConst;
import com.zennotec.ebcp.exchange.support.common.PlatformConfig;
import com.zennotec.ebcp.exchange.support.exception.SendException;
import com.zennotec.ebcp.exchange.support.file.DataSetConvertFile;
import com.zennotec.ebcp.exchange.support.utils.ExchangeFileUtils;
import com.zennotec.ebcp.exchange.transfer.IDataSender;
import com.zennotec.ebcp.exchange.transfer.IMsgHandler;
import com.zennotec.ebcp.exchange.transfer.ftp.support.FtpDataUtil;
import com.zennotec.ebcp.exchange.xtpz.bean.TXtJdcsclXq;
import com.zennotec.ebcp.exchange.xtpz.cache.JdcsclCache;
import com.zennotec.summer.util.cache.CacheManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 本地发送文件客户端
 */
public class LocalDataSender implements IDataSender {
	/**
	 * 日志对象
	 */
	private Logger logger = LoggerFactory.getLogger(getClass());



	@Autowired
	private DataSetConvertFile dataSetConvertFile;
	/**
	 * 平台参数加载
	 */
	@Autowired
	private PlatformConfig platformConfig;
	/**
	 * 系统参数加载
	 */
	@Autowired
	private ISysConfig sysConfig;

	/**
	 * Numeric argument on every msgHandler call from this sender; LocalDataReceiver passes 2.
	 */
	private final int MSG_FS = 1;
	private final String MSG_DEFAULT = "失败";
	@Override
	public void sendData(DataSet dataSet, String dataId, String destTpjg,Map<Object, Object> otherParams)
			throws SendException {
		JdcsclCache jdcsclCache= (JdcsclCache) CacheManager.getCache("jdcsclCache");
		// 获取当前节点
		String currentNodeId = platformConfig.getCurrentNodeId();
		TXtJdcsclXq xq = jdcsclCache.getXtjdcsclXqByLine(currentNodeId, destTpjg);
		String sendPath = xq.getCSendPath();

		// A blank send path ends the send with only a debug log: no file is made and no message is
		// reported.
		if (StringUtils.isBlank(sendPath)) {
			logger.debug("【本地传输】配置的发送路径为空，目标平台{}", destTpjg);
			return;
		}
		File file = null;
		try {
			// LOB values are replaced before the file is written, so the file carries the replaced
			// values.
			FtpDataUtil.replaceLobValue(dataSet, ExchangeConst.LOBTRAMSFERPARAM);  //只处理大值类型
			file = dataSetConvertFile.makeSenderFile(dataSet, dataId, otherParams); //转为dataset文件
		} catch (Exception e1) {
			logger.error("-------------【本地传输】文件获取失败!--------", e1);
			((IMsgHandler) ArterySpringUtil.getBean("msgHandler")).execute(dataSet, MSG_DEFAULT, MSG_FS, "-------------【本地传输】文件获取失败--------", true);
			throw new SendException("【本地传输】文件获取失败", e1);
		}
		InputStream input = null;
		FileOutputStream output = null;
		FileChannel channel =null;
		FileLock lock = null;
		StringBuffer sendPathBuffer  = new StringBuffer(sendPath);
		//获取目标平台信息
		TXtTpjg targetTpjg = sysConfig.getTpjgByJdbh(destTpjg);
		String subSystem = getSubSystem(dataSet,dataId);
		// Example: send path /data/out, destination node name NodeB and subsystem EBSM give the
		// directory /data/out/NodeB/EBSM.
		sendPathBuffer.append("/").append(targetTpjg.getCJdmc()).append("/").append(subSystem);
		/* 处理消息 */
		IMsgHandler iMsgHandler = (IMsgHandler) ArterySpringUtil.getBean("msgHandler");
		// Stays true if opening the source file fails at the next step, because the name check
		// runs only after that.
		boolean isEbsmFile  = true;
		try {
			input = new FileInputStream(file); //找到文件地址
			File targetFile = new File(sendPathBuffer.toString(),file.getName());
			isEbsmFile = ExchangeFileUtils.isEbsmFile(targetFile.getName());
			//进行目录创建
			ArteryFileUtil.mkdirs(targetFile.getParentFile());
			output = new FileOutputStream(targetFile); //新建文件:文件存储的目录-地址
			// The exclusive lock taken on this channel is held through the whole copy; a shared
			// lock taken through FileChannel by another process, as LocalDataReceiver does, waits
			// until it is released.
			channel =output.getChannel();
			//加锁，防止读取不完全
			lock = channel.lock();
			IOUtils.copy(input, output);//进行拷贝
			logger.info("发送给【{}】本地传输成功!路径为【{}】", destTpjg,targetFile.getAbsolutePath());
		} catch (FileNotFoundException e) {//文件不存在
			logger.error("-------------【本地传输】找不到【{}】文件!--------", file.getAbsolutePath());
			//发送失败
			iMsgHandler.execute(dataSet, MSG_DEFAULT, MSG_FS, "-------------【本地传输】找不到【{}】文件!--------",isEbsmFile);
			return;
		} catch (IOException e) {

			logger.error("-------------【本地传输】流异常！复制文件失败！原【{}】文件!目标路径【{}】--------", new Object[]{file.getAbsolutePath(),sendPathBuffer.toString()});
			iMsgHandler.execute(dataSet, MSG_DEFAULT, MSG_FS, "-------------【本地传输】流异常！复制文件失败--------",isEbsmFile);
			return;
		} finally {
			try{
				// The lock is released and the channel closed before the streams; errors here are
				// ignored, so both streams still get closed.
				if(lock!=null){//释放锁
					lock.release();
				}
				if(channel!=null){//关闭文件
					channel.close();
				}

			}catch(Exception e){
			}
			IOUtils.closeQuietly(input);
			IOUtils.closeQuietly(output);
		}
	}



	/**
	 * 获取子系统
	 * @param dataSet
	 * @param dataId
	 * @return
	 */
	private String getSubSystem(DataSet dataSet,String dataId){
		String subSystem = null;
		// A dataId starting with the MSG entity name always yields MSG, whatever SUBSYS holds, so
		// "MSG01" goes to the MSG directory; other dataIds use the SUBSYS member, or EBSM when it
		// is blank.
		if(dataId.startsWith(ExchangeConst.DataSetEntity.MSG.name())){
			subSystem=ExchangeConst.DataSetEntity.MSG.name();
		}else{
			subSystem  = (String)dataSet.getSingleMemberValue(ExchangeConst.DataSetEntity.EBSM.name(),ExchangeConst.DataSetMember.SUBSYS.key());
			if(StringUtils.isBlank(subSystem)){
				subSystem = ExchangeConst.DataSetEntity.EBSM.name();
			}
		}
		return subSystem;
	}

}
