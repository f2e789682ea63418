/*
 * Parses a JSON object string into a String-keyed map with Jackson. On any failure it logs the
 * input and returns an immutable empty map instead of throwing.
 */
package com.zennotec.ebcp.exchange.transfer.http.support;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * json工具类
 */
public class JSONUtils {

	private static Logger logger = LoggerFactory.getLogger(JSONUtils.class);
	
	public static Map<String, Object> translateJSONStringToMap(String str) {
		try {
			// A new ObjectMapper is created for each call.
			return new ObjectMapper().readValue(str, new TypeReference<Map<String, Object>>() {});
		} catch (Exception e) {
			logger.error("解析json数据出错！内容【{}】", str, e);
			return Collections.emptyMap();
		}	
	}
	
}
