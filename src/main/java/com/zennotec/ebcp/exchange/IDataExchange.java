package com.zennotec.ebcp.exchange;

import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.support.exception.ExchangeException;

import java.util.Map;

/**
 * <pre>
 * 描　　述：	数据交换接口
 * </pre>
 */
public interface IDataExchange {
	
	/**
	 * <pre>
	 * 描　　述：	数据交换接口
	 * </pre>
	 * 
	 * @param dataSet	数据
	 * @param dataId	数据编号
	 * @param destTpjg	目的节点
	 * @param otherParams	其他参数
	 * @throws ExchangeException 自定义异常
	 */
	void exchangeData(DataSet dataSet, String dataId, String destTpjg, Map<Object, Object> otherParams) throws ExchangeException;

}
