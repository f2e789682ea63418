package com.zennotec.ebcp.exchange.transfer;

import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.support.exception.SendException;

import java.util.Map;

public interface IDataSender {

    /**
     * destTpjg is the destination node id used to pick the route and transfer type.
     */
    public void sendData(DataSet dataSet, String destTpjg, String dataType,
            Map<Object, Object> params) throws SendException;

}
