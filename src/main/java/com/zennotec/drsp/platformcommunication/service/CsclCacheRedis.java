/*
 * Mirrors the transmission strategy table and its node table into Redis under five kinds of keys:
 * a hash of strategies by bh, a hash from a from/to key to strategy bh, a hash of nodes by bh, a
 * hash from node bh to strategy bh, and one set per strategy listing its node bhs. initTXtJdcscl
 * rebuilds all of them from the database, either at startup when toInitCache is true or through
 * reloadJdcscl. saveOrUpdateCscl, saveOrUpdateCsclFtp, deleteCscl and deleteCsclFtp patch single
 * entries and keep the relation hash and the sets in step. Readers turn a from/to pair into a bh
 * and then into the strategy row.
 */
package com.zennotec.drsp.platformcommunication.service;

import com.zennotec.drsp.platformcommunication.bean.TXtJdcscl;
import com.zennotec.drsp.platformcommunication.bean.TXtJdcsclFtp;
import com.zennotec.drsp.redis.utils.RedisJacksonUtil;
import com.zennotec.drsp.sysconfig.persistent.DataPersistenceAccessor;
import com.zennotec.drsp.sysconfig.persistent.IDataPersistence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;
import redis.clients.util.Pool;

/**
 * 传输策略缓存，采用redis
 *
 */
@Component
public class CsclCacheRedis implements InitializingBean, ICsclCache  {
	private static Logger logger = LoggerFactory.getLogger(CsclCacheRedis.class);

	//redis中的hash，里面存放了所有的cscl_ftp表的行
	private static final String DRSP_SYS_CSCL_FTP = "drsp:sys:csclftp";
	//redis中的hash，里面存放了csclFtpbh 和 csclbh
	private static final String DRSP_SYS_CSCL_FTP_REL_CSCL = "drsp:sys:csclftp:relation:cscl";
	//redis中的set，里面根据csclbh查找所有的csclFtpbh
	private static final String DRSP_SYS_CSCL_SET_CSCL_FTP = "drsp:sys:cscl:set:csclftp:";

	//redis中的hash，里面存放了所有的id和cscl的行
	private static final String DRSP_SYS_CSCL = "drsp:sys:cscl";
	//redis中缓存源序号-目标序号 为key，策略序号为值的hash键值对
	private static final String DRSP_SYS_CSCL_CURRENT_TO_TARGET = "drsp:sys:cscl:current:to:target";
	/**
	 * Shared by getCsclRelKey when writing, by getCscl when reading and by CsclCacheLocal; for
	 * current node A and target node B it yields "from:A,to:B", so all of them must format keys
	 * the same way.
	 */
	public static final String CSCL_KEY_TEMPLATE = "from:%s,to:%s";

	/**
	 * redis连接池
	 */
	@Autowired(required = false)
	@Qualifier("jedispool")
	private Pool<Jedis> pool;
	
	/**
	 * 本系统数据操作对象
	 */
	private IDataPersistence dataPersistence;
	
	@Autowired
	private DataPersistenceAccessor dataPersistenceAccessor;
	
	/**
	 * Text flag read once by afterPropertiesSet; only a value that Boolean.valueOf reads as true,
	 * such as "true" or "TRUE", triggers the startup rebuild, and null leaves Redis untouched.
	 */
	private String toInitCache;

	public void setPool(Pool<Jedis> pool)
	{
		this.pool = pool;
	}

	public IDataPersistence getDataPersistence()
	{
		// Looked up on first use from the "drsp.common" accessor and kept in the field for later
		// calls.
		if (dataPersistence == null)
		{
			dataPersistence = dataPersistenceAccessor
					.getAccessor("drsp.common");
		}
		return dataPersistence;
	}
	
	/**
	 * 获取所有的cscl的bh与cscl的行的hash
	 * 
	 * @return
	 */
	public Map<String, TXtJdcscl> getMapJdcscls()
	{
		return RedisJacksonUtil.getAll(pool, DRSP_SYS_CSCL, TXtJdcscl.class);
	}
	
	/**
	 * Builds the per-strategy node sets and the node-to-strategy hash in one pass over the node
	 * rows. For nodes A and B of strategy s1 and node C of s2, the sets become prefix+s1 = {A, B}
	 * and prefix+s2 = {C}, and the hash gets A→s1, B→s1, C→s2. A node with no strategy gets no set
	 * entry but is still put in the hash with a null value.
	 */
	private void dealRelationBetweenCsclAndCsclftp(
			List<TXtJdcsclFtp> listCsclFtps)
	{
		if (CollectionUtils.isEmpty(listCsclFtps))
		{
			return;
		}
		Map<String, List<String>> csclMap = new LinkedHashMap<String, List<String>>();//key为cscl的bh，value为cscl对应的ftp的Bh的list
		Map<String, Object> ftpCscl = new LinkedHashMap<String, Object>();//key为ftpbh，value为csclbh
		for (TXtJdcsclFtp ftp : listCsclFtps)
		{
			if (ftp.getCBhJdcscl() != null)
			{
				List<String> list = csclMap.get(ftp.getCBhJdcscl());
				if (list == null)
				{
					list = new ArrayList<String>();
					csclMap.put(ftp.getCBhJdcscl(), list);
				}

				list.add(ftp.getCBh());
			}
			ftpCscl.put(ftp.getCBh(), ftp.getCBhJdcscl());
		}
		for (Map.Entry<String, List<String>> entry : csclMap.entrySet())
		{//遍历cscl，然后将该cscl对应的ftp放入redis的set中去
			String key = DRSP_SYS_CSCL_SET_CSCL_FTP + entry.getKey();
			List<String> value = entry.getValue();
			add2RedisSet(key, value.toArray(new String[value.size()]));
		}

		putAll2Hash(DRSP_SYS_CSCL_FTP_REL_CSCL, ftpCscl);//将ftpbh与csclbh的关系存入redis
	}

	private void putAll2Hash(String key, Map<String, Object> values)
	{
		RedisJacksonUtil.putAll(pool, key, values);
	}

	private <T> void putValue2Hash(String key, String hashKey, T value)
	{
		RedisJacksonUtil.put(pool, key, hashKey, value);
	}

	private <T> T getValueFromHash(String key, String hashKey, Class<T> clazz)
	{
		return RedisJacksonUtil.get(pool, key, hashKey, clazz);
	}

	private void delValueFromRedisHash(String key, String hashKey)
	{
		RedisJacksonUtil.delete(pool, key, hashKey);
	}
	
	/**
	 * 初始化jdcscl表
	 */
	public void initTXtJdcscl()
	{
		// Strategies are read first; if there are none the method returns once the stored
		// strategies and nodes are deleted, so removed strategies do not stay cached.
		Collection<TXtJdcscl> list = getDataPersistence().select(
				TXtJdcscl.class);
		// Node rows, relations and node sets are cleared before the rewrite, so nodes removed from
		// the database drop out of Redis.
		for (String oldCsclbh : RedisJacksonUtil.getAll(pool, DRSP_SYS_CSCL_FTP_REL_CSCL, String.class).values())
		{
			RedisJacksonUtil.deleteKey(pool, new String[] {DRSP_SYS_CSCL_SET_CSCL_FTP + oldCsclbh});
		}
		RedisJacksonUtil.deleteKey(pool, new String[] {DRSP_SYS_CSCL_FTP, DRSP_SYS_CSCL_FTP_REL_CSCL});
		if (CollectionUtils.isEmpty(list))
		{
			logger.info("数据库中没有传输策略信息");
			RedisJacksonUtil.deleteKey(pool, new String[] {DRSP_SYS_CSCL, DRSP_SYS_CSCL_CURRENT_TO_TARGET});
			return;
		}
		// Nodes are read only when strategies exist; each row goes into the node hash one field at
		// a time, and then the relation hash and the sets are built from the same list.
		List<TXtJdcsclFtp> ftpList = getDataPersistence()
				.select(TXtJdcsclFtp.class);

		for (TXtJdcsclFtp ftp : ftpList)
		{
			putValue2Hash(DRSP_SYS_CSCL_FTP, ftp.getCBh(), ftp);//遍历每个ftp，将ftp的bh与ftp的行存入redis
		}
		dealRelationBetweenCsclAndCsclftp(ftpList);


		// If two strategies share the same current and target node, the later one in the list
		// overwrites that from/to key, while both stay in the strategy hash.
		Map<String, Object> relation = new LinkedHashMap<String, Object>();
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (TXtJdcscl cscl : list)
		{
			String bh = cscl.getCBh();

			map.put(bh, cscl);
			relation.put(getCsclRelKey(cscl), bh);//源序号-目标序号 为key，策略序号为值的hash键值对
		}

		// The strategy hash and the from/to hash are deleted before the rewrite, so strategies
		// that no longer exist drop out of them.
		RedisJacksonUtil.deleteKey(pool, new String[] {DRSP_SYS_CSCL});
		RedisJacksonUtil.deleteKey(pool, new String[] {DRSP_SYS_CSCL_CURRENT_TO_TARGET});
		
		putAll2Hash(DRSP_SYS_CSCL, map);
		putAll2Hash(DRSP_SYS_CSCL_CURRENT_TO_TARGET, relation);
	}
	
	/**
	 * The old from/to entry is removed first, so a strategy whose endpoints change from A→B to A→C
	 * no longer answers for A→B; the row and the new entry are written after that. The strategy's
	 * nodes are not touched.
	 */
	public void saveOrUpdateCscl(TXtJdcscl cscl){//保存或着更新传输策略
		String bh = cscl.getCBh();
		TXtJdcscl oldCscl = getCsclByBh(bh);
		if (oldCscl != null)
		{
			delValueFromRedisHash(DRSP_SYS_CSCL_CURRENT_TO_TARGET, getCsclRelKey(oldCscl));
		}
		putValue2Hash(DRSP_SYS_CSCL, bh, cscl);
		putValue2Hash(DRSP_SYS_CSCL_CURRENT_TO_TARGET, getCsclRelKey(cscl), bh);
	}
	
	/**
	 * Writes the node row, points the relation hash at its current strategy and adds the node to
	 * that strategy's set.
	 */
	public void saveOrUpdateCsclFtp(TXtJdcsclFtp csclFtp){
		String bh = csclFtp.getCBh();
		String csclbh = csclFtp.getCBhJdcscl();
		// A node moved to another strategy leaves the set of the strategy it belonged to before.
		String oldCsclbh = getValueFromHash(DRSP_SYS_CSCL_FTP_REL_CSCL, bh, String.class);
		if (oldCsclbh != null)
		{
			removeFromRedisSet(DRSP_SYS_CSCL_SET_CSCL_FTP + oldCsclbh, bh);
		}
		putValue2Hash(DRSP_SYS_CSCL_FTP, bh, csclFtp);
		putValue2Hash(DRSP_SYS_CSCL_FTP_REL_CSCL, bh, csclbh);
		add2RedisSet(DRSP_SYS_CSCL_SET_CSCL_FTP + csclbh, bh);
	}

	// ----------------------------------------- 以下为拓扑信息维护 ----------------

	@Override
	public TXtJdcscl getCscl(String dqjd, String mdjd) {
		// A pair with no stored entry yields a null bh, which getCsclByBh turns into a null result
		// without a second Redis read.
		String hashKey = String.format(CSCL_KEY_TEMPLATE, dqjd, mdjd);
		String bh = getValueFromHash(DRSP_SYS_CSCL_CURRENT_TO_TARGET, hashKey, String.class);
		return getCsclByBh(bh);
	}
	/**
	 * 根据策略序号拿策略信息
	 * 
	 * @param bh
	 * @return
	 */
	private TXtJdcscl getCsclByBh(String bh)
	{
		if (StringUtils.isBlank(bh))
		{
			return null;
		}
		return getValueFromHash(DRSP_SYS_CSCL, bh, TXtJdcscl.class);
	}

	/**
	 * 删除传输策略
	 * 
	 * @param csclBh
	 *            传输策略bh
	 */
	public void deleteCscl(String csclBh)//删除策略
	{
		// The strategy is read before its hash entry is deleted, because its current and target
		// nodes are needed to rebuild the from/to key.
		TXtJdcscl cscl = getCsclByBh(csclBh);
		if (cscl != null)
		{
			delValueFromRedisHash(DRSP_SYS_CSCL_CURRENT_TO_TARGET, getCsclRelKey(cscl));
		}
		delValueFromRedisHash(DRSP_SYS_CSCL, csclBh);
		// The nodes come from the strategy's set, and deleteCsclFtp removes each one from that
		// set, and Redis drops a set once its last member is gone.
		for (TXtJdcsclFtp ftp : getCsclFtps(csclBh))
		{
			deleteCsclFtp(ftp.getCBh());//删除策略对应的ftp点
		}
	}

	private String getCsclRelKey(TXtJdcscl cscl)
	{
		return String.format(CSCL_KEY_TEMPLATE, cscl.getCDqjd(),
				cscl.getCMdjd());
	}

	@Override
	public Collection<TXtJdcscl> getJdcscl()
	{
		return RedisJacksonUtil.getAll(pool, DRSP_SYS_CSCL, TXtJdcscl.class).values();
	}

	@Override
	public void reloadJdcscl()
	{
		initTXtJdcscl();
	}

	@Override
	public Collection<TXtJdcsclFtp> getCsclFtps(String csclbh)
	{
		// A blank bh and an empty set both return an immutable empty list, so callers must not add
		// to the result.
		if (StringUtils.isBlank(csclbh))
		{
			return Collections.emptyList();
		}

		Set<String> members = RedisJacksonUtil.smembers(pool, DRSP_SYS_CSCL_SET_CSCL_FTP
				+ csclbh);
		if (CollectionUtils.isEmpty(members))
		{
			return Collections.emptyList();
		}
		// The node rows for all set members are fetched from the node hash in one call.
		return RedisJacksonUtil.hmget(pool, DRSP_SYS_CSCL_FTP,
				members, TXtJdcsclFtp.class);
	}

	/**
	 * 从redis的set中移除成员
	 * 
	 * @param key
	 * @param members
	 */
	private void removeFromRedisSet(String key, String... members)
	{
		// An empty member list is logged and skipped rather than sent to Redis, whose SREM needs
		// at least one member.
		if (members.length == 0)
		{
			logger.warn("key:{}, members 为空", key);
			return;
		}
		RedisJacksonUtil.srem(pool, key, members);
	}

	/**
	 * 向redis的set中添加成员
	 * 
	 * @param key
	 * @param members
	 */
	private void add2RedisSet(String key, String... members)
	{
		// Same guard as removeFromRedisSet; SADD also needs at least one member.
		if (members.length == 0)
		{
			logger.warn("key:{}, members 为空", key);
			return;
		}
		RedisJacksonUtil.sadd(pool, key, members);
	}

	@Override
	public TXtJdcsclFtp getCsclFtpByBh(String bh)
	{
		if (StringUtils.isBlank(bh))
		{
			return null;
		}
		return getValueFromHash(DRSP_SYS_CSCL_FTP, bh, TXtJdcsclFtp.class);
	}

	/**
	 * 删除节点信息，从redis的hash和set中同步删除节点信息
	 * @param id
	 */
	public void deleteCsclFtp(String id)
	{
		// The strategy bh is read before the relation entry is deleted below, because that entry
		// is the only place that tells which set holds the node.
		String csclbh = getValueFromHash(DRSP_SYS_CSCL_FTP_REL_CSCL, id, String.class);
		if (StringUtils.isBlank(id))
		{
			return;
		}
		delValueFromRedisHash(DRSP_SYS_CSCL_FTP, id);
		delValueFromRedisHash(DRSP_SYS_CSCL_FTP_REL_CSCL, id);
		removeFromRedisSet(DRSP_SYS_CSCL_SET_CSCL_FTP + csclbh, id);
	}

	public Map<String, TXtJdcsclFtp> getMapJdcsclFtps()
	{
		return RedisJacksonUtil.getAll(pool, DRSP_SYS_CSCL_FTP, TXtJdcsclFtp.class);
	}

	public String getToInitCache()
	{
		return toInitCache;
	}

	public void setToInitCache(String toInitCache)
	{
		this.toInitCache = toInitCache;
	}

	@Override
	public void afterPropertiesSet() throws Exception
	{
		// With toInitCache unset or anything Boolean.valueOf does not read as true, startup keeps
		// whatever Redis already holds.
		if (Boolean.valueOf(toInitCache))
		{//传输策略redis缓存的初始化
			initTXtJdcscl();
			logger.info("传输策略缓存加载完毕");
		}else {
			logger.info("本应用不初始化传输策略的redis缓存");
		}
	}
}
