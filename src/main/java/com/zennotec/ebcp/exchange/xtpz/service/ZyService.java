/*
 * Delegates to ZyDao to list entries filtered by lx and zyyt and to read the parameter rows of one
 * entry.
 */
package com.zennotec.ebcp.exchange.xtpz.service;

import com.zennotec.ebcp.exchange.xtpz.bean.Zy;
import com.zennotec.ebcp.exchange.xtpz.bean.Zycs;
import com.zennotec.ebcp.exchange.xtpz.dao.ZyDao;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("nbZyService")
public class ZyService {

	@Autowired
	private ZyDao nbZyDao;
	
	public List<Zy> getAllNbZy(int lx,int zyyt) {
		return nbZyDao.getAllNbZy(lx,zyyt);
	}

	/**
	 * The single id goes into a one-element list because the DAO query takes a list of ids.
	 */
	public List<Zycs> getZycsByZybh(String zybh) {
	    List<String> zybhlist = new ArrayList<String>();
	    zybhlist.add(zybh);
		return nbZyDao.getZycsByZybh(zybhlist);
	}
	
}
