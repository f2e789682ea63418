/*
 * Fallback external handler. Both methods only log at debug level that no specific external
 * implementation was found, and return null without touching their input.
 */
package com.zennotec.ebcp.exchange.external;

import com.alibaba.fastjson.JSONObject;
import com.zennotec.drsp.resource.dataengine.data.DataSet;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 默认实现，不做任何处理
 */
public class DefaultExternalImpl implements IExtenalIface {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public DataSet handleDataSet(DataSet dataSet) {
        logger.debug("【Exchange dataSet】未找到具体外部接口实现,调用默认实现类,未做任何操作");
        // The message handler returns this null unchanged to its caller, so callers of that path
        // must accept a null result.
        return null;
    }

    @Override
    public DataSet sendFilePath(List<JSONObject> jsons) {
        logger.debug("【Exchange jsons】未找到具体外部接口实现,调用默认实现类,未做任何操作");
        return null;
    }

}
