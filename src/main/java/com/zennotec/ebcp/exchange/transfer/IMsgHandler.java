package com.zennotec.ebcp.exchange.transfer;

import com.zennotec.drsp.resource.dataengine.data.DataSet;

public interface IMsgHandler {

    /**
     * result and errorMsg carry the outcome of handling dataSet of the given type.
     */
    void execute(DataSet dataSet, String type, int result, String errorMsg, boolean callback);
}
