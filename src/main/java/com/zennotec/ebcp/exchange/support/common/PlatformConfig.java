package com.zennotec.ebcp.exchange.support.common;

import com.zennotec.drsp.sysconfig.ISysConfig;
import com.zennotec.drsp.sysconfig.bean.TXtJdxx;
import com.zennotec.drsp.sysconfig.bean.TXtTpjg;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 平台配置接口
 *
 */
public class PlatformConfig {
	
	@Autowired
	private ISysConfig sysConfig;
	
	public String getCurrentNodeId() {
		return sysConfig.getCurrentNodeId();
	}

	public String getExchangePlatformName (String sTpjd) {
		// Empty or null node ids return "" without touching the system config.
		if(StringUtils.isEmpty(sTpjd)) {
			return "";
		}
		TXtTpjg tpjg = sysConfig.getTpjgOf(sTpjd);
		// A node id with no configured mapping gives null from getTpjgOf, and then "" as well.
		return tpjg == null ? "" : tpjg.getCCsjhmc();
	}

	public TXtJdxx getSystemNode(String sTpjd , String deployName){
		return sysConfig.getJdxx(sTpjd, deployName);
	}
	
	public String getJdmc(String sTpjd) {
		if(StringUtils.isEmpty(sTpjd)) {
			return "";
		}
		TXtTpjg tpjg = sysConfig.getTpjgOf(sTpjd);
		// Gives "" in the same way as getExchangePlatformName when no mapping exists for the
		// node id.
		return tpjg == null ? "" : tpjg.getCJdmc();
	}
	
}
