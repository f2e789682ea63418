package com.zennotec.ebcp.exchange.processor.pre;

import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.support.exception.ProcessorException;

import java.util.Map;

/**
 * Pre-processor run on a data set before it is sent on; every bean of this type is run in turn by
 * ExchangeTask.preProcess.
 */
public interface IDataSetPreProcessor {

    /**
     * Name used only in log lines; it need not be unique.
     */
    public String getName();

    /**
     * 预处理方法
     *
     * @param dataSet
     * @param dataId
     * @param destTpjg      目标枢纽平台基地编号
     * @param otherParams
     * @throws ProcessorException
     */
    public void process(DataSet dataSet, String dataId, String destTpjg, Map<Object, Object> otherParams) throws ProcessorException;


}
