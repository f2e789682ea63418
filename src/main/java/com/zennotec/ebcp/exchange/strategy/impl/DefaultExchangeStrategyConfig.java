/*
 * Resolves the strategy for a dqjd and mdjd pair from the cache registered as jdcsclCache,
 * returning that entry's CCscl value.
 */
package com.zennotec.ebcp.exchange.strategy.impl;

import com.zennotec.drsp.platformcommunication.bean.TXtJdcscl;
import com.zennotec.ebcp.exchange.strategy.IExchangeStrategyConfig;
import com.zennotec.ebcp.exchange.xtpz.cache.JdcsclCache;
import com.zennotec.summer.util.cache.CacheManager;

public class DefaultExchangeStrategyConfig implements IExchangeStrategyConfig {

	@Override
	public String getExchangeStrategy(String dqjd, String mdjd) {
		JdcsclCache csclCache = (JdcsclCache) CacheManager.getCache("jdcsclCache");
		TXtJdcscl cscl = csclCache.getCscl(dqjd, mdjd);
		if (cscl != null) {
			return cscl.getCCscl();
		}
		// Null when the cache holds no entry for the pair, so callers must handle a missing
		// strategy.
		return null;
	}

}
