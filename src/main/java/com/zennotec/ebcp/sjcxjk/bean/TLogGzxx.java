package com.zennotec.ebcp.sjcxjk.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * A tracking record (跟踪信息) of one step a data package went through; the monitoring service
 * creates it and sends it on to the monitoring side.
 */
public class TLogGzxx implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The primary key; the monitoring service always fills it with a fresh UUID.
     */
    private String CBh;

    // 数据标识
    private String CSjbs;

    // 所属传输记录编号(平台传输的步骤才有)
    private String CPtcsbh;

    // 记录的节点
    private String CJd;

    // 状态: 传输记录的步骤为其传输状态, 否则为调用方给出的状态
    private Integer NZt;

    /**
     * The time of the step. It travels between nodes as epoch milliseconds and is stored back as a
     * timestamp.
     */
    private Date DtSj;

    // 备注
    private String CBz;

    /**
     * The JavaBeans rule keeps the capitals, so getCBh names the property CBh.
     */
    public String getCBh() {
        return CBh;
    }

    public void setCBh(String cBh) {
        CBh = cBh;
    }

    public String getCSjbs() {
        return CSjbs;
    }

    public void setCSjbs(String cSjbs) {
        CSjbs = cSjbs;
    }

    public String getCPtcsbh() {
        return CPtcsbh;
    }

    public void setCPtcsbh(String cPtcsbh) {
        CPtcsbh = cPtcsbh;
    }

    public String getCJd() {
        return CJd;
    }

    public void setCJd(String cJd) {
        CJd = cJd;
    }

    public Integer getNZt() {
        return NZt;
    }

    public void setNZt(Integer nZt) {
        NZt = nZt;
    }

    public Date getDtSj() {
        return DtSj;
    }

    public void setDtSj(Date dtSj) {
        DtSj = dtSj;
    }

    public String getCBz() {
        return CBz;
    }

    public void setCBz(String cBz) {
        CBz = cBz;
    }
}
