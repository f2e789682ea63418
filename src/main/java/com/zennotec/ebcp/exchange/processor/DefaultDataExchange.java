/*
 * Makes exchangeData asynchronous. Each call wraps its arguments in an ExchangeTask, submits it to
 * a cached thread pool and returns at once.
 */
package com.zennotec.ebcp.exchange.processor;

import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.IDataExchange;
import com.zennotec.ebcp.exchange.processor.task.ExchangeTask;
import com.zennotec.ebcp.exchange.support.exception.ExchangeException;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 默认数据交换类
 *
 */
public class DefaultDataExchange implements IDataExchange {
    /**
     * 缓存线程池
     */
    private ExecutorService executorPool = Executors.newCachedThreadPool();

    /**
     * The Future from submit is discarded, so an exception thrown inside the task is kept in it
     * and never reaches this caller. The pool creates threads on demand and reuses idle ones.
     */
    @Override
    public void exchangeData(DataSet dataSet, String dataId, String destTpjg, Map<Object, Object> otherParams)
            throws ExchangeException {
        // 放入子线程中运行，不占用本地主线程
        executorPool.submit(new ExchangeTask(dataSet, dataId, destTpjg, otherParams));
    }
}
