/*
 * Queries resources and their parameters from the configured schema with plain JDBC, mapping each
 * row onto Zy or Zycs by matching column names to bean properties.
 */
package com.zennotec.ebcp.exchange.xtpz.dao;

import com.zennotec.artery.parse.support.ArteryJdbcDao;
import com.zennotec.ebcp.exchange.xtpz.bean.Zy;
import com.zennotec.ebcp.exchange.xtpz.bean.Zycs;
import com.zennotec.ebcp.exchange.xtpz.consts.JdcsclConsts;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.stereotype.Repository;

@Repository("nbZyDao")
public class ZyDao {
	
	@Autowired
	private ArteryJdbcDao arteryJdbcDao;
	
	public List<Zy> getAllNbZy(int lx, int zyyt){
		StringBuilder sb = new StringBuilder("select c_bh,n_lx,c_zymc,d_cjsj,d_zhxgsj,n_zyyt,c_sspt from ");
		sb.append(JdcsclConsts.XTYPT_SCHEMA);
		sb.append(".t_si_zy where n_zyyt=? and n_lx=?");
		// Arguments are bound in SQL order, zyyt before lx, the reverse of the method's parameter
		// order.
		List<Zy> zylist = arteryJdbcDao.getJdbcTemplate().query(sb.toString(), new Object[]{zyyt, lx}, new BeanPropertyRowMapper<Zy>(Zy.class));
		if (CollectionUtils.isEmpty(zylist)) {
			return new ArrayList<Zy>();
		}
		return zylist;
	}
	
	/**
	 * Builds one placeholder per resource number, so two numbers give in (?,?); the numbers
	 * themselves are passed as the bound arguments in list order.
	 */
	public List<Zycs> getZycsByZybh(List<String> zybhlist){
		StringBuilder sb = new StringBuilder("select c_bh,c_bh_zy,c_csmc,c_csz,c_cslx,c_csms,c_csxsmc, n_sx from ");
		sb.append(JdcsclConsts.XTYPT_SCHEMA).append(".t_si_zycs where c_bh_zy in (");
		for (int i = 0;i < zybhlist.size();i++) {
			sb.append("?");
			if (i == zybhlist.size()-1) {
				break;
			}
			sb.append(",");
		}
		// 空列表时只匹配空编号
		if (zybhlist.isEmpty()) {
			sb.append("''");
		}
		sb.append(")");
		return arteryJdbcDao.getJdbcTemplate().query(sb.toString(), zybhlist.toArray(), new BeanPropertyRowMapper<Zycs>(Zycs.class));
	}

}
