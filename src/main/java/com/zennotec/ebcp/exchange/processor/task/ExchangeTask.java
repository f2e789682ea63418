/*
 * Runnable that moves one data set one hop toward its destination. run calls exchangeWork, which
 * first passes the set through every IDataSetPreProcessor bean found in Spring. It then makes sure
 * the set records a destination, asks the selector bean for the next hop toward destTpjg, and
 * hands the set to that hop's sender. The four constructor values are kept for the task's life and
 * passed unchanged to each step.
 */
package com.zennotec.ebcp.exchange.processor.task;

import com.zennotec.artery.util.ArterySpringUtil;
import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.processor.pre.IDataSetPreProcessor;
import com.zennotec.ebcp.exchange.support.exception.ExchangeException;
import com.zennotec.ebcp.exchange.support.exception.ProcessorException;
import com.zennotec.ebcp.exchange.support.utils.DataSetUtils;
import com.zennotec.ebcp.exchange.transfer.DataTransferSelector;
import com.zennotec.ebcp.exchange.transfer.IDataSender;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExchangeTask implements Runnable {
    private DataSet     dataSet;

    /**
     * 消息ID
     */
    private String      dataId;
    private String      destTpjg;
    private Map<Object, Object> otherParams;

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    public ExchangeTask(DataSet dataSet, String dataId, String destTpjg, Map<Object, Object> otherParams) {
        this.dataSet = dataSet;
        this.dataId = dataId;
        this.destTpjg = destTpjg;
        this.otherParams = otherParams;
    }


    @Override
    public void run() {
        try {
            exchangeWork();
        } catch (Exception e) {
            logger.error("执行exchange任务失败！destTpjg:{}, dataId:{}", destTpjg, dataId, e);
        }
    }

    /**
     * 预处理后将数据发送到下一站
     *
     * @throws ExchangeException
     */
    public void exchangeWork() throws ExchangeException {
        // Preprocessing runs before routing so that processors can add members to the same DataSet
        // object before the sender receives it.
        preProcess(dataSet, dataId, destTpjg, otherParams);
        DataTransferSelector selector = (DataTransferSelector) ArterySpringUtil.getBean("selector");
        if (selector == null) {
            throw new IllegalArgumentException("【ebcp-exchange】 未获取到messageHandle实现，请检查spring是否加载正确");
        }

        // The destination is filled in only when the set does not already report one, so destTpjg
        // never overwrites a destination the set already carries.
        if (DataSetUtils.popDestTpjg(dataSet) == null) {
            DataSetUtils.pushDestTpjg(dataSet, destTpjg);
        }
        // The next hop is chosen from the destTpjg argument, not from the destination stored in
        // the set.
        String nextTpjg = selector.getNextTpjg(destTpjg);
        IDataSender sender = selector.getDataSender(nextTpjg);
        sender.sendData(dataSet, dataId, nextTpjg, otherParams);
    }


    /**
     * 预处理
     *
     * @param dataId
     */
    private void preProcess(DataSet dataSet, String dataId, String destTpjg, Map<Object, Object> otherParams) {
        logger.debug("*****【ebcp-exchange】【exchangeData】【预处理】开始*****");
        // Processors run in the order the bean lookup returns them. An empty list means the set is
        // sent unchanged.
        List<IDataSetPreProcessor> dataSetPreProcessors = ArterySpringUtil.getBeanListOfType(IDataSetPreProcessor.class);
        for (IDataSetPreProcessor processor : dataSetPreProcessors) {
            try {
                logger.debug("【ebcp-exchange】【exchangeData】【预处理】【{}】开始执行", processor.getName());
                long start = System.currentTimeMillis();
                processor.process(dataSet, dataId, destTpjg, otherParams);
                logger.debug("【ebcp-exchange】【exchangeData】【预处理】【{}】执行完毕，用时{}ms", processor.getName(), System.currentTimeMillis() - start);
            } catch (ProcessorException e) {
                logger.info("", e);
            }
        }
        logger.debug("*****【ebcp-exchange】【exchangeData】【预处理】结束*****");
    }

}
