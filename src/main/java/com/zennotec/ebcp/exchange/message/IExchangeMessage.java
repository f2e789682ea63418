package com.zennotec.ebcp.exchange.message;

import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.support.exception.MessageException;

/**
 * 发送数据到其他交换平台节点
 */
public interface IExchangeMessage {
    /**
     * 发送数据到指定交换平台
     *
     * @param dataSet
     */
    void sendMessage(DataSet dataSet) throws MessageException;
}
