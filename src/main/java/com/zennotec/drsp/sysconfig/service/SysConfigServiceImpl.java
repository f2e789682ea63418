/*
 * Serves the topology configuration page from two kinds of rows read through the sysConfigDao
 * bean: TXtTpjg topology nodes and TXtJdxx system records. Each query loads the whole node list
 * with select and filters it in memory with SysConfig.childrenOf. Saving or deleting a node is
 * followed by reloadTpjg, which rebuilds the topology cache and then the router manager so routing
 * sees the new nodes. A failed write is logged, returns false and skips the reload. Saving a
 * system record never triggers a reload.
 */
package com.zennotec.drsp.sysconfig.service;

import com.zennotec.artery.parse.dataset.domain.IPagableData;
import com.zennotec.artery.parse.dataset.domain.IQueryInfo;
import com.zennotec.artery.plugin.jquery.form.data.JqSTNode;
import com.zennotec.drsp.artery.builder.JqSTNodeBuilder;
import com.zennotec.drsp.sysconfig.SysConfig;
import com.zennotec.drsp.sysconfig.SysConfigCache;
import com.zennotec.drsp.sysconfig.bean.TXtJdxx;
import com.zennotec.drsp.sysconfig.bean.TXtTpjg;
import com.zennotec.drsp.sysconfig.persistent.IDataPersistence;
import com.zennotec.drsp.sysconfig.persistent.exception.DataTypeUnpublishedException;
import com.zennotec.drsp.sysconfig.persistent.util.DataUtil;
import com.zennotec.ebcp.exchange.router.RouterManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Topology nodes and their systems read from and written to the database; a change reloads the
 * topology cache and the routing table built from it.
 */
public class SysConfigServiceImpl implements ISysConfigService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SysConfigServiceImpl.class);

    @Autowired
    @Qualifier("sysConfigDao")
    private IDataPersistence sysConfigDao;

    @Autowired
    private SysConfigCache sysConfigCache;

    @Autowired
    private RouterManager routerManager;

    /**
     * An unpublished type is logged and turned into null, so callers cannot tell an unmapped type
     * from a missing row.
     */
    @Override
    public <T> T getObject(Class<T> clazz, Serializable id) {
        try {
            return sysConfigDao.get(clazz, id);
        } catch (DataTypeUnpublishedException e) {
            LOGGER.error("获取数据[{}({})]时异常!", clazz.getSimpleName(), id, e);
            return null;
        }
    }

    @Override
    public boolean saveOrUpdateJdxx(TXtJdxx jdxx) {
        // A null, empty or whitespace bh gets a new 32-hex key before saving. The key is set on
        // the caller's object, so the caller keeps it even when the save then fails.
        if (StringUtils.isBlank(jdxx.getCBh())) {
            jdxx.setCBh(DataUtil.getUUID());
        }
        try {
            sysConfigDao.saveOrUpdate(jdxx);
            return true;
        } catch (RuntimeException e) {
            LOGGER.error("保存节点信息[{}]失败", jdxx.getCBh(), e);
            return false;
        }
    }

    @Override
    public boolean saveOrUpdateTpjg(TXtTpjg tpjg) {
        try {
            sysConfigDao.saveOrUpdate(tpjg);
        } catch (RuntimeException e) {
            LOGGER.error("保存拓扑节点[{}]失败", tpjg.getCBh(), e);
            return false;
        }
        // This runs only after a successful save, so a failed write leaves the cache and routing
        // table as they were.
        reloadTpjg();
        return true;
    }

    @Override
    public List<JqSTNode> asyncLoadChildTpjgOf(String pid) {
        List<JqSTNode> nodes = new ArrayList<JqSTNode>();
        // Every child is built with open set to true, and its parent flag comes from the row
        // itself.
        for (TXtTpjg tpjg : SysConfig.childrenOf(sysConfigDao.select(TXtTpjg.class), pid)) {
            nodes.add(node(tpjg, true));
        }
        return nodes;
    }

    @Override
    public String getTpjgNodeName(String nodeId) {
        TXtTpjg tpjg = getTpjg(nodeId);
        // A blank id is answered with "" here without touching the store, because getTpjg returns
        // null for it.
        return tpjg == null ? "" : tpjg.getCJdmc();
    }

    @Override
    public IPagableData getPageTpjgs(IQueryInfo qp, String nodeId) {
        // The page holds every child of the node, since buildQueryPageData applies no page bounds.
        return DataUtil.buildQueryPageData(SysConfig.childrenOf(sysConfigDao.select(TXtTpjg.class), nodeId), qp);
    }

    @Override
    public String getParentId(String nodeId) {
        TXtTpjg tpjg = getTpjg(nodeId);
        // The result is null both for an unknown node and for a node whose parent number is null.
        return tpjg == null ? null : tpjg.getCSjjdbh();
    }

    @Override
    public boolean isBlankJdxx(String nodeId) {
        // This scans all system records. StringUtils.equals makes a null nodeId match records
        // whose jdbh is null.
        for (TXtJdxx jdxx : sysConfigDao.select(TXtJdxx.class)) {
            if (StringUtils.equals(jdxx.getCJdbh(), nodeId)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isLeafNode(String nodeId) {
        return SysConfig.childrenOf(sysConfigDao.select(TXtTpjg.class), nodeId).isEmpty();
    }

    @Override
    public boolean deleteTpjg(String nodeId) {
        try {
            sysConfigDao.delete(TXtTpjg.class, nodeId);
        } catch (RuntimeException e) {
            LOGGER.error("删除拓扑节点[{}]失败", nodeId, e);
            return false;
        }
        reloadTpjg();
        return true;
    }

    @Override
    public void reloadTpjg() {
        // The cache is initialised first because the router manager's table is built from it.
        sysConfigCache.init();
        routerManager.init();
    }

    /**
     * Every node in tree order (each followed by its descendants), marked as parent when it has
     * children; the selected node and its ancestors are open.
     */
    @Override
    public List<JqSTNode> buildJqTreeDynamicTpjg(String nodeId) {
        List<TXtTpjg> all = sysConfigDao.select(TXtTpjg.class);
        Map<String, TXtTpjg> byBh = new HashMap<String, TXtTpjg>();
        for (TXtTpjg tpjg : all) {
            byBh.put(tpjg.getCBh(), tpjg);
        }
        Set<String> openPath = new HashSet<String>();
        // The loop walks up from the selected node, adding each bh to openPath, and stops at a
        // missing parent. It also stops when add returns false on a bh already seen, which ends a
        // cycle in the parent links. Example: C→B→A→null gives {C, B, A}.
        for (TXtTpjg tpjg = byBh.get(nodeId); tpjg != null && openPath.add(tpjg.getCBh()); ) {
            tpjg = byBh.get(tpjg.getCSjjdbh());
        }
        List<JqSTNode> tree = new ArrayList<JqSTNode>();
        // Passing pid null makes the roots the nodes that childrenOf returns for null.
        addSubtree(all, null, openPath, tree);
        return tree;
    }

    /**
     * Each node is added before its descendants (depth first), so the list is in display order.
     * Recursion depth equals tree depth.
     */
    private static void addSubtree(List<TXtTpjg> all, String pid, Set<String> openPath, List<JqSTNode> tree) {
        for (TXtTpjg tpjg : SysConfig.childrenOf(all, pid)) {
            tree.add(node(tpjg, openPath.contains(tpjg.getCBh())));
            addSubtree(all, tpjg.getCBh(), openPath, tree);
        }
    }

    /**
     * The parent flag is read from isHasChildren on the row, not computed from the loaded list.
     */
    private static JqSTNode node(TXtTpjg tpjg, boolean open) {
        return JqSTNodeBuilder.inst().id(tpjg.getCBh()).name(tpjg.getCJdmc()).open(open)
                .parent(tpjg.isHasChildren()).build();
    }

    private TXtTpjg getTpjg(String nodeId) {
        // A blank id returns null without a store call.
        return StringUtils.isBlank(nodeId) ? null : getObject(TXtTpjg.class, nodeId);
    }
}
