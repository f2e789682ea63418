/*
 * Holds a next-hop table between platform nodes and builds it from cached configuration. init
 * gathers node ids from the system config cache, one directed line per accepted strategy from the
 * node transport strategy cache, and must-pass entries from the exchange.mustThrough property. It
 * passes these to NodeTransformGraph, installs the resulting table and logs it as a grid.
 * getNextTpjg runs init on first use and then only reads the table; because init is synchronized,
 * two builds never overlap.
 */
package com.zennotec.ebcp.exchange.router;

import com.zennotec.artery.services.config.ArteryConfigUtil;
import com.zennotec.drsp.platformcommunication.bean.TXtJdcscl;
import com.zennotec.drsp.sysconfig.SysConfigCache;
import com.zennotec.drsp.sysconfig.bean.TXtTpjg;
import com.zennotec.ebcp.exchange.xtpz.bean.TXtJdcsclXq;
import com.zennotec.ebcp.exchange.xtpz.cache.JdcsclCache;
import com.zennotec.ebcp.exchange.xtpz.consts.CsclEnum;
import com.zennotec.summer.util.cache.CacheManager;

import edu.emory.mathcs.backport.java.util.Collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.MultiKeyMap;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RouterManager {

    public static final Logger LOGGER = LoggerFactory.getLogger(RouterManager.class);
    private List<Line>        lines;
    private List<String>      jdxxs;
    private MultiKeyMap mustPassThroughs;
    /**
     * Keyed by (source node, destination node); the value is the next-hop node id, or null when
     * the destination cannot be reached.
     */
    private MultiKeyMap            pathCache;
    /**
     * Lines seen so far, keyed by start and end, used only to detect duplicate strategies.
     */
    private MultiKeyMap            lineMap;

    /**
     * Volatile, so a thread that reads true also sees the table that was assigned before the flag
     * was set.
     */
    private volatile boolean            inited = false;

    /**
     * Fetched from CacheManager by name on first use and kept afterwards; the same holds for
     * sysConfigCache.
     */
    private JdcsclCache jdcsclCache;

    private SysConfigCache sysConfigCache;

    public synchronized void init(){
        // A repeated init starts from fresh collections, so nodes or lines removed from the caches
        // drop out of the routes.
        this.lines = new ArrayList<>();
        this.jdxxs = new ArrayList<>();
        this.mustPassThroughs = new MultiKeyMap();
        // The table in use stays until the new one is built, so lookups during a rebuild still get their next hop.
        if (this.pathCache == null) {
            this.pathCache = new MultiKeyMap();
        }
        this.lineMap = new MultiKeyMap();
        LOGGER.info("————————————————————初始化路由计算缓存————————————————————");
        this.loadMustPassThroughsNode();
        //节点信息与节点传输策略均从内存缓存中拿取
        SysConfigCache sysConfigCache = getSysConfigCache();
        JdcsclCache jdcsclCache = getJdcsclCache();
        Map<String, TXtTpjg> mapJdxxs = sysConfigCache.getMapTpjgs();
        Collection<TXtTpjg> jdxxList = mapJdxxs.values();
        for (TXtTpjg jdxx : jdxxList) {
            this.jdxxs.add(jdxx.getCBh());
        }
        Collection<TXtJdcscl> jdcscls = jdcsclCache.getJdcscls();
        for (TXtJdcscl jdcscl : jdcscls) {
            TXtJdcsclXq xq = jdcsclCache.getXtjdcsclXqByJdcsclBh(jdcscl.getCBh());
            // A strategy without detail is skipped, unless its strategy type is EP, which is
            // accepted without detail.
            if (xq == null && !StringUtils.equals(jdcscl.getCCscl(), CsclEnum.EP.getName())) {
                LOGGER.warn("【{}--->{}】配置的节点传输策略不正确, bh={}", jdcscl.getCDqjd(), jdcscl.getCMdjd(), jdcscl.getCBh());
                continue;
            }
            Line line = new Line(jdcscl.getCDqjd(), jdcscl.getCMdjd());
            // A duplicate direction only produces a warning: the line is still added and replaces
            // the earlier entry in lineMap.
            this.checkLine(line);
            this.lines.add(line);
            this.lineMap.put(line.getStart(), line.getEnd(), line);
        }
        NodeTransformGraph graph = new NodeTransformGraph(this.jdxxs, this.lines, this.mustPassThroughs);
        // Nodes with no lines still appear in the table, with null next hops to every other node.
        this.pathCache = graph.calAllNodePath();
        this.printRouter();
        LOGGER.info("————————————————————初始化路由计算缓存成功————————————————————");
        // Set last, after the table is in place, so getNextTpjg cannot skip init while the first
        // table is still missing.
        this.inited = true;
    }

    private JdcsclCache getJdcsclCache() {
        if (this.jdcsclCache == null) {
            this.jdcsclCache = (JdcsclCache)CacheManager.getCache("jdcsclCache");
        }
        return this.jdcsclCache;
    }

    private SysConfigCache getSysConfigCache(){
        if(this.sysConfigCache == null){
            this.sysConfigCache = (SysConfigCache) CacheManager.getCache("sysConfigCache");
        }
        return this.sysConfigCache;
    }

    /**
     * 加载必须要经过的节点
     * 以;切割 多个必须经过的节点
     * 每项以-和=切割为源节点、目的节点和必须经过的节点
     */
    private void loadMustPassThroughsNode(){
        String mustPassThroughString = ArteryConfigUtil.getProperty("exchange.mustThrough");
        // Example: A-B=M;C-D=N gives the entries (A,B)→M and (C,D)→N. The regex splits on either -
        // or =, so an item that splits into any other number of parts is logged and ignored.
        String[] configs = mustPassThroughString.split(";");
        for (String config : configs){
            String[] c = config.split("-|=");
            if(c.length == 3){
                this.mustPassThroughs.put(c[0],c[1],c[2]);
            }else{
                LOGGER.error("配置的必经节点错误{}",config);
            }
        }
    }

    /**
     * 以表的形式打印拓扑结构
     */
    private void printRouter() {
        Map<String, TXtTpjg> mapTpjgs = this.getSysConfigCache().getMapTpjgs();
        // Column width is the longest node name, at least 5, plus 2. Names of 3 and 8 characters
        // give width 10, used as a right-aligned %10s format.
        Integer tabSize = 5;
        // Sorting here only orders the printed rows and columns, since the table has already been
        // computed.
        Collections.sort(this.jdxxs);
        for (TXtTpjg tpjg : mapTpjgs.values()) {
            if (tpjg.getCJdmc().length() > tabSize) {
                tabSize = tpjg.getCJdmc().length();
            }
        }
        tabSize += 2;
        String blank = "%" + tabSize + "s";
        String lineSeparator = System.getProperty("line.separator");
        StringBuilder sb = new StringBuilder();
        sb.append("拓扑结构如下:s=sender,r=receiver" + lineSeparator + String.format(blank, "s\\r"));
        for (int i = 0; i < jdxxs.size(); i++) {
            sb.append(String.format(blank, mapTpjgs.get(jdxxs.get(i)).getCJdmc()));
        }
        sb.append(lineSeparator);
        for (int i = 0; i < jdxxs.size(); i++) {
            sb.append(String.format(blank, mapTpjgs.get(jdxxs.get(i)).getCJdmc()));
            for (int j = 0; j < jdxxs.size(); j++) {
                // Each cell is the next hop from the row node to the column node, shown by name.
                // It shows --- when there is none, which includes the diagonal, because pairs of a
                // node with itself are never stored.
                Object o = this.pathCache.get(jdxxs.get(i), jdxxs.get(j));
                if (o == null) {
                    o = "---";
                } else {
                    o = mapTpjgs.get(o).getCJdmc();
                }
                sb.append(String.format(blank, o));
            }
            sb.append(lineSeparator);
        }
        LOGGER.info(sb.toString());
    }

    private void checkLine(Line line) {
        if (this.lineMap.containsKey(line.getStart(), line.getEnd())) {
            LOGGER.warn("{}-->{}方向的节点传输策略已存在，请检查", line.getStart(), line.getEnd());
        }
    }

    /**
     * 获取下一站枢纽平台基地标识
     * @param srcTpjg
     * @param destTpjg
     * @return
     */
    public String getNextTpjg(String srcTpjg, String destTpjg) {
        // Checked again under the lock, so callers that waited for a first build do not run init again.
        if(!this.inited){
            synchronized (this) {
                if(!this.inited){
                    this.init();
                }
            }
        }
        // Returns null for unreachable pairs and for ids that were not in the node list at the
        // last build.
        return (String) this.pathCache.get(srcTpjg, destTpjg);
    }

}
