package com.zennotec.drsp.sysconfig;

import com.zennotec.drsp.sysconfig.bean.TXtTpjg;
import com.zennotec.drsp.sysconfig.persistent.IDataPersistence;
import com.zennotec.summer.util.cache.AbstractCacheImpl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache of the topology nodes (cache "sysConfigCache"), keyed by node number.
 */
public class SysConfigCache extends AbstractCacheImpl {

    private IDataPersistence dataPersistence;

    /**
     * volatile so that a reader on another thread sees the map init last published.
     */
    private volatile Map<String, TXtTpjg> mapTpjgs = new LinkedHashMap<String, TXtTpjg>();

    /**
     * Reads all nodes; the new map replaces the old one only when complete.
     */
    @Override
    public void init() {
        Map<String, TXtTpjg> map = new LinkedHashMap<String, TXtTpjg>();
        for (TXtTpjg tpjg : dataPersistence.select(TXtTpjg.class)) {
            // A repeated node number keeps the last node read, at the position of its first.
            map.put(tpjg.getCBh(), tpjg);
        }
        mapTpjgs = map;
        logger.info("拓扑结构缓存加载完毕, 共{}个节点", map.size());
    }

    /**
     * Returns the published map itself, not a copy.
     */
    public Map<String, TXtTpjg> getMapTpjgs() {
        return mapTpjgs;
    }

    public void setDataPersistence(IDataPersistence dataPersistence) {
        this.dataPersistence = dataPersistence;
    }
}
