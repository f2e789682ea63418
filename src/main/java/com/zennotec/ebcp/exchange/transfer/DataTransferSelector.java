/*
 * Picks a transport name and returns the matching IDataSender or IDataReceiver from two maps keyed
 * by that name. For sending, a strategy configured for the current node and the destination wins.
 * Failing that, EP is used when both nodes have an exchange platform name. Otherwise the
 * exchange.file.transfer property is used, unless strict mode forbids it. Receiving uses only the
 * property. getNextTpjg resolves the next routing hop through RouterManager.
 */
package com.zennotec.ebcp.exchange.transfer;

import com.zennotec.artery.services.config.ArteryConfigUtil;
import com.zennotec.ebcp.exchange.router.RouterManager;
import com.zennotec.ebcp.exchange.strategy.IExchangeStrategyConfig;
import com.zennotec.ebcp.exchange.support.ExchangeConst;
import com.zennotec.ebcp.exchange.support.common.PlatformConfig;
import com.zennotec.ebcp.exchange.support.exception.ExchangeException;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 数据传输策略选择器。<br>
 * <p>
 * 根据传输策略或配置项exchange.file.transfer，选择采用的传输方式<BR>
 * 从map中获取对应的IDataSender／IDataReceiver。<br>
 * </p>
 * 
 */
public class DataTransferSelector implements InitializingBean {

	/**
	 * Property key for strict mode; only the exact lowercase string "true" turns it on.
	 */
	private static final String NOT_ACCEPT_TRANSFER_TYPE_IN_PROP = "exchange.file.transfer.prop.config.notaccpet";

	private static final Logger LOGGER = LoggerFactory.getLogger(DataTransferSelector.class);

	/**
	 * 不接受配置项中的传输方式，<br>
	 * 即若未配置传输策略时，不接受制定配置项中的传输方式（被认为是：异常情况）。
	 */
	private boolean notAcceptTransferTypeInProp = false;

	@Autowired
	private PlatformConfig platformConfig;
	
	@Autowired
	private RouterManager routerManager;
	
	@Autowired
	private IExchangeStrategyConfig exchangeStrategyConfig;

	
	// key: 传输方式
	private Map<String, IDataSender> mapSenders = new HashMap<String, IDataSender>();

	private Map<String, IDataReceiver> mapReceivers = new HashMap<String, IDataReceiver>();

	
	/**
	 * Replaces the whole map; its keys must match the names getTransferType returns, such as a
	 * strategy value, EP's lName or the property value.
	 */
	public void setMapSenders(Map<String, IDataSender> mapSenders) {
		this.mapSenders = mapSenders;
	}

	public void setMapReceivers(Map<String, IDataReceiver> mapReceivers) {
		this.mapReceivers = mapReceivers;
	}
	
	public Map<String, IDataSender> getMapSenders() {
		return mapSenders;
	}

	public Map<String, IDataReceiver> getMapReceivers() {
		return mapReceivers;
	}
	
	public IDataSender getDataSender(String destTpjg) throws ExchangeException {
		String type= this.getTransferType(destTpjg);
		// A name with no map entry yields null, not an exception.
		return this.mapSenders.get(type);
	}

	public String getNextTpjg(String destTpjg) throws ExchangeException {
		String currentTpjg = platformConfig.getCurrentNodeId();
		LOGGER.info("【ebcp-exchange】 开始查找传输路由信息{}-->{}", currentTpjg, destTpjg);
		String nextTpjg = routerManager.getNextTpjg(currentTpjg, destTpjg);
		LOGGER.info("【ebcp-exchange】 查找到的传输路由信息{}-->{}={}",platformConfig.getJdmc(currentTpjg), platformConfig.getJdmc(destTpjg), platformConfig.getJdmc(nextTpjg));
		// A blank or null hop means no route from the current node to destTpjg was found.
		if(StringUtils.isBlank(nextTpjg)){
			throw new ExchangeException("【ebcp-exchange】 路由信息不存在，请检查路由传输策略配置是否正确");
		}
		return nextTpjg;
	}
	
	/**
	 * 根据发送目的地机构的传输策略，或者平台配置 ,获取数据传输类型
	 * @param destTpjg 
	 */
	private String getTransferType(String destTpjg) throws ExchangeException {
		String currentTpjg = platformConfig.getCurrentNodeId();
		String strategy = exchangeStrategyConfig.getExchangeStrategy(currentTpjg, destTpjg);
		 //有传输策略，直接取策略
        if (StringUtils.isNotBlank(strategy)) {
            return strategy;
        }
        String currentEpName = platformConfig.getExchangePlatformName(currentTpjg);
        String destEpName = platformConfig.getExchangePlatformName(destTpjg);
        //没有传输策略，当前平台和目标平台都为EP,直接采用EP传输
        if (StringUtils.isNotEmpty(currentEpName) && StringUtils.isNotEmpty(destEpName)) {
        	return ExchangeConst.TransferType.EP.lName();
        }
		// Reaching this point means neither a strategy nor two EP names was found, so strict mode
		// refuses the property fallback.
		if (notAcceptTransferTypeInProp) {
			throw new ExchangeException("can not find [DataSender] to [" + destTpjg + "]");
		}
		return this.transferType();
	}

	/**
	 * If the property names no map entry, null is returned.
	 */
	public IDataReceiver getDataReceiver() {
		String type = this.transferType();
		return this.mapReceivers.get(type);
	}
			
	/**
	 * 读取配置项exchange.file.transfer中的传输方式
	 * @return
	 */
	private String transferType() {
		return ArteryConfigUtil.getProperty("exchange.file.transfer");
	}


	@Override
	public void afterPropertiesSet() throws Exception {
		// Strict mode is read once, when the bean is initialized.
		this.notAcceptTransferTypeInProp = "true"
				.equals(ArteryConfigUtil.getProperty(NOT_ACCEPT_TRANSFER_TYPE_IN_PROP));
	}

}
