/*
 * Keeps strategy records and their detail rows in the database and keeps the caches and router in
 * step. saveOrUpdateJdcscl settles ids and timestamps on the JdcsclVo, converts it to a TXtJdcscl
 * and builds the TXtJdcsclXq detail through getJdcsclXq. That method loads the parameter rows of
 * the send and receive entries in one DAO call, splits them per entry with getZycsMap and copies
 * them in getClxq. Saves and deletes end with reloadCache. updateCsclxq writes one detail's values
 * to many rows in a single transaction.
 */
package com.zennotec.ebcp.exchange.xtpz.service;

import com.zennotec.artery.util.ArteryUtil;
import com.zennotec.drsp.platformcommunication.bean.TXtJdcscl;
import com.zennotec.drsp.platformcommunication.service.CsclCacheLocal;
import com.zennotec.ebcp.exchange.router.RouterManager;
import com.zennotec.ebcp.exchange.xtpz.bean.JdcsclVo;
import com.zennotec.ebcp.exchange.xtpz.bean.TXtJdcsclXq;
import com.zennotec.ebcp.exchange.xtpz.bean.Zycs;
import com.zennotec.ebcp.exchange.xtpz.cache.JdcsclCache;
import com.zennotec.ebcp.exchange.xtpz.dao.XtJdcsclXqDao;
import com.zennotec.ebcp.exchange.xtpz.dao.ZyDao;
import com.zennotec.ebcp.exchange.xtpz.util.JdcsclVoUtil;
import com.zennotec.summer.util.cache.CacheManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

@Service("csclxqService")
public class XtJdcsclXqService {

	@Autowired
	private XtJdcsclXqDao xtJdcsclXqDao;
	@Autowired
	private CsclCacheLocal cacheLocal;
	@Autowired
	TransactionTemplate transactionTemplate;
	@Autowired
	private ZyDao nbZyDao;
	
    private Logger logger = LoggerFactory.getLogger(XtJdcsclXqService.class);
	
	/**
	 * Keys into the maps built by getZycsMap, matched against each parameter row's name (cCsmc).
	 */
	private final static String FTP_PARAM_IP = "IP";//ip
	private final static String FTP_PARAM_YHM = "用户名";//用户名
	private final static String FTP_PARAM_GML = "根目录";//根目录
	private final static String FTP_PARAM_PORT = "端口";//端口
	private final static String FTP_PARAM_MM = "密码";//密码
    @Autowired
    private RouterManager routerManager;
	
	/**
	 * Ids and timestamps are settled first because the main record and the detail take their keys
	 * from vo.getBh() and vo.getXqbh(); the main record is written before the detail, and the
	 * caches are refreshed after both writes.
	 */
	public void saveOrUpdateJdcscl(JdcsclVo vo) throws IOException {
		
		JdcsclVo oldCscl = xtJdcsclXqDao.getExistCscl(vo);
		// An existing record whose cscl differs lends its bh and xqbh, so saveOrUpdate overwrites
		// it rather than adding a row; an existing record with an equal cscl goes to the else
		// branch.
		if(oldCscl != null && !StringUtils.equals(oldCscl.getCscl(), vo.getCscl())){
			vo.setBh(oldCscl.getBh());
			vo.setXqbh(oldCscl.getXqbh());
			vo.setCjsj(oldCscl.getZhxgsj());
		}else{
			// A blank bh means a new record, so both the main record and its detail get fresh
			// UUIDs and both timestamps are set to now.
			if (StringUtils.isBlank(vo.getBh())) {
				String jdid = ArteryUtil.getUuid();
				String xqId = ArteryUtil.getUuid();
				vo.setBh(jdid);
				vo.setXqbh(xqId);
				vo.setCjsj(new Date());
				vo.setZhxgsj(new Date());
			} else {
				vo.setZhxgsj(new Date());
			}
		}
		
		TXtJdcscl jdcscl = JdcsclVoUtil.getJdcscl(vo);
		TXtJdcsclXq jdcsclXq = getJdcsclXq(vo);
		xtJdcsclXqDao.saveOrUpdate(jdcscl);
		// Null when neither a send nor a receive entry id is given, and then only the main record
		// is written.
		if (null != jdcsclXq) {
			xtJdcsclXqDao.saveOrUpdate(jdcsclXq);
		}
		JdcsclCache csclCache = (JdcsclCache)CacheManager.getCache("jdcsclCache");
        csclCache.init();
		reloadCache();
	}
	
	/**
	 * A blank side adds no id and later gets a null map from getZycsMap, which getClxq skips.
	 */
	public TXtJdcsclXq getJdcsclXq(JdcsclVo vo) {
		//更加自由的前端配置传输策略的方式
		List<String> zybhList = new ArrayList<String>();
		String fszybh = vo.getCBhFszy();
		if(StringUtils.isNotBlank(fszybh)){
		    zybhList.add(fszybh);
		}
		String jszybh = vo.getCBhJszy();
		if(StringUtils.isNotBlank(jszybh)){
		    zybhList.add(jszybh);
		}
		
		if(CollectionUtils.isEmpty(zybhList)){
		    return null;
		}
		List<Zycs> zycsList = nbZyDao.getZycsByZybh(zybhList);
		Map<String,String> fscsmap = getZycsMap(fszybh,zycsList);
		Map<String,String> jscsmap = getZycsMap(jszybh,zycsList);
		return getClxq(vo,fscsmap,jscsmap);
	}

    /**
     * Each value containing "@{" counts as a placeholder and is replaced by the vo's matching send
     * or receive field. For example, a port value "21" becomes 21, while a value containing "@{"
     * takes vo.getSendPort(). A null or empty map leaves that side's fields unset.
     */
    public TXtJdcsclXq getClxq(JdcsclVo vo,Map<String, String> fscsmap,Map<String, String> jscsmap) {
        TXtJdcsclXq clxq = new TXtJdcsclXq();
		clxq.setCBh(vo.getXqbh());
		clxq.setCBhJdcscl(vo.getBh());
		clxq.setNDd(vo.getDd());
		if(MapUtils.isNotEmpty(fscsmap)){
            String sendip = fscsmap.get(FTP_PARAM_IP);
            clxq.setCSendIp(sendip);
            if(StringUtils.isNotBlank(sendip) && sendip.contains("@{")){
                clxq.setCSendIp(vo.getSendIp());
            }
            
            String fsdk = fscsmap.get(FTP_PARAM_PORT);
			if(StringUtils.isNotBlank(fsdk)){
	            if(fsdk.contains("@{")){
	                clxq.setNSendPort(vo.getSendPort());
	            }else{
	                // A non-numeric port makes Integer.parseInt throw NumberFormatException, which
	                // leaves saveOrUpdateJdcscl before anything is saved.
	                clxq.setNSendPort(Integer.parseInt(fsdk));
	            }
			}
            String username = fscsmap.get(FTP_PARAM_YHM);
			clxq.setCSendUsername(username);
            if(StringUtils.isNotBlank(username) && username.contains("@{")){
                clxq.setCSendUsername(vo.getSendUsername());
            }
            String password = fscsmap.get(FTP_PARAM_MM);
            clxq.setCSendPassword(password);
            if(StringUtils.isNotBlank(password) && password.contains("@{")){
                clxq.setCSendPassword(vo.getSendPassword());
            }
            String path = fscsmap.get(FTP_PARAM_GML);
            clxq.setCSendPath(path);
            if(StringUtils.isNotBlank(path) && path.contains("@{")){
                clxq.setCSendPath(vo.getSendPath());
            }
		}
		if(MapUtils.isNotEmpty(jscsmap)){
            String ip = jscsmap.get(FTP_PARAM_IP);
			clxq.setCReceiveIp(ip);
            if(StringUtils.isNotBlank(ip) && ip.contains("@{")){
                clxq.setCReceiveIp(vo.getReceiveIp());
            }
			
			String jsdk = jscsmap.get(FTP_PARAM_PORT);
			if(StringUtils.isNotBlank(jsdk)){
			    if(jsdk.contains("@{")){
	                clxq.setNReceivePort(vo.getReceivePort());
	            }else{
	                clxq.setNReceivePort(Integer.parseInt(jsdk));
	            }
			}
			

            String username = jscsmap.get(FTP_PARAM_YHM);
            clxq.setCReceiveUsername(username);
            if(StringUtils.isNotBlank(username) && username.contains("@{")){
                clxq.setCReceiveUsername(vo.getReceiveUsername());
            }
			
            String password = jscsmap.get(FTP_PARAM_MM);
            clxq.setCReceivePassword(password);
            if(StringUtils.isNotBlank(password) && password.contains("@{")){
                clxq.setCReceivePassword(vo.getReceivePassword());
            }
			
            String path = jscsmap.get(FTP_PARAM_GML);
			clxq.setCReceivePath(path);
            if(StringUtils.isNotBlank(path) && path.contains("@{")){
                clxq.setCReceivePath(vo.getReceivePath());
            }
			
		}
        return clxq;
    }
	
	/**
	 * Keeps only rows whose cBhZy equals zybh and maps each name to its value, so with duplicate
	 * names the later row wins. Returns an empty map when nothing matches.
	 */
	public Map<String,String> getZycsMap(String zybh,List<Zycs> zycslist){
	    if(StringUtils.isBlank(zybh)){
	        return null;
	    }
	    Map<String,String> zycsmap = new HashMap<String,String>();
	    for(Zycs zycs : zycslist){
	        if(!StringUtils.equals(zycs.getcBhZy(), zybh)){
	            continue;
	        }
	        zycsmap.put(zycs.getcCsmc(), zycs.getcCsz());
	    }
	    return zycsmap;
	}
	
	public JdcsclVo getJdcscl(String cBh) {
		return xtJdcsclXqDao.getJdcsclxq(cBh);
	}

	public void deleteJdcscl(String cBh) {
		xtJdcsclXqDao.deleteJdcscl(cBh);
		reloadCache();
	}
	/**
	 * The local strategy cache and jdcsclCache are reloaded before the router is rebuilt from
	 * jdcsclCache.
	 */
	private void reloadCache() {
		cacheLocal.reloadJdcscl();
		JdcsclCache csclCache = (JdcsclCache)CacheManager.getCache("jdcsclCache");
        csclCache.init();
		routerManager.init();
	}

	public List getYxcscl(String dqjd, String mdjd) {
		return xtJdcsclXqDao.getJdjCscl(dqjd,mdjd);
	}

	/**
	 * A null or empty list is skipped, so either side can be updated alone.
	 */
	public void updateCsclxq(final List<String> sendClxqList, final List<String> receiveClxqList,
			final TXtJdcsclXq csclxq) {
		transactionTemplate.execute(new TransactionCallback() {
			@Override
			public Object doInTransaction(TransactionStatus status) {
				try{
					if (CollectionUtils.isNotEmpty(sendClxqList)) {
						xtJdcsclXqDao.updateSendCsclxq(sendClxqList, csclxq);
					}
					if (CollectionUtils.isNotEmpty(receiveClxqList)) {
						xtJdcsclXqDao.updateReceiveCsclxq(receiveClxqList, csclxq);
					}
					return true;
				}catch(Exception e){
					status.setRollbackOnly();
					logger.error("更新传输策略详情失败！", e);
				}
				return false;
			}
		});
	}

}
