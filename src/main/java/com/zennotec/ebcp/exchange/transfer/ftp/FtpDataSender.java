/*
 * Sends a DataSet to a destination node by writing it to a local file and uploading that file over
 * FTP to a per-subsystem remote folder. When a response is wanted, it then polls the destination's
 * receive FTP server for a matching "RETURN_" zip file. sendData drives the whole path: it
 * resolves the upload config, builds the file, records transfer log entries through IXtsjjkService
 * for files that ExchangeFileUtils treats as EBSM files, uploads, and then optionally calls
 * getReturn, which loops in getReturnFile until the file arrives or the timeout passes. The reply
 * is handed back by storing it in the caller's DataSet. The poll interval and default timeout are
 * read from configuration in afterPropertiesSet, so that must run before any send.
 */
package com.zennotec.ebcp.exchange.transfer.ftp;

import com.zennotec.artery.services.config.ArteryConfigUtil;
import com.zennotec.artery.util.ArteryUtil;
import com.zennotec.drsp.platformcommunication.bean.TXtJdcscl;
import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.drsp.sysconfig.ISysConfig;
import com.zennotec.ebcp.exchange.support.ExchangeConst;
import com.zennotec.ebcp.exchange.support.exception.ReceiveException;
import com.zennotec.ebcp.exchange.support.exception.SendException;
import com.zennotec.ebcp.exchange.support.file.DataSetConvertFile;
import com.zennotec.ebcp.exchange.support.utils.DataSetUtils;
import com.zennotec.ebcp.exchange.support.utils.ExchangeFileUtils;
import com.zennotec.ebcp.exchange.support.utils.FileUtil;
import com.zennotec.ebcp.exchange.support.utils.FtpUtil;
import com.zennotec.ebcp.exchange.transfer.IDataSender;
import com.zennotec.ebcp.exchange.transfer.ftp.support.FtpDataCommon;
import com.zennotec.ebcp.exchange.transfer.ftp.support.FtpDataUtil;
import com.zennotec.ebcp.exchange.transfer.ftp.support.Upload;
import com.zennotec.ebcp.exchange.transfer.http.support.JSONUtils;
import com.zennotec.ebcp.exchange.xtpz.bean.TXtJdcsclXq;
import com.zennotec.ebcp.exchange.xtpz.cache.JdcsclCache;
import com.zennotec.ebcp.sjcxjk.bean.TLogGzxx;
import com.zennotec.ebcp.sjcxjk.bean.TLogPtcs;
import com.zennotec.ebcp.sjcxjk.common.LogFactory;
import com.zennotec.ebcp.sjcxjk.service.IXtsjjkService;
import com.zennotec.summer.component.pool.ftp.FtpInfo;
import com.zennotec.summer.util.cache.CacheManager;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

public class FtpDataSender implements IDataSender, InitializingBean {

    /**
     * Key under the EBSM entity that carries the response flag; sendData writes the resolved flag
     * under it before the file is built.
     */
    private static final String NEED_RESPONSE = ExchangeConst.ExchageOuterKey.NEED_RESPONSE.key();

    /**
     * Defaults used when the config keys are missing or not numeric: 1800000 ms is 30 minutes of
     * waiting for a reply, and the next line gives 500 ms between polls.
     */
    private static final Long DEF_TIMEOUT_MILLIS = 1800000L;
    private static final Long DEF_SLEEP_MILLIS = 500L;
    private static final String LOCAL_FOLDER_NAME_KEY = "exchange.ftp.download.local.folder.name" ;

    private static final String RETURN_DECOMPRESS_PATH = "exchange.file.return.decompress.path";

    private static final String RETURN_SLEEP_MILLIS_KEY = "exchange.remote.service.return.sleep";

    private static final String RETURN_TIMEOUT_MILLIS_KEY = ExchangeConst.ExchageOuterKey.WAIT_RETURN_TIMEOUT.key();

    /**
     * Overwritten from configuration in afterPropertiesSet, so the defaults hold only until then;
     * timeoutMillis is used only when otherParams carry no timeout.
     */
    private long sleepMillis = DEF_SLEEP_MILLIS;
    private long timeoutMillis = DEF_TIMEOUT_MILLIS;

    private final int MSG_FS = 1;
    private final String MSG_DEFAULT = "失败";

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private DataSetConvertFile dataSetConvertFile;

    @Autowired
    private FtpDataCommon ftpDataCommon;

    @Autowired
    private ISysConfig sysConfig;

    @Autowired
    private IXtsjjkService xtsjjkService;

    @Override
    public void sendData (DataSet dataSet, String dataId, String destTpjg, Map<Object, Object> otherParams) throws SendException {

        // Without an upload config for destTpjg nothing can be sent, so the call fails before any
        // file or log entry is created.
        Upload upload = this.ftpDataCommon.getFtpUpload(destTpjg);
        if (null == upload) {
            logger.error("destTpjg:[{}], ftp send config is unfound.", destTpjg);
            throw new SendException("destTpjg:[" + destTpjg + "], ftp send error, ftp send config is unfound.");
        }

        List<TLogGzxx> gzxxList = new ArrayList<TLogGzxx>();
        // Resolved once here; the same value decides below whether to wait for a reply.
        Boolean needResponse = needResponse(dataSet, otherParams);
        dataSet.addDataSetValue(ExchangeConst.DataSetEntity.EBSM.name(), NEED_RESPONSE, String.valueOf(needResponse));
        // Computed before the file is built because it picks both the upload folder and the folder
        // later polled for the reply.
        String subSystem = getSubSystem(dataSet, dataId);
        FTPClient ftpClient = null;

        File file = null;
        // Starts as true so that a failure before the file is classified still writes the failure
        // log entry in the catch block.
        boolean isEbsmFile = true;
        try {
            // If building the file fails, the failure is logged and ends the send in a SendException.
            FtpDataUtil.replaceLobValue(dataSet, ExchangeConst.LOBTRAMSFERPARAM);
            file = dataSetConvertFile.makeSenderFile(dataSet, dataId, otherParams);
            isEbsmFile = ExchangeFileUtils.isEbsmFile(file.getName());
            if (isEbsmFile) {
            	TLogGzxx gzxx = xtsjjkService.addGzxxLog(dataSet, 2, null);
            	gzxxList.add(gzxx);
            }           
        } catch (Exception e) {
        	if (isEbsmFile) {
        		xtsjjkService.addGzxxLog(dataSet, 4, null);  
        	}
        	logger.error("生成本地临时文件失败", e);
        	throw new SendException("生成本地临时文件失败", e);
        }

        // From here on, file is non-null.
        String filePath = file.getAbsolutePath();
        String targetFname = FileUtil.getFileNameByPath(filePath);
        // Example: base "/ftp" with subsystem "MSG" and dataId "MSG_1" gives "/ftp/MSG/".
        String remotePath = getRemotePath(upload.getRemotePath(), subSystem, dataId);
        TLogPtcs ptcsLog = null;
        // ptcsLog is created only for EBSM files, and every later use of it is guarded by the same
        // flag, so it is never touched while null.
        if (isEbsmFile) {
	        ptcsLog = LogFactory.createPtcsLog(ArteryUtil.getUuid(), 1, 0,
	        		    sysConfig.getCurrentNodeId(), destTpjg, file.length(), new Timestamp(System.currentTimeMillis()), null, 
	        		    sysConfig.getCurrentNodeId(), null, null);
	        TLogGzxx gzxx = xtsjjkService.addPtcsLog(ptcsLog, dataSet);
	        gzxxList.add(gzxx);
        }
        
        /**
         * 数据传输
         */
        try {
            logger.debug("dataId:{}, upload to ftp", dataId);
            ftpClient = FtpUtil.getFtpClient(upload.getFtpInfo());
            logger.info("开始上传文件到FTP,ftpClient:[ip:{}][port:{}][userName:{}][passWord:{}],上传的本地文件路径[{}],上传到FTP的目录[{}],上传到FTP文件名[{}]", 
            		upload.getFtpInfo().getHost(),
            		upload.getFtpInfo().getPort(),
            		upload.getFtpInfo().getUserName(),
            		"******",
            		filePath,
            		remotePath,
                    targetFname);
            // The control encoding is ISO-8859-1, which maps each byte to one char. The path is
            // re-decoded the same way below, so non-ASCII folder names reach the server as their
            // UTF-8 bytes.
            ftpClient.setControlEncoding("iso-8859-1");
            FTPClientConfig conf = new FTPClientConfig(FTPClientConfig.SYST_UNIX);
            conf.setServerLanguageCode("zh");
            ftpClient.configure(conf);
            
            String path = new String(remotePath.getBytes("utf-8"), "iso-8859-1");
            // A false return becomes a SendException so it goes through the same failure logging
            // as a thrown error.
            if (!FtpUtil.uploadFile(ftpClient, filePath, path, targetFname)) {
                throw new SendException("文件:" + filePath + "上传失败！");
            }
            logger.info("文件:{}上传成功", filePath);
            // On success the transfer record gets its end time and success state, and all log
            // entries gathered for this send are pushed out together to the destination read from
            // the DataSet.
            if (isEbsmFile) {
	            ptcsLog.setDtJssj(new Timestamp(System.currentTimeMillis()));
	            ptcsLog.setNCszt(1);
	            TLogGzxx gzxx = xtsjjkService.updatePtcsLog(ptcsLog);
	            gzxxList.add(gzxx);
	            xtsjjkService.sendGzxxList(gzxxList, DataSetUtils.popDestTpjg(dataSet));
            }  
        } catch (Exception e) {
            logger.error("文件:" + filePath + "上传失败！", e);
            // On failure the record is only updated; it is not added to gzxxList, and the list is
            // not sent on this path.
            if (isEbsmFile) {
	            ptcsLog.setDtJssj(new Timestamp(System.currentTimeMillis()));
	            ptcsLog.setNCszt(2);       
	            xtsjjkService.updatePtcsLog(ptcsLog);
            }
            throw new SendException("文件:" + filePath + "上传失败！", e);
        } finally {
            // Runs on success and failure alike, so the connection is released and the local file
            // is removed even when the upload throws; the reply step below does not use the local
            // file.
            FtpUtil.closeCon(upload.getFtpInfo(), ftpClient);
            FileUtils.deleteQuietly(file);
        }

        // Reply files carry a "RETURN_" dataId themselves, so sending one never waits for a reply
        // of its own.
        if (needResponse && !dataId.startsWith("RETURN_")) {
            try {
                // Blocks until the reply file arrives or the timeout passes; a timeout surfaces to
                // the caller as a SendException.
                DataSet resultDataSet = getReturn(destTpjg, dataId, subSystem, otherParams);
                // A RESULT JSON string already in the sent DataSet is parsed into a map and copied
                // into the reply, so the caller sees it alongside the remote result.
                List<Object> memberList = dataSet.getMemberValue(ExchangeConst.DataSetEntity.EBSM.name(), ExchangeConst.DataSetMember.RESULT.key());
                if (CollectionUtils.isNotEmpty(memberList)) {
                    Map<String, Object> resultMap = JSONUtils.translateJSONStringToMap(memberList.get(0).toString());
                    resultDataSet.addDataSetValue(ExchangeConst.DataSetEntity.EBSM.name(), ExchangeConst.DataSetMember.RESULT.key(), resultMap);
                }
                // sendData returns nothing, so the reply DataSet is handed back by attaching it to
                // the caller's DataSet.
                dataSet.addDataSetValue(ExchangeConst.DataSetEntity.EBSM.name(), ExchangeConst.REMOTE_EXECUTOR_RESULT, resultDataSet);
            } catch (Exception e) {
                logger.error("接收响应结果失败!", e.getMessage());
                throw new SendException("接收响应结果失败!", e);
            }
        }
    }

    /**
     * The flag inside the DataSet wins over otherParams. Any value there other than "true" (case
     * ignored), such as "yes", means false even if otherParams says true. With neither present the
     * answer is false.
     */
    public Boolean needResponse(DataSet dataSet, Map<Object, Object> otherParams) {
        Object singleValue = DataSetUtils.getSingleValue(dataSet, ExchangeConst.DataSetEntity.EBSM.name(), NEED_RESPONSE);
        if (singleValue != null) {
            return "true".equalsIgnoreCase(singleValue.toString());
        }
        return MapUtils.getBoolean(otherParams, NEED_RESPONSE, false);
    }

    /**
     * The MSG, SYNDATA and LOG prefixes are checked in turn. Any other dataId uses the DataSet's
     * SUBSYS member and falls back to EBSM when that is blank. Example: "LOG_42" gives "LOG".
     */
    private String getSubSystem(DataSet dataSet, String dataId) {
        String subSystem = null;
        if (dataId.startsWith(ExchangeConst.DataSetEntity.MSG.name())) {
            subSystem = ExchangeConst.DataSetEntity.MSG.name();
        } else if (dataId.startsWith(ExchangeConst.DataSetEntity.SYNDATA.name())) {
            subSystem = ExchangeConst.DataSetEntity.SYNDATA.name();
        } else if (dataId.startsWith(ExchangeConst.DataSetEntity.LOG.name())) {
            subSystem = ExchangeConst.DataSetEntity.LOG.name();
        } else {
            subSystem = (String) dataSet.getSingleMemberValue(ExchangeConst.DataSetEntity.EBSM.name(), ExchangeConst.DataSetMember.SUBSYS.key());
            if (StringUtils.isBlank(subSystem)) {
                subSystem = ExchangeConst.DataSetEntity.EBSM.name();
            }
        }
        return subSystem;
    }

    /**
     * Any dataId starting with "RETURN" adds "_RETURN" to the folder, and doubled slashes are
     * collapsed. Example: base "/" with "MSG" and "RETURN_MSG_1" builds "//MSG_RETURN/", which is
     * returned as "/MSG_RETURN/".
     */
    private String getRemotePath (String remoteBasePath, String subSystem, String dataId) {
        StringBuilder builder = new StringBuilder(remoteBasePath).append("/");
        builder.append(subSystem);
        if (dataId.startsWith("RETURN")) {
            builder.append("_RETURN");
        }
        builder.append("/");
        return builder.toString().replace("//", "/");
    }

    private DataSet getReturn (String destTpjg, String dataId, String subSystem, Map<Object, Object> otherParams) throws ReceiveException {

        // The reply is looked up under the sent dataId with a "RETURN_" prefix. The downloaded zip
        // is unpacked into the configured folder and read back as a DataSet, whose RESULT, if it
        // is a string, is parsed from JSON into a map.
        String resultDataId = "RETURN_" + dataId;
        File file = getReturnFile(resultDataId, subSystem, destTpjg, otherParams);
        String decompressPath = ArteryConfigUtil.getProperty(RETURN_DECOMPRESS_PATH);
        String filePath = FileUtil.unZipDownloadFile(resultDataId, decompressPath, file.getAbsolutePath());

        DataSet dataSet = FileUtil.buildDataSet(resultDataId, filePath);
        Object result = dataSet.getSingleMemberValue(ExchangeConst.DataSetEntity.EBSM.name(), ExchangeConst.DataSetMember.RESULT.key());
        if (result != null && result instanceof String) {
            Map<String, Object> resultMap = JSONUtils.translateJSONStringToMap((String) result);
            dataSet.addDataSetValue(ExchangeConst.DataSetEntity.EBSM.name(), ExchangeConst.DataSetMember.RESULT.key(), resultMap);
        }
        return dataSet;
    }

    private File getReturnFile(String resultDataId, String subSystem, String destTpjg, Map<Object, Object> otherParams) throws ReceiveException {

        // 结果文件名称：resultDataId + ".zip";
        String resultFileName = resultDataId + ExchangeConst.FILE_SUFFIX_ZIP;

        // 本地文件路径：path + resultFileName
        String localFilePath = new StringBuilder(getLocalPath()).append(File.separator).append(resultFileName).toString();

        // A per-call timeout from otherParams takes precedence over the configured one.
        long timeoutTime = getTimeout(otherParams);
        long startTime = System.currentTimeMillis();
        int times = 0;

        // 远程文件路径：getRemotePath(String remoteBasePath, String subSystem, resultDataId) + resultFileName;
        String remotePath = getRemotePath("/", subSystem, resultDataId) + resultFileName;
        // Stops on timeout or interrupt; sleep restores the interrupt flag, so an interrupt during
        // a wait ends the loop at the next check. With the defaults the loop makes at most about
        // 3600 polls, and fewer when download attempts take time.
        while (System.currentTimeMillis() - startTime < timeoutTime && !Thread.currentThread().isInterrupted()) {

            // 传输方式
            TXtJdcsclXq xq = getJdcsclXq(destTpjg);
            File file = getReturnFile(xq, remotePath, localFilePath);
            if (file == null) {
                times = sleep(sleepMillis, times);
            } else {
                if (logger.isDebugEnabled()) {
                    long cost = System.currentTimeMillis() - startTime;
                    logger.debug("dataId:{}, cost:{}ms, loop:{} times, sleepMillis:{}",
                            resultDataId, cost, times, sleepMillis);
                }
                return file;
            }
        }

        if (logger.isDebugEnabled()) {
            long cost = System.currentTimeMillis() - startTime;
            logger.debug("dataId:{} didn't get result. cost:{}ms, loop:{} times, sleepMillis:{}",
                    resultDataId, cost, times, sleepMillis);
        }

        // Reached both on timeout and on interrupt.
        throw new ReceiveException("do not get result of " + resultFileName);
    }

    /**
     * An interrupt is logged, not counted, and the thread's interrupt status is restored, so the
     * polling loop stops.
     */
    private int sleep(long sleepMillis, int times) {
        try {
            Thread.sleep(sleepMillis);
            times ++;
        } catch (InterruptedException e) {
            logger.error("the Thread[RemoteProxyExecutor] sleep No.{} times has happend error!", times, e);
            Thread.currentThread().interrupt();
        }
        return times;
    }

    /**
     * Returns null when the cache holds no strategy from the current node to destTpjg.
     */
    private TXtJdcsclXq getJdcsclXq(String destTpjg) {

        String currentNodeId = sysConfig.getCurrentNodeId();
        JdcsclCache jdcsclCache = (JdcsclCache) CacheManager.getCache("jdcsclCache");
        TXtJdcscl jdcscl = jdcsclCache.getCscl(currentNodeId, destTpjg);
        if (jdcscl == null) {
            logger.info("from {} to {} 未找到传输策略", currentNodeId, destTpjg);
            return null;
        }
        return jdcsclCache.getXtjdcsclXqByJdcsclBh(jdcscl.getCBh());
    }

    /**
     * Every miss or failure returns null, so the caller just sleeps and polls again. A downloaded
     * file is removed from the server so it is not fetched a second time. An IOException from
     * either the download or the removal counts as a miss.
     */
    private File getReturnFile(TXtJdcsclXq xq, String remoteFilePath, String localFilePath) {

        if (xq == null) {
            return null;
        }

        FtpInfo ftpInfo = new FtpInfo(xq.getCReceiveIp(), xq.getNReceivePort().intValue(), xq.getCReceiveUsername(), xq.getCReceivePassword());
        FTPClient ftpClient = FtpUtil.getFtpClient(ftpInfo);

        if (ftpClient == null) {
            return null;
        }

        try {
            File file = FtpUtil.downloadFtpFile(ftpClient, remoteFilePath, localFilePath);
            if (file == null) {
                return null;
            }
            FtpUtil.removeFile(ftpClient, remoteFilePath);
            return file;
        } catch (IOException e) {
            logger.info("删除远程文件失败", e);
            return null;
        } catch (Exception e) {
            logger.info("未获取到文件", e);
            return null;
        } finally {
            FtpUtil.closeCon(ftpInfo, ftpClient);
        }
    }

    /**
     * Creates the download folder if it does not exist yet, so the download has a place to write.
     */
    private String getLocalPath() {
        String path = FileUtil.tmpDirStrAdd(ArteryConfigUtil.getProperty(LOCAL_FOLDER_NAME_KEY));
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * MapUtils.getLong gives null for a null map, a missing key or an unconvertible value, and
     * each of these falls back to the configured timeout.
     */
    private long getTimeout(Map<Object, Object> otherParams) {
        Long timeout = MapUtils.getLong(otherParams, RETURN_TIMEOUT_MILLIS_KEY);
        return timeout != null ? timeout.longValue() : timeoutMillis;
    }

    /**
     * NumberUtils.toLong yields the default for a null or non-numeric property.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        sleepMillis = NumberUtils.toLong(ArteryConfigUtil.getProperty(RETURN_SLEEP_MILLIS_KEY), DEF_SLEEP_MILLIS);
        timeoutMillis = NumberUtils.toLong(ArteryConfigUtil.getProperty(RETURN_TIMEOUT_MILLIS_KEY), DEF_TIMEOUT_MILLIS);
        logger.info("sleepMillis:{}, timeoutMillis:{}", sleepMillis, timeoutMillis);
    }

}
