package com.zennotec.ebcp.exchange.processor.post;

import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.support.exception.ProcessorException;

import java.io.File;

/**
 * 数据文件后置处理器接口
 *
 */
public interface IPostProcessor {

    /**
     * 处理文件并返回解析出的DataSet
     *
     * @param file
     * @throws ProcessorException
     */
    DataSet endProcess(File file) throws ProcessorException;
}
