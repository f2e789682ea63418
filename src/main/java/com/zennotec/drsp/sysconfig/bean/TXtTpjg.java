package com.zennotec.drsp.sysconfig.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * A node of the platform topology (拓扑结构).
 */
public class TXtTpjg implements Serializable {

    /**
     * Serialized instances read back only into a class with the same value.
     */
    private static final long serialVersionUID = 1L;

    // 节点编号
    private String CBh;

    // 节点名称
    private String CJdmc;

    // 上级节点编号, null for a top-level node
    private String CSjjdbh;

    // 所在交换平台名称
    private String CCsjhmc;

    // 所属单位
    private String CSsdw;

    // 1 marks the node preferred among those of the same unit
    private Integer NSswx;

    // 状态
    private Integer NZt;

    private Date DCjsj;

    private Date DXgsj;

    // Not stored: filled when children are loaded for a tree
    private boolean hasChildren;

    public String getCBh() {
        return CBh;
    }

    /**
     * Key of the topology cache map and the number that child nodes name as their parent.
     */
    public void setCBh(String cBh) {
        CBh = cBh;
    }

    public String getCJdmc() {
        return CJdmc;
    }

    public void setCJdmc(String cJdmc) {
        CJdmc = cJdmc;
    }

    public String getCSjjdbh() {
        return CSjjdbh;
    }

    /**
     * Blank counts as well as null for a top-level node in SysConfig.childrenOf.
     */
    public void setCSjjdbh(String cSjjdbh) {
        CSjjdbh = cSjjdbh;
    }

    public String getCCsjhmc() {
        return CCsjhmc;
    }

    public void setCCsjhmc(String cCsjhmc) {
        CCsjhmc = cCsjhmc;
    }

    public String getCSsdw() {
        return CSsdw;
    }

    public void setCSsdw(String cSsdw) {
        CSsdw = cSsdw;
    }

    public Integer getNSswx() {
        return NSswx;
    }

    public void setNSswx(Integer nSswx) {
        NSswx = nSswx;
    }

    public Integer getNZt() {
        return NZt;
    }

    public void setNZt(Integer nZt) {
        NZt = nZt;
    }

    public Date getDCjsj() {
        return DCjsj;
    }

    public void setDCjsj(Date dCjsj) {
        DCjsj = dCjsj;
    }

    public Date getDXgsj() {
        return DXgsj;
    }

    public void setDXgsj(Date dXgsj) {
        DXgsj = dXgsj;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    /**
     * Set by SysConfig.childrenOf on the cached objects; it stays false until that runs for this
     * node's parent.
     */
    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }
}
