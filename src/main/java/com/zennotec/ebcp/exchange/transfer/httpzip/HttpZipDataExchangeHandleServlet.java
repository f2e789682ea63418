/*
 * Receives a zipped DataSet as the POST body, identified by the "dataId" header, saves it to a
 * temp file, unzips it, rebuilds the request DataSet and passes it to TransferUtils.handleMessage.
 * The response DataSet is packed into a file by the dataSetConvertFile bean and streamed back as a
 * zip attachment named after dataId. Failures while handling are recorded as an error result map
 * (root-cause message, status 500); failures while packing or streaming are only logged. The
 * dataId is checked to resolve inside the configured temp directory before any file is written.
 */
package com.zennotec.ebcp.exchange.transfer.httpzip;

import com.zennotec.artery.services.config.ArteryConfigUtil;
import com.zennotec.artery.util.ArterySpringUtil;
import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.support.ExchangeConst;
import com.zennotec.ebcp.exchange.support.exception.ReceiveException;
import com.zennotec.ebcp.exchange.support.file.DataSetConvertFile;
import com.zennotec.ebcp.exchange.support.utils.DataSetUtils;
import com.zennotec.ebcp.exchange.support.utils.FileUtil;
import com.zennotec.ebcp.exchange.transfer.TransferUtils;
import com.zennotec.ebcp.exchange.transfer.ftp.support.FtpDataUtil;
import com.zennotec.ebcp.exchange.transfer.http.support.HttpExchangeConsts;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpZipDataExchangeHandleServlet extends HttpServlet {
	private static final Logger LOG = LoggerFactory.getLogger(HttpZipDataExchangeHandleServlet.class);
	private static final long serialVersionUID = 2870432235156962882L;
	
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// 开始处理数据-->文件和ebsm
		DataSet reqDataSet = new DataSet();
		// Starts empty so an error result can still be added and returned if handling fails before
		// a reply DataSet exists.
		DataSet resDataSet = new DataSet();
		String dataId = request.getHeader("dataId");
		// A dataId with segments such as ".." that resolves outside the temp directory is refused
		// with 400, and nothing is written or handled.
		if (!isInTempDir(getDataSetFilePath(dataId))) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		try {
			File dataSetZipFile = new File(getDataSetFilePath(dataId));
			try {
				FileUtils.copyInputStreamToFile(request.getInputStream(), dataSetZipFile);
				// Uses the same temp-directory property as the zip path, defaulting to "httpZip".
				String decompressPath = ArteryConfigUtil.getProperty("exchange.http.remote.tempDir","httpZip");
				String filesPath = FileUtil.unZipDownloadFile(dataId, decompressPath, dataSetZipFile.getAbsolutePath());
				reqDataSet = FileUtil.buildDataSet(dataId, filesPath);
			} catch (ReceiveException e) {
				LOG.error("【解析文件线程】处理zip文件时出错", e);
				throw e;
			} finally {
				// The uploaded zip is deleted whether or not unzipping succeeds; the unzipped
				// files are not removed here.
				FileUtils.deleteQuietly(dataSetZipFile);
			}
			/*******************处理内部业务************************/
			resDataSet = TransferUtils.handleMessage(reqDataSet);
		} catch (Exception e) {
			LOG.info("", e);
			// Unlike the JSON servlet, this checks the request DataSet's RESULT; an error map is
			// added to the response only when the request carries no RESULT value.
			List<Object> memberValue = reqDataSet.getMemberValue(
					ExchangeConst.DataSetEntity.EBSM.name(),
					ExchangeConst.DataSetMember.RESULT.key());
			if (memberValue == null || memberValue.isEmpty()) {
				Map<String, Object> result = new HashMap<String, Object>();
				result.put(HttpExchangeConsts.RESPONSE_BODY, ExceptionUtils.getRootCauseMessage(e));
				result.put(HttpExchangeConsts.RESPONSE_STATUS, Response.Status.INTERNAL_SERVER_ERROR.getStatusCode());
				resDataSet.addDataSetValue(ExchangeConst.DataSetEntity.EBSM.name(),
						ExchangeConst.DataSetMember.RESULT.key(), result);
			}
		} finally {
			// 结果集中不允许放有DATASET值。
			resDataSet.addDataSetValue(ExchangeConst.DataSetEntity.EBSM.name(), ExchangeConst.REMOTE_EXECUTOR_RESULT, null);
		}
		
		// 处理完成后，开始对dataSet文件部分进行打包
		InputStream inputStream = null;
		try {
			//替换结果集中的大字段值
			FtpDataUtil.replaceLobValue(resDataSet,ExchangeConst.LOBTRAMSFERPARAM);
			//将DataSet的值返回给请求者
			DataSetConvertFile dataSetConvertFile = (DataSetConvertFile) ArterySpringUtil.getBean("dataSetConvertFile");
			DataSetUtils.popProxyRouter(reqDataSet);
			File returnFile = dataSetConvertFile.makeSenderFile(resDataSet, dataId, null);
			
			// Echoes dataId in the response header and in the attachment file name, so the caller
			// can match the reply to its request.
			response.addHeader("dataId", dataId);
			response.setHeader("content-disposition", "attachment;filename=" + dataId + ExchangeConst.FILE_SUFFIX_ZIP);
			inputStream = FileUtils.openInputStream(returnFile);
			OutputStream outputStream = response.getOutputStream();
			IOUtils.copy(inputStream, outputStream);
			// Closing here and again in finally is harmless because closeQuietly ignores a stream
			// that is already closed.
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(outputStream);
		} catch (Exception e) {
			// Headers or part of the body may already have been sent at this point, so the error
			// is only logged and the client may get an incomplete zip.
			LOG.error("http result error!", e);
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
		
	}
	
	/**
	 * 得到本地DataSet文件存放的路径
	 */
	private String getDataSetFilePath(String dataId) {
		// The path is the temp directory from tmpDirAdd, a separator, dataId and the zip suffix.
		// The same property and default are used in isInTempDir, so both agree on the base.
		String tempDir = ArteryConfigUtil.getProperty("exchange.http.remote.tempDir","httpZip");
		StringBuilder sb = FileUtil.tmpDirAdd(tempDir).append(File.separator);
		return sb.append(dataId).append(ExchangeConst.FILE_SUFFIX_ZIP).toString();
	}

	/**
	 * 判断文件路径是否位于临时目录之内
	 */
	private boolean isInTempDir(String filePath) throws IOException {
		String tempDir = ArteryConfigUtil.getProperty("exchange.http.remote.tempDir","httpZip");
		String basePath = new File(FileUtil.tmpDirAdd(tempDir).toString()).getCanonicalPath();
		String path = new File(filePath).getCanonicalPath();
		// Canonical paths resolve ".." and links before comparing. The added separator stops a
		// sibling directory from matching: with base /tmp/httpZip, /tmp/httpZip/a.zip passes, but
		// /tmp/httpZip2/a.zip fails.
		return path.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

}
