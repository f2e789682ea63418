/*
 * Reads a received package back into a dataset and works as the counterpart of DataSetConvertFile.
 * endProcess sends zip files through convertToDataSet and reads any other file as dataset JSON.
 * convertToDataSet decrypts the zip in place when configured, unzips it and parses the data file.
 * It then lets StorageConverter import the stored data from the unpacked directory, backs up the
 * package and deletes the unpacked directory.
 */
package com.zennotec.ebcp.exchange.support.file;

import com.zennotec.artery.services.config.ArteryConfigUtil;
import com.zennotec.artery.util.file.ArteryFileUtil;
import com.zennotec.drsp.common.utils.FileUtils;
import com.zennotec.drsp.common.utils.ZipUtils;
import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.support.ExchangeConst;
import com.zennotec.ebcp.exchange.processor.post.IPostProcessor;
import com.zennotec.ebcp.exchange.support.exception.ExchangeException;
import com.zennotec.ebcp.exchange.support.exception.ProcessorException;
import com.zennotec.ebcp.exchange.support.utils.ExchangeFileUtils;
import com.zennotec.ebcp.exchange.support.utils.ZipCryptUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 文件转数据集
 */
public class FileConvertDataSet implements IPostProcessor {
	private Logger log = LoggerFactory.getLogger(getClass());

	@Autowired
	private StorageConverter storageConverter;

	/**
	 * 后处理:数据包(zip)转数据集,解压后的数据文件直接按数据集JSON读取
	 */
	@Override
	public DataSet endProcess(File file) throws ProcessorException {
		try {
			if (file.getName().endsWith(ExchangeConst.FILE_SUFFIX_ZIP)) {
				return convertToDataSet(file);
			}
			return DataSet.fromJSON(ArteryFileUtil.readFileToString(file, "UTF-8"));
		} catch (Exception e) {
			// Every failure, including IO and decryption errors, reaches the caller as a
			// ProcessorException.
			throw new ProcessorException(e);
		}
	}

	/**
	 * 文件转数据集
	 *
	 * @param file
	 * @return
	 * @throws IOException
	 * @throws ExchangeException
	 */
	public DataSet convertToDataSet(File file) throws IOException, ExchangeException {
		// 解压
		String zipFilePath = file.getAbsolutePath();
		String destDir = FileUtils.getFileName(zipFilePath, ExchangeConst.FILE_SUFFIX_ZIP);

		if (ExchangeFileUtils.isCrypt()) {
			// 需要解密
			File decryptFile = new File(destDir + "_decrypt" + ExchangeConst.FILE_SUFFIX_ZIP);
			boolean decrypt = false;
			try {
				decrypt = ZipCryptUtil.decrypt(file, decryptFile, ExchangeFileUtils.getAlgorithm(), ExchangeFileUtils.getSecretKey());
			} catch (Exception e) {
				throw new ExchangeException("解密失败！" + file.getAbsolutePath(), e);
			}
			// If decrypt returns false, the original file stays and is unzipped as it is; on
			// success the decrypted zip takes the original path, so zipFilePath is still valid.
			if (decrypt) {
				ArteryFileUtil.delete(file);
				decryptFile.renameTo(file);
			}
		}

		ZipUtils.unZip(zipFilePath, destDir);

		// data文件转成data对象
		String fileName = FileUtils.getFileName(file.getName(), ExchangeConst.FILE_SUFFIX_ZIP);
		// The data file is looked up in the unpacked directory under a name derived from the
		// package name; this matches DataSetConvertFile, which names the data file after its
		// directory and the zip after that directory.
		File dataFile = new File(destDir, fileName);
		String dataJson = ArteryFileUtil.readFileToString(dataFile, "UTF-8");
		DataSet dataSet = DataSet.fromJSON(dataJson);

		Map<Object, Object> params = new HashMap<Object, Object>();
		params.put(ExchangeConst.PARAMS_FILE_DIR, new File(destDir));
		params.put(ExchangeConst.PARAMS_FILE_TYPE, ExchangeConst.PARAMS_FILE_TYPE_IMPORT);

		storageConverter.dealStorageData(dataSet, params);
		// The backup runs before the unpacked directory is deleted, and the dataset is returned
		// even if the backup fails.
		convertFileToTempdir(file);
		ArteryFileUtil.deleteDirFile(new File(destDir));
		return dataSet;
	}

	/**
	 * 中间包备份
	 * @param file
	 */
	public void convertFileToTempdir(File file) {
		// When this switch is off, the package is left where it is.
		boolean open = ArteryConfigUtil.getBoolProperty("exchange.file.tempDataPack.open");
		if (!open) {
			return;
		}
		String dir = ArteryConfigUtil.getProperty("exchange.file.tempDataPack.dir.success");
		File temp = new File(dir);
		if (!temp.exists()) {
			temp.mkdirs();
		}
		try {
			File oldFile = new File(dir + "/" + file.getName());
			// An earlier package with the same name is removed first, because moving a file onto
			// an existing one fails.
			if (oldFile.exists()) {
				org.apache.commons.io.FileUtils.deleteQuietly(oldFile);
			}
			org.apache.commons.io.FileUtils.moveFileToDirectory(file, temp, true);
		} catch (IOException e) {
			log.error("备份中间包失败", e);
		}
	}
}
