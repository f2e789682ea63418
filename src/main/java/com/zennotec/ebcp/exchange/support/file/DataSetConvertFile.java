/*
 * Turns a dataset into the package file to be sent. makeSenderFile settles the data id and writes
 * log datasets straight to a plain file. For other datasets it builds an export directory, lets
 * StorageConverter process the stored data into it, writes the dataset text beside that data, zips
 * the directory and, when configured, encrypts the zip. The working directory is removed at the
 * end, leaving only the zip beside it.
 */
package com.zennotec.ebcp.exchange.support.file;

import com.zennotec.artery.util.ArteryUtil;
import com.zennotec.artery.util.file.ArteryFileUtil;
import com.zennotec.drsp.common.utils.ZipUtils;
import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.support.ExchangeConst;
import com.zennotec.ebcp.exchange.support.exception.ExchangeException;
import com.zennotec.ebcp.exchange.support.utils.ExchangeFileUtils;
import com.zennotec.ebcp.exchange.support.utils.ZipCryptUtil;
import com.zennotec.summer.util.DateUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 数据集转文件
 */
public class DataSetConvertFile {

	private Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Parameter key; when it is true, a uuid is appended to a supplied data id, so "order" becomes
	 * "order_" followed by a uuid.
	 */
	public static final String IS_ADD_UUID = "isAddUUid";

	@Autowired
	private StorageConverter storageConverter;


	/**
	 * 将数据集生成待发送的文件，需要时加密
	 *
	 * @param dataSet
	 * @param dataId
	 * @param otherParams
	 * @return
	 * @throws Exception
	 */
	public File makeSenderFile(DataSet dataSet, String dataId, Map<Object, Object> otherParams) throws Exception {
		dataId = getDataId(dataId, otherParams);
		// 日志
		if (dataId.startsWith(ExchangeConst.DataSetEntity.LOG.name())) {
			// Ids starting with LOG get the dataset text saved directly under the export dir, with
			// no zip and no encryption.
			File file = new File(ExchangeFileUtils.getExportFileDir() + File.separator + dataId);
			ArteryFileUtil.saveFileData(dataSet.toString(), file);
			logger.debug("生成日志文件路径为[{}]", file.getAbsolutePath());
			return file;
		}

		// A null or empty map is replaced, so the caller's own map is only written to when it
		// already had entries.
		if (MapUtils.isEmpty(otherParams)) {
			otherParams = new HashMap<Object, Object>();
		}

		// A leftover directory with the same id is cleared first, so old files cannot end up in
		// the package.
		File dir = makeExportDir(dataId);
		otherParams.put(ExchangeConst.PARAMS_FILE_DIR, dir);
		otherParams.put(ExchangeConst.PARAMS_FILE_TYPE, ExchangeConst.PARAMS_FILE_TYPE_EXPORT);

		try {
			storageConverter.dealStorageData(dataSet, otherParams);
			// The data file takes the same name as its directory; FileConvertDataSet relies on
			// this to find it after unzipping.
			ArteryFileUtil.saveFileData(dataSet.toString(), new File(dir, dataId));

			// 压缩
			String zipFilePath = dir.getAbsolutePath() + ExchangeConst.FILE_SUFFIX_ZIP;
			// For a directory /exp/abc the package is /exp/abc.zip, a sibling file, so deleting
			// the directory in the finally block keeps the package.
			File file = new File(zipFilePath);
			ZipUtils.zip(dir.getAbsolutePath(), zipFilePath);
			logger.debug("生成zip文件路径为[{}]", zipFilePath);

			if (!ExchangeFileUtils.isCrypt()) {
				return file;
			}

			// 需要加密
			File encryptFile = new File(dir.getAbsolutePath() + "_ENCRYPT" + ExchangeConst.FILE_SUFFIX_ZIP);
			// The zip is encrypted into a separate _ENCRYPT file; the plain zip is then deleted
			// and the encrypted file is renamed to its path, so callers get the same path with or
			// without encryption.
			boolean encrypt = ZipCryptUtil.encrypt(file, encryptFile, ExchangeFileUtils.getAlgorithm(), ExchangeFileUtils.getSecretKey());
			if (!encrypt) {
				throw new ExchangeException("使用【" + ExchangeFileUtils.getAlgorithm() + "】加密失败");
			}
			ArteryFileUtil.delete(file);
			encryptFile.renameTo(file);
			return file;

		} catch (Exception e) {
			throw e;
		} finally {
			FileUtils.deleteQuietly(dir);
		}

	}


	/**
	 * 处理获取DataId
	 * @param dataId
	 * @param otherParams
	 * @return
	 */
	private String getDataId(String dataId, Map<Object, Object> otherParams) {
		// The isAddUUid flag is only checked when an id was supplied.
		if (StringUtils.isEmpty(dataId)) {
			// With no id, the current date and time to the second plus a uuid is used, so two
			// calls in the same second do not share an id.
			return new StringBuilder(DateUtils.getCurDateTimeWithSecond()).append("_").append(ArteryUtil.getUuid()).toString();
		}

		if (MapUtils.getBoolean(otherParams, IS_ADD_UUID, false)) {
			return new StringBuilder(dataId).append("_").append(ArteryUtil.getUuid()).toString();
		}
		return dataId;
	}

	/**
	 * 获取data文件夹
	 * @param dataId
	 * @return
	 */
	private File makeExportDir(final String dataId) {
		File dir = new File(ExchangeFileUtils.getExportFileDir(), dataId);
		if (dir.exists()) {
			ArteryFileUtil.deleteDirFile(dir);
		}
		dir.mkdirs();
		return dir;
	}
}
