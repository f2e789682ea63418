/*
 * Sends a DataSet to another exchange platform. It converts the DataSet into a file, resolves the
 * destination platform name, sends the file through ExchangePlatformClient, and then cleans up the
 * file and its parent directory. Any failure on the way is recorded through msgHandler with MSG_FS
 * and rethrown as SendException.
 */
package com.zennotec.ebcp.exchange.transfer.exchangeplatform;

import com.zennotec.artery.services.config.ArteryConfigUtil;
import com.zennotec.artery.util.ArterySpringUtil;
import com.zennotec.artery.util.file.ArteryFileUtil;
import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.support.common.PlatformConfig;
import com.zennotec.ebcp.exchange.support.exception.SendException;
import com.zennotec.ebcp.exchange.support.file.DataSetConvertFile;
import com.zennotec.ebcp.exchange.support.utils.ExchangeFileUtils;
import com.zennotec.ebcp.exchange.transfer.IDataSender;
import com.zennotec.ebcp.exchange.transfer.IMsgHandler;
import com.zennotec.ebcp.exchange.transfer.exchangeplatform.client.ExchangePlatformClient;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class EPDataSender implements IDataSender {
	private Logger logger = LoggerFactory.getLogger(getClass());
	@Autowired
	private ExchangePlatformClient epClient;
	@Autowired
	private PlatformConfig platformConfig;
	@Autowired
    private DataSetConvertFile dataSetConvertFile;
	private final int MSG_FS = 1;
	private final String MSG_DEFAULT = "失败";

	@Override
	public void sendData(DataSet dataSet, String dataId,String destTpjg,Map<Object,Object> otherParams)
			throws SendException {
	    IMsgHandler iMsgHandler = (IMsgHandler) ArterySpringUtil.getBean("msgHandler");
		// Starts as true, so if makeSenderFile throws before any file exists, the failure record
		// uses true.
		boolean isEbsmFile = true;
		try {
		    File file = dataSetConvertFile.makeSenderFile(dataSet, dataId, otherParams);
		    isEbsmFile = ExchangeFileUtils.isEbsmFile(file.getName());
		    // The name is looked up per destTpjg first; the global configured destination name is
		    // used only when that lookup is empty.
		    String destEPName = platformConfig.getExchangePlatformName(destTpjg);
            if(StringUtils.isEmpty(destEPName)) {
                destEPName = ArteryConfigUtil.getProperty("exchange.file.exchangeplatform.destname");
            }
			// Thrown inside the try, so the generic catch records it through msgHandler and wraps
			// it in a new SendException.
			if (StringUtils.isEmpty(destEPName))
				throw new SendException("【传输交换平台】接收端的名称为空!");
			// The cleanup below runs only after send returns without throwing, so a failed send
			// leaves the file in place.
			epClient.send(destEPName, file);
			logger.info("发送给【{}】传输交换平台成功!", destEPName);
			//删除文件
			ArteryFileUtil.deleteDirFile(file.getParentFile());
			ArteryFileUtil.deleteDirFile(file);
		} catch (MalformedURLException e) {
			// Both catches record the same failure and wrap the cause in a SendException.
			iMsgHandler.execute(dataSet, MSG_DEFAULT, MSG_FS, "【传输交换平台】发送文件失败!", isEbsmFile);
			throw new SendException("【传输交换平台】发送文件失败!", e);
		} catch (Exception e) {
			iMsgHandler.execute(dataSet, MSG_DEFAULT, MSG_FS, "【传输交换平台】发送文件失败!", isEbsmFile);
			throw new SendException("【传输交换平台】发送文件失败!", e);
		}
	}
}
