/*
 * Wraps EPClient for the exchange platform. afterPropertiesSet must run first: it reads the server
 * URL, user id and open flag from configuration and builds the client. Problems with these
 * settings are only logged, so bean creation does not fail on them. receiveFiles lists the items
 * stored for the user and downloads each one into the import directory. send addresses a file from
 * the same user id to a named destination.
 */
package com.zennotec.ebcp.exchange.transfer.exchangeplatform.client;

import com.zennotec.artery.services.config.ArteryConfigUtil;
import com.zennotec.ebcp.exchange.support.exception.ReceiveException;
import com.zennotec.ebcp.exchange.support.utils.ExchangeFileUtils;
import com.zennotec.exchangeplatform.epclient.callers.v_1_x.GetDataListCaller;
import com.zennotec.exchangeplatform.epclient.client.EPClient;
import com.zennotec.exchangeplatform.epclient.client.clientcallers.HttpSendCaller;
import com.zennotec.exchangeplatform.epclient.client.clientcallers.ReceiveCaller;
import com.zennotec.exchangeplatform.protocol.EPProtocol;
import com.zennotec.exchangeplatform.service.call.ServiceAddress;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

public class ExchangePlatformClient implements InitializingBean {
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	private EPClient client;
	private String userid;
	private boolean open;

	@Override
	public void afterPropertiesSet() throws Exception {
		String serverUrl = ArteryConfigUtil.getProperty("exchange.file.exchangeplatform.url");
		userid = ArteryConfigUtil.getProperty("exchange.file.exchangeplatform.userid");
		if (StringUtils.isEmpty(serverUrl))
			logger.error("-------------【传输交换平台】没有配置的路径!--------");
		if (StringUtils.isEmpty(userid))
			logger.error("-------------【传输交换平台】没有配置用户标识!--------");
		try {
			client = new EPClient(ServiceAddress.valueOf(serverUrl));
		} catch (MalformedURLException e) {
			logger.error("-------------【传输交换平台】URL配置不正确!---------", e);
		}
		// The platform-specific flag is read first and the general task-trigger flag only when it
		// is empty. Boolean.valueOf yields true only for "true", ignoring case; null or any other
		// text gives false.
		String isOpen = ArteryConfigUtil.getProperty("ebcp.exchange.taskTrigger.ep.isopen");
		if (StringUtils.isEmpty(isOpen))
			isOpen = ArteryConfigUtil.getProperty("ebcp.exchange.taskTrigger.isopen");
		open = Boolean.valueOf(isOpen);
	}

	public List<File> receiveFiles() throws ReceiveException {
		List<File> todoList = new ArrayList<File>();
		String receivePath = ExchangeFileUtils.getImportFileDir();
		GetDataListCaller datacaller = new GetDataListCaller(userid);
		try {
			File receiveFilePath = new File(receivePath);
			if(!receiveFilePath.exists())
				receiveFilePath.mkdirs();
			// A failure while listing aborts the whole receive and is wrapped in ReceiveException.
			// A failed download of a single item only drops that item.
			client.call(datacaller);
			List<String> datalist = datacaller.getDataList();
			for (String storeId : datalist) {
				File file = getReceiveFile(receivePath, storeId);
				// a failed download has already been logged; skip it
				if (file != null)
					todoList.add(file);
			}
			return todoList;
		} catch (Exception e) {
			throw new ReceiveException(e);
		}
	}

	/**
	 * 下载文件
	 */
	private File getReceiveFile(String receivePath, String storeId) {
		// Returns null on any failure; if the caller returns a null file, getAbsolutePath throws,
		// and that exception is also caught and logged with the storeId.
		File file = null;
		try {
			ReceiveCaller caller = new ReceiveCaller(storeId, receivePath);
			client.call(caller);
			file = caller.getReceiveFile();
			logger.debug("接收【传输交换平台】文件路径[{}]", file.getAbsolutePath());
		} catch (Exception e) {
			logger.error("接收【传输交换平台】文件标识=[" + storeId + "]", e);
		}
		return file;
	}

	/**
	 * 发送文件
	 */
	public void send(String destEPName, File file)
			throws Exception {
		// Built from the configured userid and destEPName for each send; any exception from call
		// propagates to EPDataSender, which records the failure.
		EPProtocol protocol = new EPProtocol(userid, destEPName);
		HttpSendCaller sendcaller = new HttpSendCaller(file, protocol, userid);
		client.call(sendcaller);

	}

	public boolean isOpen() {
		return open;
	}

}
