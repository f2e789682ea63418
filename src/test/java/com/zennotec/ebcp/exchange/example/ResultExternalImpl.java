package com.zennotec.ebcp.exchange.example;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.alibaba.fastjson.JSONObject;
import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.external.IExtenalIface;
import com.zennotec.ebcp.exchange.support.ExchangeConst;

/**
 * The business interface of the example's calling module on the receiving node: logs what arrived and answers
 * with a result map that names the node and echoes the data set.
 */
public class ResultExternalImpl implements IExtenalIface {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public DataSet handleDataSet(DataSet dataSet) {
        logger.info("example module handles {}", dataSet);
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", 200);
        result.put("node", System.getProperty("exchange.current.node"));
        result.put("received", dataSet.toString());
        DataSet answer = new DataSet();
        answer.addDataSetValue(ExchangeConst.DataSetEntity.EBSM.name(), ExchangeConst.DataSetMember.RESULT.key(), result);
        return answer;
    }

    @Override
    public DataSet sendFilePath(List<JSONObject> jsons) {
        return null;
    }
}
