/*
 * Serializable bean for one deployed-system row, with a setter for every field; SysConfig.getJdxx
 * matches rows on CJdbh and CBsmc.
 */
package com.zennotec.drsp.sysconfig.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * A system deployed on a topology node (节点信息).
 */
public class TXtJdxx implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Row identifier; SysConfig.getJdxx does not read it.
     */
    private String CBh;

    // 所在拓扑节点编号
    private String CJdbh;

    // 部署名称, what ISysConfig.getJdxx looks a system up by
    private String CBsmc;

    private Date DCjsj;

    private Date DXgsj;

    public String getCBh() {
        return CBh;
    }

    public void setCBh(String cBh) {
        CBh = cBh;
    }

    public String getCJdbh() {
        return CJdbh;
    }

    public void setCJdbh(String cJdbh) {
        CJdbh = cJdbh;
    }

    public String getCBsmc() {
        return CBsmc;
    }

    public void setCBsmc(String cBsmc) {
        CBsmc = cBsmc;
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
}
