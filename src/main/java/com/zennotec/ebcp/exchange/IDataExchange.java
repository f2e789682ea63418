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
	 * @param ds	数据
	 * @param fsf	发送方
	 * @param jsf	接收方
	 * @param param	其他参数
	 * @throws ExchangeException 自定义异常
	 */
	void exchangeData(DataSet ds, String fsf, String jsf, Map<Object, Object> param) throws ExchangeException;

}
