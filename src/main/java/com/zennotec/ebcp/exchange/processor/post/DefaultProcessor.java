/*
 * Handles a received request archive from start to finish. It unzips and parses the file into a
 * request DataSet, takes the previous node's route from it, runs the request through TransferUtils
 * and swaps large-object values. It then sends the result back to that node under a
 * RETURN_-prefixed id. A parse or route failure ends with ProcessorException, while execution and
 * send-back failures are only logged, so the caller still receives a DataSet.
 */
package com.zennotec.ebcp.exchange.processor.post;

import com.zennotec.artery.services.config.ArteryConfigUtil;
import com.zennotec.artery.util.ArterySpringUtil;
import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.IDataExchange;
import com.zennotec.ebcp.exchange.support.ExchangeConst;
import com.zennotec.ebcp.exchange.support.exception.ProcessorException;
import com.zennotec.ebcp.exchange.support.exception.ReceiveException;
import com.zennotec.ebcp.exchange.support.utils.DataSetUtils;
import com.zennotec.ebcp.exchange.support.utils.FileUtil;
import com.zennotec.ebcp.exchange.transfer.TransferUtils;
import com.zennotec.ebcp.exchange.transfer.ftp.support.FtpDataUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 默认实现
 *
 */
public class DefaultProcessor implements IPostProcessor {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public DataSet endProcess(File file) throws ProcessorException {
        long now = System.currentTimeMillis();
        // String.replace removes every occurrence of the zip suffix in the name, not only a
        // trailing one.
        String dataId = file.getName().replace(ExchangeConst.FILE_SUFFIX_ZIP, "");
        // 1.解析请求文件
        DataSet reqDataSet = parseRequestFile2DataSet(dataId, file.getAbsolutePath());
        logger.debug("--【exchange 接收请求解析请求文件 {}ms】--", (System.currentTimeMillis() - now));
        // parseRequestFile2DataSet returns null on any exception; this is the only case that stops
        // before the route lookup.
        if (null == reqDataSet) {
            logger.error("", dataId);
            throw new ProcessorException("解析请求DataSet失败, dataId:【" + dataId + "】");
        }

        // 获取上一节点路由信息, destTpjg
        String origin = "";
        try {
            // The origin read here becomes the destination the result is sent back to.
            origin = DataSetUtils.popProxyRouter(reqDataSet);
        } catch (ReceiveException e) {
            throw new ProcessorException("获取上一节点的路由信息失败", e);
        }

        // Never null: on failure executeRequest gives an empty DataSet, and that empty result is
        // still sent back.
        DataSet resultDataSet = executeRequest(dataId, reqDataSet);
        logger.debug("--【exchange 接收请求并完成处理的执行时间{}ms】--", (System.currentTimeMillis() - now));
        long returnResultStart = System.currentTimeMillis();
        // The exchange bean is looked up from Spring on each call, not injected.
        IDataExchange dataExchange = (IDataExchange) ArterySpringUtil.getBean("ebcpDataExchange");
        // 标识符, 加入RETURN
        String returnDataId = "RETURN_" + dataId;
        try {
            // 发送结果
            Map<Object, Object> param = new HashMap<>();
            param.put(ExchangeConst.INNER_EXCHANGE_RECALL, true);
            dataExchange.exchangeData(resultDataSet, returnDataId, origin, param);
            logger.debug("--【exchange 处理后上传结果执行时间{}ms】--", (System.currentTimeMillis() - returnResultStart));
        } catch (Exception e) {
            logger.error("【解析文件线程】发送结果dataSet失败, destTpjg:{}, returnDataId:{}", origin, returnDataId, e);
        }
        logger.debug("--【exchange 接收请求到处理后上传结果执行时间{}ms】--", (System.currentTimeMillis() - now));
        return resultDataSet;
    }

    /**
     * 执行转发获取的dataSet, 并返回执行结果
     * 
     * @param dataId
     * @param reqDataSet
     */
    private DataSet executeRequest(String dataId, DataSet reqDataSet) {
        // A ClassNotFoundException from the handler or from replaceLobValue is logged with its own
        // message. Any exception from either step yields an empty DataSet instead of propagating.
        try {
            long now = System.currentTimeMillis();
            DataSet resultDataSet = TransferUtils.handleMessage(reqDataSet);
            logger.debug("--【exchange 调用三方接口{}ms】--", (System.currentTimeMillis() - now));
            now = System.currentTimeMillis();
            FtpDataUtil.replaceLobValue(resultDataSet, ExchangeConst.LOBPARAMTRAMSFER);
            logger.debug("--【exchange 替换大文件{}ms】--", (System.currentTimeMillis() - now));
            return resultDataSet;
        } catch (ClassNotFoundException e) {
            logger.error("【解析文件线程】获取大文件失败，采用方式为：ExchangeConst.LOBPARAMTRAMSFER", e);
        } catch (Exception e) {
            logger.error("{} 数据处理失败", dataId, e);
        }
        return new DataSet();
    }

    /**
     * 解压请求文件并解析到Dataset
     * 
     * @param dataId
     * @param downloadPath
     * @return
     */
    private DataSet parseRequestFile2DataSet(String dataId, String downloadPath) {
        // 解析文件
        try {
            // The path returned by unZipDownloadFile is what buildDataSet reads. Any exception
            // from either call is logged and becomes a null return.
            String decompressPath = ArteryConfigUtil.getProperty("exchange.remote.file.decompress.path");
            String filesPath = FileUtil.unZipDownloadFile(dataId, decompressPath, downloadPath);
            return FileUtil.buildDataSet(dataId, filesPath);
        } catch (Exception e) {
            logger.error("【解析文件线程】处理[{}]时出错", dataId, e);
        }
        return null;
    }
}
