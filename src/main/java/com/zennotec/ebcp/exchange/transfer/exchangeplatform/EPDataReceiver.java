/*
 * Receives files from the exchange platform and handles each one in turn. For each file it turns
 * the file into a DataSet through a configured post-processor, picks a message bean by the
 * file-name prefix, sends the DataSet, and records the result through the Spring bean
 * "msgHandler". Failures are caught per file, so one bad file does not stop the rest. At startup,
 * when the client reports open, a background thread runs every file already in the import
 * directory through the same dealFile path.
 */
package com.zennotec.ebcp.exchange.transfer.exchangeplatform;

import com.zennotec.artery.services.config.ArteryConfigUtil;
import com.zennotec.artery.util.ArterySpringUtil;
import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.drsp.resource.dataengine.exception.ExecuteException;
import com.zennotec.ebcp.exchange.message.IExchangeMessage;
import com.zennotec.ebcp.exchange.processor.post.IPostProcessor;
import com.zennotec.ebcp.exchange.support.dao.ExchangeTaskDao;
import com.zennotec.ebcp.exchange.support.exception.ProcessorException;
import com.zennotec.ebcp.exchange.support.file.FileConvertDataSet;
import com.zennotec.ebcp.exchange.support.utils.BeanUtil;
import com.zennotec.ebcp.exchange.support.utils.ExchangeFileUtils;
import com.zennotec.ebcp.exchange.transfer.IDataReceiver;
import com.zennotec.ebcp.exchange.transfer.IMsgHandler;
import com.zennotec.ebcp.exchange.transfer.exchangeplatform.client.ExchangePlatformClient;
import com.zennotec.ebcp.exchange.xtpz.util.FileSizeUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 处理类(使用传输交换平台)
 *
 */
public class EPDataReceiver implements IDataReceiver, InitializingBean {
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    @Autowired
    private ExchangePlatformClient epClient;
    @Autowired
    private ExchangeTaskDao exchangeTaskDao;
    @Autowired
    private FileConvertDataSet fileConvertDataSet;

    /**
     * Passed to msgHandler on every success or failure record made here; EPDataSender passes 1 in
     * the same position.
     */
    private final int MSG_JS = 2;
    private final String MSG_SUCCESS = "成功";
    private final String MSG_DEFAULT = "失败";
    /**
     * getObject checks this map before the Spring context, so an entry here takes precedence over
     * a bean of the same name.
     */
    private Map<String, IExchangeMessage> mapMessages = new HashMap<String, IExchangeMessage>();
    private Map<String, IPostProcessor> mapProcessors = new HashMap<String, IPostProcessor>();

    @SuppressWarnings("unchecked")
    @Override
    public void receiveData() {
        try {
            // The return below also covers a null list. Any exception, including a
            // ReceiveException from the client, is only logged, so the caller never sees a receive
            // failure.
            List<File> listFiles = epClient.receiveFiles();
            if (CollectionUtils.isEmpty(listFiles))
                return;
            logger.info("-----从传输交换平台上,共接收到[{}]个文件----", listFiles.size());
            // Files are handled one after another; dealFile catches its own exceptions, so a
            // failure on one file does not skip the later ones.
            for (File file : listFiles) {
                dealFile(file);
            }
        } catch (Exception e) {
            logger.error("接收【传输交换平台】文件出现异常!", e);
        }
    }

    private DataSet endProcess(File file)
            throws ProcessorException {
        // The post-processor bean name comes from configuration. An empty value throws
        // ProcessorException, which dealFile's generic catch records as a failure.
        String beanName = ArteryConfigUtil.getProperty("exchange.postprocessor");
        if (StringUtils.isEmpty(beanName))
            throw new ProcessorException("根据配置【exchange.postprocessor】获取后处理类为空！");

        IPostProcessor processor = (IPostProcessor) BeanUtil.getObject(beanName, mapProcessors);
        if (processor == null)
            throw new ProcessorException("请检查spring的配置,没有配置beanName=【" + beanName + "】！");
        return processor.endProcess(file);
    }

    /**
     * 查找类
     */
    private Object getObject(String beanName, Map<String, ?> map) {
        // Checks the local map first, then the Spring context. containsBean guards getBean so an
        // unknown name gives null rather than an exception, e.g. the "" name produced when no
        // module setting exists.
        if (map.containsKey(beanName))
            return map.get(beanName);
        if (containsBean(beanName))
            return ArterySpringUtil.getBean(beanName);
        return null;
    }

    private void dealFile(File file) {
        // Fetched from the Spring context on each call and used for the success record and both
        // failure records.
        IMsgHandler iMsgHandler =  (IMsgHandler) ArterySpringUtil.getBean("msgHandler");
        // Stays null if endProcess throws, so the failure log in the catch blocks is written
        // with a null dataSet.
        DataSet dataSet = null;
        // This size text is only used as the detail of the success record; the failure records
        // carry fixed messages instead.
        String successxx = "文件大小为" + FileSizeUtil.formatFileSize(file.length());
        boolean isEbsmFile = ExchangeFileUtils.isEbsmFile(file.getName());
        try {
            // (1)后处理类
            dataSet = endProcess(file);
            // (2)发消息
            String moduleBs = getModuleBs(file);
            // The key is built from the lower-cased file-name prefix, e.g. "Abc_123.zip" reads
            // "exchange.module.bs.abc"; no such setting gives "", which names no bean.
            String beanName = ArteryConfigUtil.getProperty("exchange.module.bs." + moduleBs, "");
            // Returns without calling msgHandler when no bean matches, so only a warning marks
            // that file, with neither a success nor a failure record.
            IExchangeMessage message = (IExchangeMessage) getObject(beanName, mapMessages);
            if (message == null) {
                logger.warn("请检查spring的配置,没有配置beanName=[{}]！", beanName);
                return;
            }
            // Runs before the success record, so if sending throws, the file is recorded as a
            // failure instead.
            message.sendMessage(dataSet);
            // (3)日志
            iMsgHandler.execute(dataSet, MSG_SUCCESS, MSG_JS, successxx, isEbsmFile);
        } catch (ExecuteException e) {
            // ExecuteException gets its own failure text; every other exception, including
            // ProcessorException from endProcess, falls to the generic catch below.
            logger.error("保存dataSet时出现异常!", e);
            iMsgHandler.execute(dataSet, MSG_DEFAULT, MSG_JS, "保存dataSet时出现异常!", isEbsmFile);
        } catch (Exception e) {
            logger.error("处理接收文件时,出现异常!", e);
            iMsgHandler.execute(dataSet, MSG_DEFAULT, MSG_JS, "处理接收文件时,出现异常!", isEbsmFile);
        }
    }

    /**
     * 获取子模块
     */
    private String getModuleBs(File file) {
        String moduleBs = "";
        String fileName = file.getName();
        // A name without "_" keeps its full text, e.g. "Report.zip" becomes "report.zip". A name
        // made only of underscores splits to an empty array, so the guard leaves moduleBs as "".
        String[] arrStrs = fileName.split("_");
        if (arrStrs.length > 0){
            moduleBs = arrStrs[0];
        }
        return moduleBs.toLowerCase();
    }

    public boolean containsBean(String beanName) {
        return ArterySpringUtil.getApplicationContext().containsBean(beanName);
    }

    /**
     * 处理未处理完的数据
     */
    private void processUndoneData() {
        // Same directory that receiveFiles downloads into, so files still lying there at startup
        // are handled again.
        String receivePath = ExchangeFileUtils.getImportFileDir();
        File dir = new File(receivePath);
        if (!dir.exists()){
            dir.mkdirs();
        }
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a readable directory; isEmpty treats null
        // and a zero-length array alike.
        if (ArrayUtils.isEmpty(files))
            return;
        logger.info("-----启动时开始处理文件，个数【{}】", files.length);
        for (File file : files) {
            dealFile(file);
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Depends on epClient having already read its open flag in its own afterPropertiesSet.
        if (!isOpen())
            return;
        // Startup does not wait for this thread, so bean initialization finishes while leftover
        // files are still being handled.
        Thread t = new Thread(new Runnable() {
            public void run() {
                processUndoneData();
            }
        });
        t.start();
    }

    @Override
    public boolean isOpen() {
        return epClient.isOpen();
    }
}
