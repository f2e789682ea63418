package com.zennotec.drsp.sysconfig.service;

import com.zennotec.artery.parse.dataset.domain.IPagableData;
import com.zennotec.artery.parse.dataset.domain.IQueryInfo;
import com.zennotec.artery.plugin.jquery.form.data.JqSTNode;
import com.zennotec.drsp.sysconfig.bean.TXtJdxx;
import com.zennotec.drsp.sysconfig.bean.TXtTpjg;

import java.io.Serializable;
import java.util.List;

/**
 * Maintenance of the topology nodes and their systems (bean "sysConfigServiceImpl").
 */
public interface ISysConfigService {

    /**
     * The stored object of the type with the id, or null.
     */
    <T> T getObject(Class<T> clazz, Serializable id);

    /**
     * Saves the system record (a new one when its bh is blank); false when saving fails.
     */
    boolean saveOrUpdateJdxx(TXtJdxx jdxx);

    /**
     * Saves the node and refreshes the cached topology; false when saving fails.
     */
    boolean saveOrUpdateTpjg(TXtTpjg tpjg);

    /**
     * Tree nodes for the direct children of pid, for a lazily loaded select tree.
     */
    List<JqSTNode> asyncLoadChildTpjgOf(String pid);

    /**
     * Name of the node, "" when there is no such node.
     */
    String getTpjgNodeName(String nodeId);

    /**
     * One page of the children of the node, sorted as the query asks.
     */
    IPagableData getPageTpjgs(IQueryInfo qp, String nodeId);

    /**
     * Number of the node's parent, null for a top-level node.
     */
    String getParentId(String nodeId);

    /**
     * True when no system record belongs to the node.
     */
    boolean isBlankJdxx(String nodeId);

    /**
     * True when the node has no children.
     */
    boolean isLeafNode(String nodeId);

    /**
     * Deletes the node and refreshes the cached topology; false when deleting fails.
     */
    boolean deleteTpjg(String nodeId);

    /**
     * Reloads the cached topology from the database.
     */
    void reloadTpjg();

    /**
     * Tree nodes of the topology for the configuration page; nodeId is the node selected there.
     */
    List<JqSTNode> buildJqTreeDynamicTpjg(String nodeId);
}
