package com.zennotec.drsp.platformcommunication.service;

import com.zennotec.drsp.platformcommunication.bean.TXtJdcscl;
import com.zennotec.drsp.platformcommunication.bean.TXtJdcsclFtp;
import com.zennotec.drsp.sysconfig.persistent.IDataPersistence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * 缓存和各节点之间的传输策略
 *
 */
@Component
public class CsclCacheLocal  implements ICsclCache
{
	private static Logger logger = LoggerFactory
			.getLogger(CsclCacheLocal.class);

	/**
	 * 传输节点信息，以节点表的bh属性为key
	 */
	private Map<String, TXtJdcsclFtp> mapCsclFtps = new HashMap<String, TXtJdcsclFtp>();

	/**
	 * 传输策略信息，以策略表的bh属性为key
	 */
	private Map<String, TXtJdcscl> mapJdcscl = new HashMap<String, TXtJdcscl>();

	/**
	 * 传输策略对应缓存，通过起始节点寻找传输策略，对应关系为 from:fromBh,to:toBh==>策略BH
	 */
	private Map<String, String> csclFromTo = new HashMap<String, String>();

	@Autowired
	@Qualifier("sysConfigDao")
	private IDataPersistence dataPersistence;

	@Override
	@PostConstruct
	public synchronized void reloadJdcscl()
	{
		initCscl();
	}

	@Override
	public synchronized TXtJdcscl getCscl(String dqjd, String mdjd)
	{
		// Both lookups are plain map reads; an unknown node pair gives a null bh, and the HashMap
		// lookup of null then returns null, so the caller gets null rather than an exception.
		String bh = csclFromTo.get(String.format(CsclCacheRedis.CSCL_KEY_TEMPLATE, dqjd, mdjd));
		return mapJdcscl.get(bh);
	}

	@Override
	public synchronized Collection<TXtJdcscl> getJdcscl()
	{
		return new ArrayList<TXtJdcscl>(mapJdcscl.values());
	}

	@Override
	public synchronized Collection<TXtJdcsclFtp> getCsclFtps(String csclbh)
	{
		// 只返回从属于该传输策略的传输节点
		List<TXtJdcsclFtp> result = new ArrayList<TXtJdcsclFtp>();
		// The scan covers every node, so its cost grows with the total node count; a null csclbh
		// always yields an empty list.
		for (TXtJdcsclFtp ftp : mapCsclFtps.values())
		{
			if (csclbh != null && csclbh.equals(ftp.getCBhJdcscl()))
			{
				result.add(ftp);
			}
		}
		return result;
	}

	@Override
	public synchronized TXtJdcsclFtp getCsclFtpByBh(String bh)
	{
		return mapCsclFtps.get(bh);
	}

	/**
	 * The three maps are cleared before the tables are read; readers synchronize on the cache, so
	 * they wait for a running reload instead of seeing empty maps.
	 */
	private void initCscl()
	{
		
		mapJdcscl.clear();
		mapCsclFtps.clear();
		csclFromTo.clear();
		Collection<TXtJdcscl> list = dataPersistence.select(TXtJdcscl.class);

		// The node table is read even when the strategy table is empty, so on that early return
		// the map of nodes stays empty as well.
		List<TXtJdcsclFtp> listCsclFtps = dataPersistence.select(TXtJdcsclFtp.class);
		if (CollectionUtils.isEmpty(list))
		{
			logger.info("数据库中没有传输策略信息");
			return;
		}

		for (TXtJdcscl cscl : list)
		{//遍历传输策略
			mapJdcscl.put(cscl.getCBh(), cscl);
			csclFromTo.put(getCsclKey(cscl), cscl.getCBh());

			for (TXtJdcsclFtp csclFtp : listCsclFtps)
			{//将从属于该传输策略的传输节点赋值给该传输策略

				// A node's slot is set to null once it is claimed, so the null check skips it on
				// later strategies and each node goes to at most one strategy; a node whose
				// getCBhJdcscl() is null belongs to no strategy and is skipped.
				if (csclFtp != null && cscl.getCBh().equals(csclFtp.getCBhJdcscl()))
				{
					cscl.addChildFtps(csclFtp);
					// indexOf relies on equals, so with equal duplicate nodes it finds the first
					// one still present.
					listCsclFtps.set(listCsclFtps.indexOf(csclFtp), null);
					mapCsclFtps.put(csclFtp.getCBh(), csclFtp);
				}
			}
		}
	}


	// ----------------------------------------- 以下为拓扑信息维护 -------------
	private String getCsclKey(TXtJdcscl cscl)
	{
		// The key template is shared with the Redis cache, so both caches build the same from/to
		// key for a strategy.
		return String.format(CsclCacheRedis.CSCL_KEY_TEMPLATE, cscl.getCDqjd(), cscl.getCMdjd());
	}

	/**
	 * 获取传输策略信息
	 * 
	 * @param clbh
	 *            传输策略编号
	 * @return
	 */
	public synchronized TXtJdcscl getCsclByBh(String clbh)
	{
		return mapJdcscl.get(clbh);
	}


}
