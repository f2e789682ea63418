/*
 * Runs on its own thread to turn one downloaded exchange file into a request DataSet, execute that
 * request and send any result back to the node the request came from. run picks a post-processor
 * by the file-name prefix through endProcess, reports success through the msgHandler bean and
 * forwards any log entries. It then reads the previous node's route, executes the request through
 * executeRequest and, unless the request opts out, posts the result with sendBack as a "RETURN_"
 * exchange. When parsing or reporting fails, the file is moved from the success temp directory to
 * the false directory. The processor cache lives in each instance, so threads do not share it.
 */
package com.zennotec.ebcp.exchange.transfer.ftp;

import com.zennotec.artery.services.config.ArteryConfigUtil;
import com.zennotec.artery.util.ArterySpringUtil;
import com.zennotec.drsp.resource.dataengine.data.DataMember;
import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.IDataExchange;
import com.zennotec.ebcp.exchange.processor.post.IPostProcessor;
import com.zennotec.ebcp.exchange.support.ExchangeConst;
import com.zennotec.ebcp.exchange.support.exception.ProcessorException;
import com.zennotec.ebcp.exchange.support.exception.ReceiveException;
import com.zennotec.ebcp.exchange.support.utils.BeanUtil;
import com.zennotec.ebcp.exchange.support.utils.DataSetUtils;
import com.zennotec.ebcp.exchange.support.utils.ExchangeFileUtils;
import com.zennotec.ebcp.exchange.transfer.IMsgHandler;
import com.zennotec.ebcp.exchange.transfer.TransferUtils;
import com.zennotec.ebcp.exchange.transfer.ftp.support.FtpDataUtil;
import com.zennotec.ebcp.exchange.xtpz.util.FileSizeUtil;
import com.zennotec.ebcp.sjcxjk.bean.TLogGzxx;
import com.zennotec.ebcp.sjcxjk.service.IXtsjjkService;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 启动一个线程解析请求文件并进行业务处理
 */
public class AnalysisFileThread extends Thread {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    // 发送消息类型：交互
    private final int MSG_JS = 2;
    // 发送消息内容
    private final String MSG_SUCCESS = "成功";
    /**
     * fileName is the bare file name used to derive the dataId; downloadPath is the local path of
     * the file that is actually parsed.
     */
    private String fileName;
    private String downloadPath;
    // 缓存后处理类，key为处理类beanName，value为处理类
    private Map<String, IPostProcessor> mapProcessors = new HashMap<String, IPostProcessor>();

    /**
     * gzxxList and xtsjjkService are set only by the four-argument constructor; with the
     * two-argument one, gzxxList stays null and the log-forwarding loop in run is skipped.
     */
    private List<TLogGzxx> gzxxList;

    private IXtsjjkService xtsjjkService;

    public AnalysisFileThread(String fileName, String downloadPath) {
        this.fileName = fileName;
        this.downloadPath = downloadPath;

    }

    public AnalysisFileThread(String fileName, String downloadPath, List<TLogGzxx> gzxxList, IXtsjjkService xtsjjkService) {
        this.fileName = fileName;
        this.downloadPath = downloadPath;
        this.gzxxList = gzxxList;
        this.xtsjjkService = xtsjjkService;

    }

    @Override
    public void run() {
        // Taken once, so every later debug line reports the time elapsed since the thread started.
        long now = System.currentTimeMillis();
        Thread t = Thread.currentThread();
        t.setName("exchange_analysisfile_task-" + t.getId());
        // 文件名就是dataId
        String dataId = fileName.replace(ExchangeConst.FILE_SUFFIX_ZIP, "");
        DataSet reqDataSet = null;
        IMsgHandler iMsgHandler = (IMsgHandler) ArterySpringUtil.getBean("msgHandler");
        boolean isEbsmFile = true;
        String filename = "";
        try {
            File downloadedFile = new File(downloadPath);
            filename = downloadedFile.getName();
            isEbsmFile = ExchangeFileUtils.isEbsmFile(downloadedFile.getName());
            // File.length() returns 0 for a missing file, so the size text is still built before
            // endProcess gets the chance to fail.
            String successxx = "文件大小为" + FileSizeUtil.formatFileSize(downloadedFile.length());
            // If anything after this call throws (the message handler or the log forwarding), the
            // file is still moved to the false directory, but reqDataSet stays set and the request
            // is still executed below.
            reqDataSet = endProcess(new File(downloadPath));
            iMsgHandler.execute(reqDataSet, MSG_SUCCESS, MSG_JS, successxx, isEbsmFile);
            if (gzxxList != null) {
                for (TLogGzxx gzxx : gzxxList) {
                    // Each log entry goes to the request's destination; popDestTpjg only reads it,
                    // so the request is unchanged.
                    xtsjjkService.sendGzxx(gzxx, DataSetUtils.popDestTpjg(reqDataSet));
                }
            }
        } catch (ProcessorException e) {
            recordFalseFile(filename);
            logger.info("处理文件失败", e);
        } catch (Exception e) {
            recordFalseFile(filename);
            logger.info("文件转换dataset封装消息失败", e);
        }
        logger.debug("--【exchange 接收请求解析请求文件 {}ms】--", System.currentTimeMillis() - now);
        // Still null here only when endProcess threw or returned null.
        if (reqDataSet == null) {
            logger.error("解析请求DataSet失败, dataId:{}", dataId);
            return;
        }
        String origin = null;
        try {
            // The route of the previous node becomes the destination of sendBack; without it,
            // nothing further is done.
            origin = DataSetUtils.popProxyRouter(reqDataSet);
        } catch (ReceiveException e) {
            logger.warn("dataId:{} 获取上一节点的路由信息失败，不进行后续的请求逻辑", dataId, e);
            return;
        }
        // Read before execution, yet the request is executed even when no response is wanted.
        String needResponse = DataSetUtils.getSingleValue(reqDataSet, ExchangeConst.DataSetEntity.EBSM.name(),
            ExchangeConst.ExchageOuterKey.NEED_RESPONSE.key());
        DataSet resultDataSet = executeRequest(dataId, reqDataSet);
        logger.debug("--【exchange 接收请求并完成处理的执行时间{}ms】--", System.currentTimeMillis() - now);
        // Only the text "false", in any case, skips the reply; a missing value or any other text
        // lets the result be sent back.
        if ("false".equalsIgnoreCase(needResponse)) {
            logger.debug("dataId: {} 该请求不需要响应结果，不执行结果回送", dataId);
            return;
        }
        if (resultDataSet == null) {
            logger.info("dataId: {} 没有获取到响应结果，不执行结果回送", dataId);
            return;
        }
        sendBack(dataId, origin, resultDataSet);
        logger.debug("--【exchange 接收请求到处理后上传结果执行时间{}ms】--", System.currentTimeMillis() - now);
    }

    /**
     * Calls the business handler, then swaps large-object values in the result; on any exception
     * it logs and returns a new empty DataSet instead of null.
     */
    private DataSet executeRequest(String dataId, DataSet reqDataSet) {
        try {
            long now = System.currentTimeMillis();
            DataSet resultDataSet = TransferUtils.handleMessage(reqDataSet);
            logger.debug("--【exchange 调用三方接口{}ms】--", System.currentTimeMillis() - now);
            now = System.currentTimeMillis();
            // 获取大文件
            FtpDataUtil.replaceLobValue(resultDataSet, ExchangeConst.LOBPARAMTRAMSFER);
            logger.debug("--【exchange 替换大文件{}ms】--", System.currentTimeMillis() - now);
            return resultDataSet;
        } catch (ClassNotFoundException e) {
            logger.error("【解析文件线程】获取大文件失败，采用方式为：ExchangeConst.LOBPARAMTRAMSFER", e);
        } catch (Exception e) {
            logger.error("{} 数据处理失败", dataId, e);
        }
        return new DataSet();
    }

    /**
     * Posts the result to origin under the id "RETURN_" plus dataId, so dataId "abc" goes out as
     * "RETURN_abc". NEED_RESPONSE is set to false so the receiver does not reply again, and the
     * inner recall flag is set to true; any failure is only logged.
     */
    public void sendBack(String dataId, String origin, DataSet resultDataSet) {
        long returnResultStart = System.currentTimeMillis();
        IDataExchange dataExchange = (IDataExchange) ArterySpringUtil.getBean("ebcpDataExchange");
        String returnDataId = "RETURN_" + dataId;
        try {
            Map<Object, Object> param = new HashMap<Object, Object>();
            param.put(ExchangeConst.ExchageOuterKey.NEED_RESPONSE.key(), false);
            param.put(ExchangeConst.INNER_EXCHANGE_RECALL, true);
            dataExchange.exchangeData(resultDataSet, returnDataId, origin, param);
        } catch (Exception e) {
            // The exception is the last array element, so slf4j logs it as a throwable with its
            // stack trace.
            logger.error("【解析文件线程】发送结果dataSet失败, destTpjg:{}, returnDataId:{}", new Object[] { origin, returnDataId, e });
        }
        logger.debug("--【exchange 处理后上传结果执行时间{}ms】--", System.currentTimeMillis() - returnResultStart);
    }

    /**
     * Writes only the first matching member; it does nothing on a null or empty list or on a null
     * first member.
     */
    public void setParamInDataMember(DataSet dset, String dataSourceId, String dataMemberId, Object value) {
        List<DataMember> dMembers = dset.getDataMember(dataSourceId, dataMemberId);
        if (dMembers == null || dMembers.size() <= 0) {
            return;
        }
        DataMember dataMember = dMembers.get(0);
        if (dataMember != null) {
            dataMember.setFieldValue(value);
        }
    }

    public Object getParamInDataMember(DataSet dset, String dataSourceId, String dataMemberId) {
        return dset.getSingleMemberValue(dataSourceId, dataMemberId);
    }

    /**
     * 从spring中获取自定义的后处理类
     * 
     * @param file
     * @return
     * @throws ProcessorException
     */
    private DataSet endProcess(File file) throws ProcessorException {
        // Prefixes are tested in order MSG, LOG, SYNDATA; a name matching none uses the
        // exchange.postprocessor setting, and MSG files use exchange.msgprocessor.
        String beanName = null;
        if (file.getName().startsWith(ExchangeConst.DataSetEntity.MSG.name())) {
            beanName = ArteryConfigUtil.getProperty("exchange.msgprocessor");
        } else if (file.getName().startsWith(ExchangeConst.DataSetEntity.LOG.name())) {
            beanName = "logProcessor";
        } else if (file.getName().startsWith(ExchangeConst.DataSetEntity.SYNDATA.name())) {
            beanName = "synDataProcessor";
        } else {
            beanName = ArteryConfigUtil.getProperty("exchange.postprocessor");
        }
        if (StringUtils.isEmpty(beanName)) {
            throw new ProcessorException("根据配置【exchange.postprocessor】获取后处理类为空！");
        }
        // Resolved through BeanUtil with this instance's cache map; a null result means no such
        // bean could be found.
        IPostProcessor processor = (IPostProcessor) BeanUtil.getObject(beanName, mapProcessors);
        if (processor == null) {
            throw new ProcessorException("请检查spring的配置,没有配置beanName=【" + beanName + "】！");
        }
        return processor.endProcess(file);
    }

    /**
     * Looks for filename inside the configured success directory and moves it into the false
     * directory, which moveFileToDirectory creates when its third argument is true. A missing
     * source file and a failed move are both only logged.
     */
    public void recordFalseFile(String filename) {
        String successdir = ArteryConfigUtil.getProperty("exchange.file.tempDataPack.dir.success");
        // 转移到错误文件夹
        File successFile = new File(successdir + "/" + filename);
        if (!successFile.exists()) {
            logger.error("临时目录没有此文件:{}", successFile);
            return;
        }
        String falsedir = ArteryConfigUtil.getProperty("exchange.file.tempDataPack.dir.false");
        File falseDir = new File(falsedir);
        try {
            FileUtils.moveFileToDirectory(successFile, falseDir, true);
        } catch (IOException e) {
            logger.error("{}文件移动失败", successFile, e);
        }
    }
}
