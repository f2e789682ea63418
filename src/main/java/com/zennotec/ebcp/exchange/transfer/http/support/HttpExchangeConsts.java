/*
 * Shared string constants for HTTP exchange: DataSet member ids, keys of the result map, and
 * configuration property names under "exchange.http.remote". HttpDataSender appends "." plus a
 * subsystem name to the deploy-name key, and appends the proxy URL value to a route's receive
 * path.
 */
package com.zennotec.ebcp.exchange.transfer.http.support;

/**
 * HTTP数据交换平台常量
 */
public interface HttpExchangeConsts {

	public static final String DATASET_MEMBER_ID_URL_PARAMS = "urlParams";

	public static final String DATASET_MEMBER_ID_HEADER_PARAMS = "headerParams";
	
	public static final String DATASET_MEMBER_ID_HEADER_KEY_VALUE_PARAMS = "keyValueParams";
	
	public static final String DATASET_MEMBER_ID_HEADER_BODY_PARAMS = "bodyParams";
	
	public static final String DATASET_MEMBER_ID_EXECUTE_COUNT = "_ebcp_exchange_execute_count_";
	
	@Deprecated
	public static final String DATASET_MEMBER_ID_RESULT = "result";
	
	/**
	 * The servlets put 500 under RESPONSE_STATUS and the root-cause message under RESPONSE_BODY
	 * when handling fails.
	 */
	public static final String RESPONSE_STATUS = "response_status";

	public static final String RESPONSE_HEADER = "response_header";

	public static final String RESPONSE_BODY = "response_body";
	
	public static final String EXCHANGE_HTTP_REMOTE_PROXYURL_KEY = "exchange.http.remote.proxyurl";

	public static final String EXCHANGE_HTTP_REMOTE_DEPLOYNAME_KEY = "exchange.http.remote.deployname";

	public static final String EXCHANGE_HTTP_REMOTE_MESSAGEBEAN_KEY = "exchange.http.remote.messagebean";

	public static final String EXCHANGE_HTTP_REMOTE_EXECUTE_COUNT_LIMIT_KEY = "exchange.http.remote.executeCountLimit";
	
	public static final String EXCHANGE_HTTP_REMOTE_RESTORE_ELEMENT_KEY = "exchange.http.remote.restoreElement";
	
	public static final String EXCHANGE_HTTP_REMOTE_RESTORE_ELEMENT_SPLIT = ",";

}
