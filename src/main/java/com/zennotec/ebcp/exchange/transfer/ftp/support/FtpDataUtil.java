package com.zennotec.ebcp.exchange.transfer.ftp.support;

import com.zennotec.drsp.resource.dataengine.data.DataMember;
import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.support.ExchangeConst;
import com.zennotec.ebsm.client.common.utils.LobUtil;

import java.util.List;

/**
 *  ftp传输数据的工具类
 * 
 */
public class FtpDataUtil {
	
	/**
	 * 转换DataSet中大文本和LOB值
	 * 
	 * @param dataSet 原始数据集
	 * @param transferType 转换类型 1或2
	 * @throws ClassNotFoundException
	 */
	public static void replaceLobValue(DataSet dataSet,int transferType)
			throws ClassNotFoundException {
		// A null set is left untouched.
		if(dataSet==null){
			return;
		}
		//取出类型
		Object paramType = getParamInDataMember(dataSet, ExchangeConst.DataSetEntity.EBSM.name(), "paramType");
		//类型不存在  则不转换
		if (paramType == null || !(paramType instanceof String)){
			return;
		}
		String[] paramTypes = ((String) paramType).split(",");
		for (int i = 0; i < paramTypes.length; i++) {
			// 获取数值
			Object paramValue = getParamInDataMember(dataSet, ExchangeConst.DataSetEntity.EBSM.name(),String.valueOf(i));
			// 值为空,则无需转换
			if (paramValue == null)
				continue;

			// 转换值
			Object lobValue = null;
			//转换类型
			switch (transferType) {
			case ExchangeConst.LOBPARAMTRAMSFER:
				// An unknown class name throws ClassNotFoundException and stops the loop, leaving
				// earlier members converted.
				lobValue = LobUtil.lobParamTramsfer(
						Class.forName(paramTypes[i]), paramValue);
				break;
			case ExchangeConst.LOBTRAMSFERPARAM:
				lobValue = LobUtil.lobTramsferParam(
						Class.forName(paramTypes[i]), paramValue);
				break;
			}
			// 重置值
			setParamInDataMember(dataSet, ExchangeConst.DataSetEntity.EBSM.name(), String.valueOf(i), lobValue);
		}
	}


	/**
	 * 获取数据集中成员的值
	 * @param dset 数据集
	 * @param dataSourceId 数据源标识
	 * @param dataMemberId 数据成员标识
	 * @return 成员的值
	 */
	public static Object getParamInDataMember(DataSet dset, String dataSourceId,
			String dataMemberId) {
		return dset.getSingleMemberValue(dataSourceId, dataMemberId);
	}

	/**
	 * 设置数据集中第一个匹配成员的值
	 * @param dset 数据集
	 * @param dataSourceId 数据源标识
	 * @param dataMemberId 数据成员标识
	 * @param value 要设置的值
	 */
	public static void setParamInDataMember(DataSet dset, String dataSourceId,
			String dataMemberId, Object value) {
		List<DataMember> dMembers = dset.getDataMember(dataSourceId, dataMemberId);
		// Only the first matching member is set; further members with the same id keep their old
		// value.
		if (dMembers != null && dMembers.size() > 0) {
			DataMember dataMember = dMembers.get(0);
			if (dataMember != null) {
				dataMember.setFieldValue(value);
			}
		}
	}
}
