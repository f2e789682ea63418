/*
 * Adds the current node's identity to an outgoing data set. It reads the node id once from
 * PlatformConfig and writes it, together with that node's name plus the suffix 平台, into the EBSM
 * entity as the REMOTE_NODE and REMOTE_NODENAME members. dataId, destTpjg and otherParams are not
 * used.
 */
package com.zennotec.ebcp.exchange.processor.pre.impl;

import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.processor.pre.IDataSetPreProcessor;
import com.zennotec.ebcp.exchange.support.ExchangeConst;
import com.zennotec.ebcp.exchange.support.common.PlatformConfig;
import com.zennotec.ebcp.exchange.support.exception.ProcessorException;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 代理节点信息参数处理，此类为消息发送给代理对其中属性添加代理节点信息
 */
public class ProxyDataSetPreProcessor implements IDataSetPreProcessor {

    @Autowired
    private PlatformConfig platformConfig;

    @Override
    public void process(DataSet dataSet, String dataId, String destTpjg, Map<Object, Object> otherParams) throws ProcessorException {
            String tpjd = platformConfig.getCurrentNodeId();
            // Both members come from the same id read just above, so the id and the name always
            // describe one node. For a node named X, the name member becomes X平台.
            dataSet.addDataSetValue(ExchangeConst.DataSetEntity.EBSM.name(), ExchangeConst.DataSetMember.REMOTE_NODE.key(), tpjd);
            dataSet.addDataSetValue(ExchangeConst.DataSetEntity.EBSM.name(), ExchangeConst.DataSetMember.REMOTE_NODENAME.key(),
                    platformConfig.getJdmc(tpjd)+"平台");
    }

    @Override
    public String getName() {
        return "代理节点信息参数处理";
    }
}
