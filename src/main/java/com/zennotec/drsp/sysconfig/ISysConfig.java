package com.zennotec.drsp.sysconfig;

import com.zennotec.drsp.sysconfig.bean.TXtJdxx;
import com.zennotec.drsp.sysconfig.bean.TXtTpjg;

import java.util.Collection;

/**
 * The platform's own settings and its view of the topology (bean "sysConfig").
 */
public interface ISysConfig {

    /**
     * Number of the topology node this platform runs as.
     */
    String getCurrentNodeId();

    /**
     * The topology node with the number, or null.
     */
    TXtTpjg getTpjgOf(String nodeId);

    /**
     * The system deployed under the name on the node, or null.
     */
    TXtJdxx getJdxx(String jdbh, String deployName);

    /**
     * The topology node with the number, or null.
     */
    TXtTpjg getTpjgByJdbh(String jdbh);

    /**
     * Direct children of the node (top-level nodes for a blank id), each with hasChildren filled.
     */
    Collection<TXtTpjg> getChildTpjgs(String pid);
}
