/*
 * Passes a DataSet through the IMessageHandle bean named by configuration, defaulting to
 * defaultMessageHandleImpl, and never returns null.
 */
package com.zennotec.ebcp.exchange.transfer;

import com.zennotec.artery.services.config.ArteryConfigUtil;
import com.zennotec.artery.util.ArterySpringUtil;
import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.messagehandle.IMessageHandle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TransferUtils {

	private TransferUtils() {
		// ignore
	}

	private static final Logger LOG = LoggerFactory.getLogger(TransferUtils.class);

	private static final String MESSAGEHANDLE_KEY = "exchange.remote.messagehandle.impl.name";

	private static final String DEF_MESSAGE_HANDLE = "defaultMessageHandleImpl";

	public static DataSet handleMessage(DataSet dataSet) throws NullPointerException{
		String msgHandleName = ArteryConfigUtil.getProperty(MESSAGEHANDLE_KEY, DEF_MESSAGE_HANDLE);
		// The bean name is read and resolved on every call, not cached.
		IMessageHandle msgHandle = (IMessageHandle) ArterySpringUtil.getBean(msgHandleName);
		if (msgHandle == null) {
			LOG.error("ebcp-exchange 未获取到{}指定的IMessageHandle实现，配置项{}，请检查spring是否加载正确",
					msgHandleName, MESSAGEHANDLE_KEY);
			// A missing bean is logged and then reported as the NullPointerException declared in
			// the signature.
			throw new NullPointerException("未获取到messageHandle实现，请检查spring是否加载正确");
		}
		DataSet result = msgHandle.handleMessage(dataSet);
		// A null result from the handler is replaced by an empty DataSet, so callers need no null
		// check.
		return result != null ? result : new DataSet();
	}
}
