/*
 * Sends a dataset to another node over HTTP and turns the node's zipped reply back into a dataset.
 * sendData first checks the configured proxy settings. It then uses the jdcscl cache to find the
 * receiving address for the line from the current node to the destination, writes the dataset to a
 * file, and posts that file as the request body with a dataId header. sendDataSet saves the
 * response body as a zip in a temp directory, unzips it and rebuilds a dataset. It attaches that
 * dataset, and any parsed RESULT map, to the dataset the caller passed in.
 */
package com.zennotec.ebcp.exchange.transfer.httpzip;

import com.zennotec.artery.services.config.ArteryConfigUtil;
import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.support.ExchangeConst;
import com.zennotec.ebcp.exchange.support.common.PlatformConfig;
import com.zennotec.ebcp.exchange.support.exception.ReceiveException;
import com.zennotec.ebcp.exchange.support.exception.SendException;
import com.zennotec.ebcp.exchange.support.file.DataSetConvertFile;
import com.zennotec.ebcp.exchange.support.utils.AutoCloseDeleteInputStream;
import com.zennotec.ebcp.exchange.support.utils.FileUtil;
import com.zennotec.ebcp.exchange.transfer.IDataSender;
import com.zennotec.ebcp.exchange.transfer.ftp.support.FtpDataUtil;
import com.zennotec.ebcp.exchange.transfer.http.support.HttpExchangeConsts;
import com.zennotec.ebcp.exchange.transfer.http.support.JSONUtils;
import com.zennotec.ebcp.exchange.xtpz.bean.TXtJdcsclXq;
import com.zennotec.ebcp.exchange.xtpz.cache.JdcsclCache;
import com.zennotec.summer.util.cache.CacheManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class HttpZipDataSender implements IDataSender{
    /**
     * 日志对象
     */
    private Logger logger = LoggerFactory.getLogger(getClass());
    
    /**
     *  平台参数加载
     */
    @Autowired
    private PlatformConfig platformConfig;
    
    @Autowired
    private DataSetConvertFile dataSetConvertFile;
    /**
     * Read timeout on the HTTP socket: 1000 * 120 = 120000 ms, two minutes; the connect timeout
     * below is 1000 * 30 = 30000 ms.
     */
    private final static int SOCKET_TIMEOUT = 1000 * 120;
    private final static int CONNECTION_TIMEOUT = 1000 * 30;

    @Override
    public void sendData(DataSet dataSet, String dataId, String destTpjg, Map<Object, Object> otherParams) throws SendException {
        // The subsystem picks the deployname key: a SUBSYS value of "abc" reads the deployname
        // property suffixed with ".abc", and a blank SUBSYS falls back to the EBSM entity name.
        String subSystem = (String)dataSet.getSingleMemberValue(ExchangeConst.DataSetEntity.EBSM.name(),ExchangeConst.DataSetMember.SUBSYS.key());
        if(StringUtils.isBlank(subSystem)){
            subSystem=ExchangeConst.DataSetEntity.EBSM.name();
        }
        String deployname = ArteryConfigUtil.getProperty(HttpExchangeConsts.EXCHANGE_HTTP_REMOTE_DEPLOYNAME_KEY + "." + subSystem);
        String proxyurl = ArteryConfigUtil.getProperty(HttpExchangeConsts.EXCHANGE_HTTP_REMOTE_PROXYURL_KEY);
        // Both settings must be present; this check runs before the try, so it surfaces as a
        // RuntimeException rather than a SendException.
        if (StringUtils.isBlank(deployname) || StringUtils.isBlank(proxyurl)) {
            throw new RuntimeException("配置有误请检查：exchange.http.remote.deployname=" + deployname
                    + "，exchange.http.remote.proxyurl=" + proxyurl + "!");
        }
        JdcsclCache jdcsclCache = (JdcsclCache)CacheManager.getCache("jdcsclCache");
        //获取当前节点
        String currentNodeId = platformConfig.getCurrentNodeId();
        // Detail record for the line from this node to destTpjg; its receive IP, port and path
        // build the URL and also appear in the failure messages.
        TXtJdcsclXq xq = jdcsclCache.getXtjdcsclXqByLine(currentNodeId, destTpjg);
        String serviceProxyUrl = getServiceProxyUrl(xq, proxyurl);
        try {
            //处理lob类型数据
            FtpDataUtil.replaceLobValue(dataSet, ExchangeConst.LOBTRAMSFERPARAM);//只处理大值类型
            // Runs after the LOB replacement, so the file is written from the dataset with those
            // values already replaced.
            File file = dataSetConvertFile.makeSenderFile(dataSet, dataId, otherParams);
            // sendDataSet later reads the dataId back from the header that this call adds, so the
            // request must be built here before sending.
            PostMethod postMethod = initPostMethod(serviceProxyUrl, file, dataId);
            HttpClient httpClient = initHttpClient();
            sendDataSet(httpClient, postMethod, dataSet);
        } catch (Exception e) {
            // Any failure while building the file, posting, or unpacking the reply is logged with
            // the target IP and port and rethrown as a SendException wrapping the cause.
            String currentTpjg = platformConfig.getCurrentNodeId();
            logger.warn("[exchange-http] fail 2 send data!，from [{}] to[{}], " +
                    "target detail message:{}:{}, exception:{}",
                    new Object[]{currentTpjg, destTpjg,
                            xq.getCReceiveIp(), xq.getNReceivePort(), e.getMessage()});
            throw new SendException("Http Proxy Service Failure!,from [" + currentTpjg
                    + "] to [" + destTpjg + "], target detail message:"
                    + xq.getCReceiveIp() + ":" + xq.getNReceivePort(),
                    e);
        }
    }
    /**
     * 获取服务proxyUrl
     */
    private String getServiceProxyUrl(TXtJdcsclXq xq, String proxyurl) {
        StringBuilder url = new StringBuilder("http://");
        url.append(xq.getCReceiveIp()).append(":")
                .append(xq.getNReceivePort());
        url.append("/").append(xq.getCReceivePath()).append(proxyurl);
        return url.toString();
    }
    /**
     * 发送数据集
     * @param httpClient
     * @param postMethod
     * @param dataSet
     * @throws IOException
     * @throws ReceiveException
     */
    private void sendDataSet(HttpClient httpClient, PostMethod postMethod,
            DataSet dataSet) throws IOException, ReceiveException {
        // Relies on initPostMethod having added the dataId header; without it getRequestHeader
        // returns null and this line throws.
        String dataId = postMethod.getRequestHeader("dataId").getValue();
        long startTime = System.currentTimeMillis();
        // 发送数据
        if(logger.isDebugEnabled()){
            logger.debug("dataId:{}, send to:{}, params:{}。", new Object[]{dataId,postMethod.getURI(),postMethod.getRequestEntity()});
        }
        // Subject to the connect and read timeouts set in initHttpClient; the response body read
        // below is taken as the zipped reply dataset.
        httpClient.executeMethod(postMethod);
        // Reply zip path is the temp directory, a separator, the dataId and the zip suffix, so a
        // second send with the same dataId overwrites the earlier file.
        File dataSetZipFile = new File (getTempDir() + File.separator+dataId+ExchangeConst.FILE_SUFFIX_ZIP);
        FileUtils.copyInputStreamToFile(postMethod.getResponseBodyAsStream(),dataSetZipFile );
        if(logger.isDebugEnabled()){
        long cost = (System.currentTimeMillis() - startTime);
        logger.debug("dataId:{}, cost:{}ms", dataId, cost);
        }
        /* 返回结果解压获得文件，构造dataset */
        String decompressPath = ArteryConfigUtil.getProperty("exchange.http.remote.tempDir", "httpZip");
        // The unzip target is the raw tempDir property, whereas the zip itself is stored under the
        // form returned by getTempDir via FileUtil.tmpDirStrAdd.
        String filesPath = FileUtil.unZipDownloadFile(dataId,decompressPath, dataSetZipFile.getAbsolutePath());
        // Rebuilds the reply dataset from the unzipped files for the same dataId.
        DataSet returnDataSet = FileUtil.buildDataSet(dataId, filesPath);     
        //将接收到的信息结果保存在发送的数据集中
        List<Object> rs = returnDataSet.getMemberValue(ExchangeConst.DataSetEntity.EBSM.name(), ExchangeConst.DataSetMember.RESULT.key());
        // Only the first RESULT value is read, as a JSON string; the parsed map is added to both
        // the sent and the reply dataset, and with no RESULT value neither gets one.
        if(CollectionUtils.isNotEmpty(rs)){
            Map<String, Object> resultMap=JSONUtils.translateJSONStringToMap((String)rs.get(0));
            dataSet.addDataSetValue(ExchangeConst.DataSetEntity.EBSM.name(), ExchangeConst.DataSetMember.RESULT.key(), resultMap);
            returnDataSet.addDataSetValue(ExchangeConst.DataSetEntity.EBSM.name(), ExchangeConst.DataSetMember.RESULT.key(), resultMap);
        }
        // The whole reply dataset is attached to the caller's dataset; since sendData returns
        // nothing, this is how its caller sees the remote outcome.
        dataSet.addDataSetValue(ExchangeConst.DataSetEntity.EBSM.name(),ExchangeConst.REMOTE_EXECUTOR_RESULT,returnDataSet);
    }
    /**
     * 创建httpClient， 并设置超时
     */
    private HttpClient initHttpClient() {
        // A new client is made for each send, so these timeouts apply only to this request.
        HttpClient httpClient = new HttpClient();
        HttpConnectionManagerParams managerParams = httpClient.getHttpConnectionManager().getParams();
        // 设置连接超时时间(单位毫秒)
        managerParams.setConnectionTimeout(CONNECTION_TIMEOUT);
        // 设置读数据超时时间(单位毫秒)
        managerParams.setSoTimeout(SOCKET_TIMEOUT);
        return httpClient;
    }
    /**
     * 创建postMethod，处理参数和头
     */
    private PostMethod initPostMethod(String serviceUrl, File file, String dataId) throws UnsupportedEncodingException, FileNotFoundException {
        PostMethod postMethod = new PostMethod(serviceUrl);
        // 发送参数流到对端
        AutoCloseDeleteInputStream in = AutoCloseDeleteInputStream.of(file);
        postMethod.setRequestEntity(new InputStreamRequestEntity(in));
        // 增加额外的头信息，dataid
        postMethod.addRequestHeader("dataId", dataId);
        return postMethod;
    }
    /**
     * Uses the same tempDir property and "httpZip" default as the unzip path in sendDataSet, but
     * passes it through FileUtil.tmpDirStrAdd first.
     */
    private String getTempDir() {
        String temp = ArteryConfigUtil.getProperty("exchange.http.remote.tempDir", "httpZip");
        return FileUtil.tmpDirStrAdd(temp);
    }

}
