/*
 * Operations CsclService reads through: a full reload, strategy lookup by current and target node,
 * all strategies, and nodes by strategy or by bh.
 */
package com.zennotec.drsp.platformcommunication.service;

import com.zennotec.drsp.platformcommunication.bean.TXtJdcscl;
import com.zennotec.drsp.platformcommunication.bean.TXtJdcsclFtp;

import java.util.Collection;

/**
 * 
 * 传输策略缓存
 *
 */
public interface ICsclCache {
	public void reloadJdcscl();

	public TXtJdcscl getCscl(String dqjd, String mdjd);

	public Collection<TXtJdcscl> getJdcscl();

	public Collection<TXtJdcsclFtp> getCsclFtps(String csclbh);

	public TXtJdcsclFtp getCsclFtpByBh(String bh);
}
