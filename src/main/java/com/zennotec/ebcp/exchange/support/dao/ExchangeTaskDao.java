/*
 * Copies the file members of a dataset into the unstructured storage taken from the injected
 * IStorage, then rewrites each member to point at its new stored location. uploadFiles gets the
 * file-bearing members from ExchangeFileUtils and passes each one to uploadFile. uploadFile reads
 * the old location as a stream and stores it under a name derived from that location.
 */
package com.zennotec.ebcp.exchange.support.dao;

import com.zennotec.drsp.resource.dataengine.IDataEngine;
import com.zennotec.drsp.resource.dataengine.data.DataMember;
import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.drsp.storage.IStorage;
import com.zennotec.drsp.storage.unstructureddata.IDataStorage;
import com.zennotec.ebcp.exchange.support.utils.ExchangeFileUtils;

import java.io.InputStream;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 交换任务相关操作类
 *
 */
public class ExchangeTaskDao {

	private Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	private IDataEngine dataEngine;

	@Autowired
	private IStorage storage;


	/**
	 * 上传数据集中包含的文件
	 *
	 * @param dataSet
	 */
	private void uploadFiles(DataSet dataSet){
		List<DataMember> listDataMembers = ExchangeFileUtils.getDataMembers(dataSet);
		// A null or empty member list ends the upload after an info log, and nothing changes.
		if(CollectionUtils.isEmpty(listDataMembers)) {
			logger.info("--------------------传输数据中不包含文件-------------------");
			return;
		}
		logger.debug("------【数据传输组件】上传文件开始---------");
		for(DataMember dataMember : listDataMembers){
			uploadFile(dataSet , dataMember);
		}
		logger.debug("------【数据传输组件】上传文件结束---------");
	}

	/**
	 * 上传单个文件并用新的存储地址更新成员值
	 *
	 * @param dataSet
	 * @param dataMember
	 */
	private void uploadFile( final DataSet dataSet, final DataMember dataMember){
		// A member with a null value is skipped with a warning and keeps its null value.
		if(dataMember.getFieldValue() == null ){
			logger.warn("========有文件路径为空!=============");
			return ;
		}
		//2.获取输入流
		IDataStorage dataStorage = getDataStorage();
		String protocol = String.valueOf(dataMember.getFieldValue());
		InputStream in = null;
		try {
			String fileName = ExchangeFileUtils.getStoreFileName(protocol,dataStorage);
			in = dataStorage.getInputStream(protocol);
			String newProtocol = dataStorage.store(in,"","", fileName);
			//3.更新dataMember值
			dataMember.setFieldValue(newProtocol);
		} catch (Exception e) {
			// On any failure the member keeps its old value and the error is only logged, so the
			// caller cannot tell that this file was not uploaded.
			logger.error("往ftp上传文件失败!", e);
			return;
		} finally {
			// The source stream is closed whether or not the store succeeded; in stays null if the
			// failure came before the stream was opened.
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * 获取DataStorage对象
	 *
	 * @return
	 */
	private IDataStorage getDataStorage(){
		return storage.getunstructuredStorage();
	}
}
