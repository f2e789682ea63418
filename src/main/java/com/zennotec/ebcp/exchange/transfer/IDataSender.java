package com.zennotec.ebcp.exchange.transfer;

import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.support.exception.SendException;

import java.util.Map;

public interface IDataSender {

    /**
     * Sends dataSet under dataId to destTpjg, the node id of the next hop.
     */
    public void sendData(DataSet dataSet, String dataId, String destTpjg,
            Map<Object, Object> otherParams) throws SendException;

}
