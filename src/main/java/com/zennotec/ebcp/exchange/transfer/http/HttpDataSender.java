/*
 * Sends a DataSet to a destination node over HTTP through a configured service proxy and merges
 * the reply into the same DataSet. sendData finds the subsystem, which is the EBSM name when
 * blank, and requires a deploy name for it and a proxy URL in configuration. It then looks up the
 * route from the current node to destTpjg in jdcsclCache, builds the URL and posts the DataSet as
 * UTF-8 JSON. The caller's DataSet is changed in place: its RESULT is replaced by the parsed reply
 * result, and the reply DataSet is stored under REMOTE_EXECUTOR_RESULT.
 */
package com.zennotec.ebcp.exchange.transfer.http;

import com.zennotec.artery.services.config.ArteryConfigUtil;
import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.support.ExchangeConst;
import com.zennotec.ebcp.exchange.support.common.PlatformConfig;
import com.zennotec.ebcp.exchange.support.exception.SendException;
import com.zennotec.ebcp.exchange.transfer.IDataSender;
import com.zennotec.ebcp.exchange.transfer.http.support.HttpExchangeConsts;
import com.zennotec.ebcp.exchange.transfer.http.support.JSONUtils;
import com.zennotec.ebcp.exchange.xtpz.bean.TXtJdcsclXq;
import com.zennotec.ebcp.exchange.xtpz.cache.JdcsclCache;
import com.zennotec.summer.util.cache.CacheManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class HttpDataSender implements IDataSender {
	
	/**
	 * Socket read timeout in milliseconds (120 s), so a slow remote handler can take up to two
	 * minutes.
	 */
	private final static int SOCKET_TIMEOUT = 120000;
	/**
	 * Connection timeout in milliseconds (30 s).
	 */
	private final static int CONNECTION_TIMEOUT = 30000;
	
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	@Autowired
	private PlatformConfig platformConfig;
	
	@Override
	public void sendData(DataSet dataSet, String dataId, String destTpjg,
			Map<Object, Object> otherParams) throws SendException {
		String subSystem = (String) dataSet.getSingleMemberValue(ExchangeConst.DataSetEntity.EBSM.name(), ExchangeConst.DataSetMember.SUBSYS.key());
		if (StringUtils.isBlank(subSystem)) {
			subSystem = ExchangeConst.DataSetEntity.EBSM.name();
		}
		// For subsystem "EBSM" the key read is "exchange.http.remote.deployname.EBSM"; the value
		// is only checked for presence and does not go into the URL.
		String deployname = ArteryConfigUtil.getProperty(HttpExchangeConsts.EXCHANGE_HTTP_REMOTE_DEPLOYNAME_KEY + "." + subSystem);
		String proxyurl = ArteryConfigUtil.getProperty(HttpExchangeConsts.EXCHANGE_HTTP_REMOTE_PROXYURL_KEY);
		if(!StringUtils.isBlank(deployname) && !StringUtils.isBlank(proxyurl)) {
			JdcsclCache jdcsclCache = (JdcsclCache)CacheManager.getCache("jdcsclCache");
			// The current node id is the start of the route, and destTpjg is its end.
			String currentNodeId = platformConfig.getCurrentNodeId();
			TXtJdcsclXq xq = jdcsclCache.getXtjdcsclXqByLine(currentNodeId, destTpjg);
			try {
				PostMethod postMethod = initPostMethod(getServiceProxyUrl(xq, proxyurl),getDataSetJson(dataSet));
				HttpClient httpClient = initHttpClient();
				sendDataSet(postMethod, httpClient, dataSet);
			} catch (IOException e) {
				logger.error("【服务代理HTTP策略】生成发送请求失败!，开始节点："+platformConfig.getCurrentNodeId()+", 目的节点："+destTpjg+", 目的节点信息："+xq.getCReceiveIp() + ":"+ xq.getNReceivePort(), e);
				// Only IOException is turned into SendException here; other runtime exceptions
				// from building or sending the request propagate unchanged.
				throw new  SendException("Http Proxy Service Failure!,from ["+platformConfig.getCurrentNodeId()+"] to ["+destTpjg+"], target detail message:"+xq.getCReceiveIp() + ":"+ xq.getNReceivePort());
			}
		} else {
			// Reached when either property is blank; the message shows both values so the missing
			// one can be seen.
			throw new SendException("配置有误, exchange.http.remote.deployname=" + deployname + "，exchange.http.remote.proxyurl=" + proxyurl);
		}
	}
	
	private String getDataSetJson(DataSet dataSet) {
		return dataSet.toString();
	}

	private  String  getServiceProxyUrl(TXtJdcsclXq xq, String proxyurl){
		 StringBuilder sb = new StringBuilder();
		 sb.append("http://").append(xq.getCReceiveIp()).append(":").append(xq.getNReceivePort())
		 .append("/").append(xq.getCReceivePath()).append(proxyurl);
		 return  sb.toString();
	}
	
	
	private void sendDataSet(PostMethod postMethod, HttpClient httpClient, DataSet dataSet) throws IOException {
		logger.debug("准备发消息到{},参数为{}。", postMethod.getURI(),postMethod.getRequestEntity().toString());
		// The HTTP status is not checked; the body is always parsed as a DataSet.
		httpClient.executeMethod(postMethod);
		DataSet returnDataSet = DataSet.fromJSON(new String(postMethod.getResponseBody(),"UTF-8"));
		// The first RESULT value of the reply is cast to String and parsed as JSON; if it is not
		// valid JSON, JSONUtils yields an empty map rather than throwing.
		Map<String, Object> resultMap = JSONUtils.translateJSONStringToMap((String) returnDataSet.getMemberValue(
                ExchangeConst.DataSetEntity.EBSM.name(), ExchangeConst.DataSetMember.RESULT.key()).get(0));
		// 将dataSet原有的result替换掉
		dataSet.addDataSetValue(ExchangeConst.DataSetEntity.EBSM.name(), ExchangeConst.DataSetMember.RESULT.key(), resultMap);
		// The reply keeps the same parsed map, so both DataSets hold the result as a map and not
		// as JSON text.
		returnDataSet.addDataSetValue(ExchangeConst.DataSetEntity.EBSM.name(), ExchangeConst.DataSetMember.RESULT.key(), resultMap);
		// 将代理链的节点返回结果集合存储在EBSM实体中
		dataSet.addDataSetValue(ExchangeConst.DataSetEntity.EBSM.name(), ExchangeConst.REMOTE_EXECUTOR_RESULT, returnDataSet);
	}
	
	private HttpClient initHttpClient() {
		// A new client is built for each send, so the timeouts below apply to this call only.
		HttpClient httpClient = new HttpClient();
		HttpConnectionManagerParams managerParams = httpClient.getHttpConnectionManager().getParams();
		managerParams.setConnectionTimeout(CONNECTION_TIMEOUT);
		managerParams.setSoTimeout(SOCKET_TIMEOUT);
		return httpClient;
	}

	private PostMethod initPostMethod(String serviceUrl, String param) throws UnsupportedEncodingException {
		PostMethod postMethod = new PostMethod(serviceUrl);
		// StringRequestEntity encodes the JSON body in UTF-8, which is where
		// UnsupportedEncodingException can arise.
		postMethod.setRequestEntity(new StringRequestEntity(param, "application/json", "UTF-8"));
		return postMethod;
	}

}
