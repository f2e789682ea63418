/*
 * A serializable bean for one t_log_ptcs row, with plain accessors. XtsjjkServiceImpl inserts all
 * its fields, later updates only the end time and state (keyed by CBh), and after each step writes
 * a tracking record from it.
 */
package com.zennotec.ebcp.sjcxjk.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * A platform transfer record (平台传输): one file sent or received between two nodes.
 */
public class TLogPtcs implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The update statement finds the row by this id, and it becomes the c_ptcsbh of each tracking
     * record.
     */
    private String CBh;

    // 传输方向: 1 发送, 2 接收
    private Integer NCsfx;

    // 传输状态: 0 传输中, 1 成功, 2 失败
    private Integer NCszt;

    // 发送节点
    private String CFsjd;

    // 接收节点
    private String CJsjd;

    // 文件大小(字节)
    private Long NWjdx;

    /**
     * addPtcsLog uses this start time as the time of the tracking record it writes.
     */
    private Date DtKssj;

    /**
     * updatePtcsLog writes this end time with the state and uses it as the tracking record's time.
     */
    private Date DtJssj;

    // 记录日志的节点
    private String CJljd;

    // 数据标识
    private String CSjbs;

    // 数据源节点
    private String CYsjd;

    public String getCBh() {
        return CBh;
    }

    public void setCBh(String cBh) {
        CBh = cBh;
    }

    /**
     * The direction must be set before the record reaches XtsjjkServiceImpl.addPtcsGzxx, which
     * unboxes it to compare with 1. Any value other than 1 is described there as a receive.
     */
    public Integer getNCsfx() {
        return NCsfx;
    }

    public void setNCsfx(Integer nCsfx) {
        NCsfx = nCsfx;
    }

    public Integer getNCszt() {
        return NCszt;
    }

    public void setNCszt(Integer nCszt) {
        NCszt = nCszt;
    }

    public String getCFsjd() {
        return CFsjd;
    }

    public void setCFsjd(String cFsjd) {
        CFsjd = cFsjd;
    }

    public String getCJsjd() {
        return CJsjd;
    }

    public void setCJsjd(String cJsjd) {
        CJsjd = cJsjd;
    }

    public Long getNWjdx() {
        return NWjdx;
    }

    public void setNWjdx(Long nWjdx) {
        NWjdx = nWjdx;
    }

    public Date getDtKssj() {
        return DtKssj;
    }

    public void setDtKssj(Date dtKssj) {
        DtKssj = dtKssj;
    }

    public Date getDtJssj() {
        return DtJssj;
    }

    public void setDtJssj(Date dtJssj) {
        DtJssj = dtJssj;
    }

    public String getCJljd() {
        return CJljd;
    }

    public void setCJljd(String cJljd) {
        CJljd = cJljd;
    }

    public String getCSjbs() {
        return CSjbs;
    }

    public void setCSjbs(String cSjbs) {
        CSjbs = cSjbs;
    }

    public String getCYsjd() {
        return CYsjd;
    }

    public void setCYsjd(String cYsjd) {
        CYsjd = cYsjd;
    }
}
