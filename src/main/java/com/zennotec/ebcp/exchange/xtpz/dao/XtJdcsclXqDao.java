/*
 * Reads and writes node-to-node transfer strategies and their detail rows, using Hibernate queries
 * from the inherited ArteryDao and plain SQL run through an injected JDBC template. The two
 * lookups pair a strategy with its first matching detail row and pass both to JdcsclVoUtil.wrap to
 * build one view object. The SQL statements prefix table names with the configured schema. The two
 * bulk updates build their IN lists with getInSql, so each strategy number is bound as a
 * parameter.
 */
package com.zennotec.ebcp.exchange.xtpz.dao;

import com.zennotec.artery.ArteryDao;
import com.zennotec.artery.parse.support.ArteryJdbcDao;
import com.zennotec.drsp.platformcommunication.bean.TXtJdcscl;
import com.zennotec.ebcp.exchange.xtpz.bean.JdcsclVo;
import com.zennotec.ebcp.exchange.xtpz.bean.TXtJdcsclXq;
import com.zennotec.ebcp.exchange.xtpz.consts.JdcsclConsts;
import com.zennotec.ebcp.exchange.xtpz.util.JdcsclVoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

/**
 * TXtJdcsclXq Dao，对接点传输策略及其详情的实体数据进行存取，
 * 为上层的Service层提供所需的Dao方法。
 */
@Repository
public class XtJdcsclXqDao extends ArteryDao {
	
	@Autowired
	private ArteryJdbcDao arteryJdbcDao;
	
	/**
	 * Receives the bean qualified as sessionFactory and hands it to the inherited setter that the
	 * Hibernate methods rely on.
	 */
	@Autowired
	public void setSessionFactory0(
			@Qualifier("sessionFactory") SessionFactory sessionFactory) {
		super.setSessionFactory(sessionFactory);
	}
	
	@Override
	public void saveOrUpdate(Object object) {
		super.saveOrUpdate(object);
	}
	
	
	/**
	 * Returns null for a null or empty number; otherwise loads the strategy by primary key and
	 * only the first detail row whose CBhJdcscl matches, so any further detail rows are ignored.
	 */
	@SuppressWarnings("unchecked")
	public JdcsclVo getJdcsclxq(String cBh){
		if(StringUtils.isEmpty(cBh)){
			return null;
		}
		TXtJdcscl jdcscl = get(TXtJdcscl.class, cBh);
		List<TXtJdcsclXq> xqs = getHibernateTemplate().find("from TXtJdcsclXq where CBhJdcscl=?", new Object[]{cBh});
		TXtJdcsclXq xq = null;
		if(CollectionUtils.isNotEmpty(xqs)){
			xq = xqs.get(0);
		}
		return JdcsclVoUtil.wrap(jdcscl, xq);
	}
	
	/**
	 * Deletes the strategy row first and then its detail rows, each through a bulk HQL delete
	 * bound to the same number.
	 */
	public void deleteJdcscl(String cBh){
		this.delete("delete TXtJdcscl where CBh=?", new Object[]{cBh});
		this.delete("delete TXtJdcsclXq where CBhJdcscl=?", new Object[]{cBh});
	}
	
	/**
	 * Looks for a strategy with the same current node, target node and strategy code as vo;
	 * returns null when none exists, otherwise wraps the first match with its first detail row.
	 */
	@SuppressWarnings("unchecked")
	public JdcsclVo getExistCscl(JdcsclVo vo){
		List<TXtJdcscl> jdcscls = getHibernateTemplate().find("from TXtJdcscl where CDqjd=? and CMdjd=? and CCscl=?",
				new Object[]{vo.getDqjd(), vo.getMdjd(), vo.getCscl()});
		TXtJdcscl cscl = null;
		if(CollectionUtils.isEmpty(jdcscls)){
			return null;
		}
		cscl = jdcscls.get(0);
		List<TXtJdcsclXq> xqs = getHibernateTemplate().find("from TXtJdcsclXq where CBhJdcscl=?", new Object[]{cscl.getCBh()});
		TXtJdcsclXq xq = null;
		if(CollectionUtils.isNotEmpty(xqs)){
			xq = xqs.get(0);
		}
		return JdcsclVoUtil.wrap(cscl, xq);
	}
	
	/**
	 * Both node values are bound while the effective status is concatenated as a constant; an
	 * empty result is turned into null rather than an empty list, so callers must check for null.
	 */
	@SuppressWarnings("unchecked")
	public List getJdjCscl(String dqjd, String mdjd){
		String sql = "select * from " + JdcsclConsts.XTYPT_SCHEMA + ".t_xt_jdcscl where c_dqjd=? "
				+ "and c_mdjd=? and n_yx = " + JdcsclConsts.STATUS_YX;
		List cscls = arteryJdbcDao.getJdbcTemplate().queryForList(sql, new Object[]{dqjd, mdjd});
		if (CollectionUtils.isEmpty(cscls)) {
			return null;
		}
		return cscls;
	}
	
	/**
	 * Overwrites the send-side ip, port, username, password and path of every detail row whose
	 * strategy number is in clbhlist; the five values go first in args and the numbers after them,
	 * matching placeholder order, so two numbers give IN (?,?) and seven arguments.
	 */
	public void updateSendCsclxq(List<String> clbhlist, TXtJdcsclXq csclxq){
		StringBuilder sbSql = new StringBuilder("update ");
		// 表名
		sbSql.append(JdcsclConsts.XTYPT_SCHEMA);
		sbSql.append(".t_xt_jdcscl_xq SET c_send_ip=?, n_send_port=?, c_send_username=?, c_send_password=?,"
				+ "	c_send_path=? WHERE	c_bh_jdcscl IN (");
		sbSql.append(getInSql(clbhlist));
		List<Object> args = new ArrayList<Object>(Arrays.asList(
				csclxq.getCSendIp(),csclxq.getNSendPort(),csclxq.getCSendUsername(),csclxq.getCSendPassword(),csclxq.getCSendPath()));
		args.addAll(clbhlist);
		arteryJdbcDao.getJdbcTemplate().update(sbSql.toString(), args.toArray());
	}
	
	/**
	 * Same as the send update but for the receive-side columns, with the same argument ordering.
	 */
	public void updateReceiveCsclxq(List<String> clbhlist, TXtJdcsclXq csclxq){
		StringBuilder sbSql = new StringBuilder("update ");
		// 表名
		sbSql.append(JdcsclConsts.XTYPT_SCHEMA);
		sbSql.append(".t_xt_jdcscl_xq SET c_receive_ip=?, n_receive_port=?, c_receive_username=?, c_receive_password=?,"
				+ "	c_receive_path=? WHERE	c_bh_jdcscl IN (");
		sbSql.append(getInSql(clbhlist));
		List<Object> args = new ArrayList<Object>(Arrays.asList(
				csclxq.getCReceiveIp(),csclxq.getNReceivePort(),csclxq.getCReceiveUsername(),csclxq.getCReceivePassword(),csclxq.getCReceivePath()));
		args.addAll(clbhlist);
		arteryJdbcDao.getJdbcTemplate().update(sbSql.toString(), args.toArray());
	}
	
	/**
	 * Writes the placeholders and closing parenthesis of an IN clause: three numbers give ?,?,?)
	 * because the loop breaks after the last ? before a comma is added.
	 */
	private String getInSql(List<String> clbhlist){
		StringBuilder sbSql = new StringBuilder();
		for (int i=0;i<clbhlist.size();i++) {
			sbSql.append("?");
			if (i == clbhlist.size() - 1) {
				break;
			}
			sbSql.append(",");
		}
		// 空列表时只匹配空编号
		if (clbhlist.isEmpty()) {
			// The quoted empty literal keeps the SQL valid without adding a bound argument.
			sbSql.append("''");
		}
		sbSql.append(")");
		return sbSql.toString();
	}
}
