package com.zennotec.ebcp.exchange.messagehandle;

import com.zennotec.drsp.resource.dataengine.data.DataSet;

/**
 * 接收数据处理接口
 */
public interface IMessageHandle {
    /**
     * 接收数据handle方法
     *
     * @param dataSet
     * @return
     */
    DataSet handleMessage(DataSet dataSet);
}
