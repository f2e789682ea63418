package com.zennotec.ebcp.exchange.transfer.ftp.support.ftpselectstrategy;

import com.zennotec.drsp.platformcommunication.bean.TXtJdcsclFtp;

import java.util.Collection;

/**
 * <p>
 * <b>IFtpSelectStrategy</b>
 * </p>
 * 本类描述：筛选ftp接口
 */
public interface IFtpSelectStrategy {

	/**
	 * 获取上传ftp的名称
	 * 
	 * @param csclbh    转换流水编号
	 * @param ftps      转换流水对应的ftp列表
	 */
	String getSendFtpConfig(String csclbh, Collection<TXtJdcsclFtp> ftps);
}
