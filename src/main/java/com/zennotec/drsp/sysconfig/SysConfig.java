/*
 * Answers platform-setting queries from three places: the current node id from a configuration
 * property, topology nodes from the SysConfigCache map keyed by node number, and deployed systems
 * by loading every TXtJdxx row through the sysConfigDao bean on each call. Tree queries filter the
 * cached nodes by parent number and mark which children have children of their own.
 */
package com.zennotec.drsp.sysconfig;

import com.zennotec.artery.services.config.ArteryConfigUtil;
import com.zennotec.drsp.sysconfig.bean.TXtJdxx;
import com.zennotec.drsp.sysconfig.bean.TXtTpjg;
import com.zennotec.drsp.sysconfig.persistent.IDataPersistence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Topology from the "sysConfigCache" cache, node systems from the database, the current node from
 * the setting exchange.current.node.
 */
public class SysConfig implements ISysConfig {

    @Autowired
    private SysConfigCache sysConfigCache;

    @Autowired
    @Qualifier("sysConfigDao")
    private IDataPersistence sysConfigDao;

    @Override
    public String getCurrentNodeId() {
        return ArteryConfigUtil.getProperty("exchange.current.node");
    }

    @Override
    public TXtTpjg getTpjgOf(String nodeId) {
        return sysConfigCache.getMapTpjgs().get(nodeId);
    }

    @Override
    public TXtJdxx getJdxx(String jdbh, String deployName) {
        // Full table load and linear scan; the first row matching both node number and deploy name
        // wins, and StringUtils.equals lets a null argument match a null column.
        for (TXtJdxx jdxx : sysConfigDao.select(TXtJdxx.class)) {
            if (StringUtils.equals(jdxx.getCJdbh(), jdbh) && StringUtils.equals(jdxx.getCBsmc(), deployName)) {
                return jdxx;
            }
        }
        return null;
    }

    @Override
    public TXtTpjg getTpjgByJdbh(String jdbh) {
        // Same lookup as getTpjgOf, since the cache is keyed by node number.
        return getTpjgOf(jdbh);
    }

    @Override
    public Collection<TXtTpjg> getChildTpjgs(String pid) {
        return childrenOf(sysConfigCache.getMapTpjgs().values(), pid);
    }

    /**
     * The nodes among all whose parent is pid (those without a parent for a blank pid), each with
     * hasChildren set.
     */
    public static List<TXtTpjg> childrenOf(Collection<TXtTpjg> all, String pid) {
        List<TXtTpjg> children = new ArrayList<TXtTpjg>();
        for (TXtTpjg tpjg : all) {
            // A blank pid selects nodes whose parent number is null or empty instead of testing
            // equality.
            if (StringUtils.isBlank(pid) ? StringUtils.isBlank(tpjg.getCSjjdbh()) : pid.equals(tpjg.getCSjjdbh())) {
                children.add(tpjg);
            }
        }
        // One pass over all nodes per child; the flag is set on the node objects themselves, so
        // for getChildTpjgs the cached instances keep it.
        for (TXtTpjg child : children) {
            boolean hasChildren = false;
            for (TXtTpjg tpjg : all) {
                hasChildren |= child.getCBh().equals(tpjg.getCSjjdbh());
            }
            child.setHasChildren(hasChildren);
        }
        return children;
    }
}
