/*
 * Records the current node on the data set's proxy route by pushing its id through
 * DataSetUtils.pushProxyRouter. It does nothing when otherParams holds the INNER_EXCHANGE_RECALL
 * key.
 */
package com.zennotec.ebcp.exchange.processor.pre.impl;

import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.processor.pre.IDataSetPreProcessor;
import com.zennotec.ebcp.exchange.support.ExchangeConst;
import com.zennotec.ebcp.exchange.support.common.PlatformConfig;
import com.zennotec.ebcp.exchange.support.exception.ProcessorException;
import com.zennotec.ebcp.exchange.support.utils.DataSetUtils;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 代理节点信息参数处理，此类为消息接受时候为消息添加路由
 * @see ProxyDataSetPreProcessor
 */
public class ProxyRouterProcessor implements IDataSetPreProcessor {

    @Autowired
    private PlatformConfig platformConfig;

    @Override
    public void process(DataSet dataSet, String dataId, String destTpjg, Map<Object, Object> otherParams) throws ProcessorException {
        //代理服务回调之后。对其不做代理相关处理
        if(otherParams != null && otherParams.containsKey(ExchangeConst.INNER_EXCHANGE_RECALL)) return;
            // The id is read from PlatformConfig on every call rather than kept. Running this
            // processor twice on one set pushes the id twice.
            DataSetUtils.pushProxyRouter(dataSet, platformConfig.getCurrentNodeId());
    }

    @Override
    public String getName() {
        return "代理节点信息参数处理";
    }
}
