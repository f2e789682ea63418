/*
 * Loads node transfer strategies and their transfer details from the persistence layer into
 * in-memory maps, and answers lookups by strategy number, by start and end node, and by strategy
 * type. init must run before any getter and rebuilds everything. It keeps each strategy whose NYx
 * is not WX and that has a detail or is of type EP. For details flagged two-way, it adds a reverse
 * strategy and detail under numbers ending in "_Reverse". The getters read the shared maps
 * directly.
 */
package com.zennotec.ebcp.exchange.xtpz.cache;

import com.zennotec.drsp.platformcommunication.bean.TXtJdcscl;
import com.zennotec.drsp.sysconfig.persistent.IDataPersistence;
import com.zennotec.ebcp.exchange.xtpz.bean.TXtJdcsclXq;
import com.zennotec.ebcp.exchange.xtpz.consts.CsclEnum;
import com.zennotec.summer.util.cache.AbstractCacheImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.map.MultiKeyMap;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdcsclCache extends AbstractCacheImpl {


    private Logger LOGGER = LoggerFactory.getLogger(JdcsclCache.class);

    /**
     * Appended to both numbers of every reverse entry, so getXtjdcsclXqByJdcsclBh(bh + "_Reverse")
     * finds the reverse detail.
     */
    private static final String REVERSE_SUFFIX = "_Reverse";

    private IDataPersistence                    dataPersistence;

    /** 关于策略的缓存 */
    private Map<String, TXtJdcscl>           jdcsclCacheByBh = new HashMap<String, TXtJdcscl>();

    /** 交换端口缓存 */
    private Map<String, TXtJdcsclXq>         JdcsclXqCache = new HashMap<String, TXtJdcsclXq>();


    /** 关于策略详情的缓存 ,通过关联方*/
    private MultiKeyMap jdcsclLineCacheByFromTo = new MultiKeyMap();

    /** 关于策略的缓存 ,通过关联方*/
    private MultiKeyMap jdcsclCacheByFromTo = new MultiKeyMap();
    /**
     * Filled only by prepareJdcsclByCscl at the end of init, so it includes reverse strategies,
     * which keep their original's type.
     */
    Map<CsclEnum, List<TXtJdcscl>> jdcsclCacheByLx = new HashMap<CsclEnum, List<TXtJdcscl>>();

    private static final int WX = 2;

    @Override
    public void init() {
        jdcsclCacheByBh.clear();
        JdcsclXqCache.clear();
        jdcsclLineCacheByFromTo.clear();
        jdcsclCacheByFromTo.clear();
        jdcsclCacheByLx.clear();
        LOGGER.info("————————————————————开始加载节点传输策略————————————————————");
        // Details load first because the strategy loop looks each one up by strategy number; a
        // later detail with the same strategy number replaces an earlier one.
        Collection<TXtJdcsclXq> jdcsclXqs = dataPersistence.select(TXtJdcsclXq.class);
        for (TXtJdcsclXq jdcsclXq : jdcsclXqs) {
            JdcsclXqCache.put(jdcsclXq.getCBhJdcscl(), jdcsclXq);
        }
        Collection<TXtJdcscl> jdcscls = dataPersistence.select(TXtJdcscl.class);
        for (TXtJdcscl jdcscl : jdcscls) {
            // NYx is unboxed here, so a strategy with a null NYx throws a NullPointerException and
            // ends the whole load.
            if (jdcscl.getNYx().intValue() == WX) {
                continue;
            }
            TXtJdcsclXq xq = JdcsclXqCache.get(jdcscl.getCBh());
            // Only EP strategies may lack a detail; for them a null detail is stored under the
            // line key, so getXtjdcsclXqByLine returns null even though getCscl finds the
            // strategy.
            if (!StringUtils.equals(jdcscl.getCCscl(), CsclEnum.EP.getName()) && xq == null) {
                LOGGER.error("【{}-->{}】没有配置传输交换策略,bh={}", jdcscl.getCDqjd(),
                         jdcscl.getCMdjd(), jdcscl.getCBh());
                continue;
            }
            jdcsclCacheByBh.put(jdcscl.getCBh(), jdcscl);
            jdcsclCacheByFromTo.put(jdcscl.getCDqjd(), jdcscl.getCMdjd(), jdcscl);
            jdcsclLineCacheByFromTo.put(jdcscl.getCDqjd(), jdcscl.getCMdjd(), xq);
            // Example: a two-way detail for strategy S from node A to B adds S_Reverse from B to
            // A. If a real B-to-A strategy exists, whichever is processed later wins in both line
            // maps.
            if (xq != null && xq.getNDd() != null && 1 == xq.getNDd()) {
                TXtJdcsclXq reverseXq = null;
                if (jdcscl.getCCscl().equals(CsclEnum.LOCAL.getName())){
                    reverseXq = getReverseLocalJdcsclXq(xq);
                }else {
                    reverseXq = getReverseJdcsclXq(xq);
                }
                JdcsclXqCache.put(reverseXq.getCBhJdcscl(), reverseXq);
                TXtJdcscl reverseJdcscl = getReverseJdcscl(jdcscl);
                jdcsclCacheByBh.put(reverseJdcscl.getCBh(), reverseJdcscl);
                jdcsclCacheByFromTo.put(reverseJdcscl.getCDqjd(), reverseJdcscl.getCMdjd(),
                    reverseJdcscl);
                jdcsclLineCacheByFromTo.put(reverseJdcscl.getCDqjd(), reverseJdcscl.getCMdjd(), reverseXq);
            }
        }
        prepareJdcsclByCscl();
        LOGGER.info("————————————————————加载节点传输策略完成————————————————————");
    }

    private TXtJdcsclXq getReverseLocalJdcsclXq(TXtJdcsclXq xq) {
        TXtJdcsclXq reverseXq = new TXtJdcsclXq();
        try {
            // Copies every property, send and receive settings unchanged, so a LOCAL reverse
            // detail differs from its original only in its two numbers.
            BeanUtils.copyProperties(reverseXq, xq);
            reverseXq.setCBh(xq.getCBh()+REVERSE_SUFFIX);
            reverseXq.setCBhJdcscl(xq.getCBhJdcscl()+REVERSE_SUFFIX);
            return reverseXq;
        } catch (Exception e) {
            logger.error("克隆详情失败",e);
            return null;
        }
    }

    /** 按传输策略类型分组缓存 */
    private void prepareJdcsclByCscl(){
        for (TXtJdcscl c : getJdcscls()) {
            // The type string is upper-cased and matched against the constant names; a value with
            // no matching constant throws IllegalArgumentException, ending init.
            CsclEnum cscl = CsclEnum.valueOf(c.getCCscl().toUpperCase());
            List<TXtJdcscl> cscls ;
            if (jdcsclCacheByLx.containsKey(cscl)){
                 cscls = jdcsclCacheByLx.get(cscl);
            }else {
                 cscls = new ArrayList<TXtJdcscl>();
                jdcsclCacheByLx.put(cscl,cscls);
            }
            cscls.add(c);
        }
    }

    private TXtJdcscl getReverseJdcscl(TXtJdcscl jdcscl) {
        TXtJdcscl reverseJdcscl = new TXtJdcscl();
        // Only number, type and swapped nodes are set; every other field of the reverse strategy
        // stays at its default.
        reverseJdcscl.setCBh(jdcscl.getCBh() + REVERSE_SUFFIX);
        reverseJdcscl.setCCscl(jdcscl.getCCscl());
        reverseJdcscl.setCDqjd(jdcscl.getCMdjd());
        reverseJdcscl.setCMdjd(jdcscl.getCDqjd());
        return reverseJdcscl;
    }

    /**
     * Builds the reverse detail by swapping send and receive settings.
     *
     * @param xq the original detail
     * @return the reverse detail
     */
    private TXtJdcsclXq getReverseJdcsclXq(TXtJdcsclXq xq) {
        TXtJdcsclXq reverseXq = new TXtJdcsclXq();

        reverseXq.setCBh(xq.getCBh() + REVERSE_SUFFIX);
        reverseXq.setCBhJdcscl(xq.getCBhJdcscl() + REVERSE_SUFFIX);

        reverseXq.setCReceiveIp(xq.getCSendIp());
        reverseXq.setNReceivePort(xq.getNSendPort());
        reverseXq.setCReceiveUsername(xq.getCSendUsername());
        reverseXq.setCReceivePassword(xq.getCSendPassword());
        reverseXq.setCReceivePath(xq.getCSendPath());

        reverseXq.setCSendIp(xq.getCReceiveIp());
        reverseXq.setNSendPort(xq.getNReceivePort());
        reverseXq.setCSendUsername(xq.getCReceiveUsername());
        reverseXq.setCSendPassword(xq.getCReceivePassword());
        reverseXq.setCSendPath(xq.getCReceivePath());
        return reverseXq;
    }


    /**
     * Gets xtjdcscl xq by jdcacl bh.
     *
     * @param bh the bh
     * @return the xtjdcscl xq by jdcacl bh
     */
    public TXtJdcsclXq  getXtjdcsclXqByJdcsclBh(String bh) {
        return JdcsclXqCache.get(bh);
    }

    /**
     * Gets xtjdcscl xq by line.
     *
     * @param start the start node
     * @param end the end node
     * @return the xtjdcscl xq by line
     */
    public TXtJdcsclXq  getXtjdcsclXqByLine(String start,String end) {
        return (TXtJdcsclXq) jdcsclLineCacheByFromTo.get(start,end);
    }

    /**
     * Sets data persistence.
     *
     * @param dataPersistence the data persistence
     */
    public void setDataPersistence(IDataPersistence dataPersistence) {
        this.dataPersistence = dataPersistence;
    }

    public IDataPersistence getDataPersistence() {
        return dataPersistence;
    }

    public Collection<TXtJdcscl> getJdcscls() {
        // A live view of the map's values in hash order, which changes when init runs again.
        return jdcsclCacheByBh.values();
    }

    public Collection<TXtJdcscl> getJdcscls(CsclEnum... cscls) {
        if (cscls.length==1){
            // With one type the cached list itself is returned, so changing it changes the cache;
            // a type with no strategies gives an immutable empty list.
            List<TXtJdcscl> list = jdcsclCacheByLx.get(cscls[0]);
            if (CollectionUtils.isNotEmpty(list)){
                return list;
            }
            return Collections.emptyList();
        }
        // With several types the lists are joined in argument order into a new list; a repeated
        // type adds its strategies twice, and no arguments give an empty list.
        List<TXtJdcscl> csclList = new ArrayList<TXtJdcscl>();
        for (CsclEnum c : cscls) {
            List<TXtJdcscl> list = jdcsclCacheByLx.get(c);
            if (CollectionUtils.isNotEmpty(list))
                csclList.addAll(jdcsclCacheByLx.get(c));
        }
        return csclList;
    }

    public TXtJdcscl getCscl(String start, String end) {
        return (TXtJdcscl) jdcsclCacheByFromTo.get(start,end);
    }
}
