/*
 * Reads a JSON-encoded DataSet from the POST body, passes it to TransferUtils.handleMessage, and
 * writes the resulting DataSet back as the response text. On any exception it adds an error result
 * map with the root-cause message and status 500 under the EBSM RESULT member, unless a RESULT
 * value is already there. On every path the REMOTE_EXECUTOR_RESULT member is set to null before
 * the DataSet is printed in UTF-8.
 */
package com.zennotec.ebcp.exchange.transfer.http;

import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.support.ExchangeConst;
import com.zennotec.ebcp.exchange.transfer.TransferUtils;
import com.zennotec.ebcp.exchange.transfer.http.support.HttpExchangeConsts;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpDataExchangeHandleServlet extends HttpServlet {
	private static final Logger LOG = LoggerFactory.getLogger(HttpDataExchangeHandleServlet.class);
	private static final long serialVersionUID = 2870432235156962882L;
	
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Starts empty so the catch and finally blocks still have a DataSet to fill and print if
		// reading, parsing or handling throws before a result is assigned.
		DataSet dataSet = new DataSet();
		try {
			String requestJson = IOUtils.toString(request.getInputStream(), "UTF-8");
			dataSet = TransferUtils.handleMessage(DataSet.fromJSON(requestJson));
		} catch (Exception e) {
			LOG.info("", e);
			List<Object> memberValue = dataSet.getMemberValue(
					ExchangeConst.DataSetEntity.EBSM.name(),
					ExchangeConst.DataSetMember.RESULT.key());
			if (memberValue != null && !memberValue.isEmpty()) {
				// Returning here only skips the error map; the finally block still runs, so the
				// response is still written.
				return;
			}
			Map<String, Object> result = new HashMap<String, Object>();
			result.put(HttpExchangeConsts.RESPONSE_BODY, ExceptionUtils.getRootCauseMessage(e));
			result.put(HttpExchangeConsts.RESPONSE_STATUS, Response.Status.INTERNAL_SERVER_ERROR.getStatusCode());

			dataSet.addDataSetValue(ExchangeConst.DataSetEntity.EBSM.name(),
					ExchangeConst.DataSetMember.RESULT.key(), result);
		} finally {
			// 结果集中不允许放有DATASET值。
			dataSet.addDataSetValue(ExchangeConst.DataSetEntity.EBSM.name(), ExchangeConst.REMOTE_EXECUTOR_RESULT, null);
			//将DataSet的值返回给请求者
			PrintWriter writer = null;
			// The charset must be set before getWriter is called, because the writer's encoding is
			// fixed once it is obtained.
			response.setCharacterEncoding("UTF-8"); 
			writer = response.getWriter();
			writer.print(dataSet.toString());
			IOUtils.closeQuietly(writer);
		}
	}

}
