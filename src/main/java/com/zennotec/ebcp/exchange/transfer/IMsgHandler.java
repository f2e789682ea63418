package com.zennotec.ebcp.exchange.transfer;

import com.zennotec.drsp.resource.dataengine.data.DataSet;

public interface IMsgHandler {

    /**
     * type and msg carry the outcome of sending (direction 1) or receiving (direction 2) dataSet;
     * ebsmFile tells whether the package is an EBSM (business) file.
     */
    void execute(DataSet dataSet, String type, int direction, String msg, boolean ebsmFile);
}
