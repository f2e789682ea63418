/*
 * Processes a received log file. It reads the file as UTF-8 JSON into a DataSet and pops the
 * destination node from it. When that destination is another node, it forwards the DataSet through
 * the injected exchange. The DataSet is then saved through saveGzxx either way. Collaborators come
 * from Spring injection, and afterPropertiesSet does nothing.
 */
package com.zennotec.ebcp.exchange.processor.post;

import com.zennotec.artery.util.file.ArteryFileUtil;
import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.IDataExchange;
import com.zennotec.ebcp.exchange.support.common.PlatformConfig;
import com.zennotec.ebcp.exchange.support.exception.ExchangeException;
import com.zennotec.ebcp.exchange.support.exception.ProcessorException;
import com.zennotec.ebcp.exchange.support.file.FileConvertDataSet;
import com.zennotec.ebcp.exchange.support.utils.DataSetUtils;
import com.zennotec.ebcp.sjcxjk.service.IXtsjjkService;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 日志处理器
 *
 */
public class LogProcessor implements IPostProcessor, InitializingBean {

    @Autowired
    private FileConvertDataSet fileConvertDataSet;

    @Autowired
    private PlatformConfig platformConfig;

    @Autowired
    private IXtsjjkService xtsjjkService;

    @Autowired
    private IDataExchange dataExchange;

    @Override
    public void afterPropertiesSet() throws Exception {
    }

    @Override
    public DataSet endProcess(File file) throws ProcessorException {
        // 解析文件转成DataSet对象
        String dataJson = ArteryFileUtil.readFileToString(file, "UTF-8");
        DataSet dataSet = DataSet.fromJSON(dataJson);
        String destTpjg = DataSetUtils.popDestTpjg(dataSet);
        String currentNodeId = platformConfig.getCurrentNodeId();
        // 控制转发
        if (needForward(destTpjg, currentNodeId)) {
            try {
                forwardData(file, dataSet, destTpjg);
            } catch (ExchangeException e) {
                throw new ProcessorException(e);
            }
        }
        xtsjjkService.saveGzxx(dataSet);
        return dataSet;
    }

    /**
     * 判断是否需要转发
     * 
     * @param destTpjg
     * @param currentNodeId
     * @return
     */
    private boolean needForward(String destTpjg, String currentNodeId) {
        // Example: a blank destination gives false, so there is no forward. A destination equal to
        // the current node id also gives false. Any other non-blank id gives true.
        return StringUtils.isNotBlank(destTpjg) && !StringUtils.equals(destTpjg, currentNodeId);
    }

    /**
     * 转发数据到目标节点
     * 
     * @param file
     * @param dataSet
     * @param destTpjg
     * @throws ExchangeException
     */
    private void forwardData(File file, DataSet dataSet, String destTpjg) throws ExchangeException {
        // Every ".xml" occurrence is removed from the file name, so log1.xml gives log1.
        // otherParams is passed as null.
        String dataId = file.getName().replace(".xml", "");
        dataExchange.exchangeData(dataSet, dataId, destTpjg, null);
    }
}
