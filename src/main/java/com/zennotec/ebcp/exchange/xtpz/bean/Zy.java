/*
 * Carries one resource record, with its number, type, name, creation and modification times, use
 * and platform, as a plain bean with a no-argument constructor and a constructor that fills every
 * field.
 */
package com.zennotec.ebcp.exchange.xtpz.bean;

import java.util.Date;

/**
 * T_XT_ZY实体
 */
public class Zy {

    /**
     * Leaves every object field null and the primitive nLx at 0.
     */
    public Zy() {
    }

    /**
     * Takes nLx as a primitive int, so passing a null Integer fails with a NullPointerException
     * while unboxing; both Date arguments are stored as given.
     */
    public Zy(String cBh, int nLx, String cZymc, Date dtCjsj, Date dtZhxgsj, Integer nZyyt, String cSspt) {
        this.cBh = cBh;
        this.nLx = nLx;
        this.cZymc = cZymc;
        this.dtCjsj = dtCjsj;
        this.dtZhxgsj = dtZhxgsj;
        this.nZyyt = nZyyt;
        this.cSspt = cSspt;
    }

    /**
     * 主键、业务编号
     */
    private String  cBh;
    /**
     * 资源类型
     */
    private int     nLx;
    /**
     * 资源名称
     */
    private String  cZymc;
    /**
     * 创建时间
     */
    private Date    dtCjsj;
    /**
     * 注册修改时间
     */
    private Date    dtZhxgsj;
    /**
     * 资源用途
     */
    private Integer nZyyt;
    /**
     * 所属平台
     */
    private String  cSspt;

    public String getcBh() {
        return cBh;
    }

    public void setcBh(String cBh) {
        this.cBh = cBh;
    }

    /**
     * nLx can never be null, unlike nZyyt, so a type that was never set reads as 0.
     */
    public int getnLx() {
        return nLx;
    }

    public void setnLx(int nLx) {
        this.nLx = nLx;
    }

    public String getcZymc() {
        return cZymc;
    }

    public void setcZymc(String cZymc) {
        this.cZymc = cZymc;
    }

    public Date getDtCjsj() {
        return dtCjsj;
    }

    public void setDtCjsj(Date dtCjsj) {
        this.dtCjsj = dtCjsj;
    }

    public Date getDtZhxgsj() {
        return dtZhxgsj;
    }

    public void setDtZhxgsj(Date dtZhxgsj) {
        this.dtZhxgsj = dtZhxgsj;
    }

    public Integer getnZyyt() {
        return nZyyt;
    }

    public void setnZyyt(Integer nZyyt) {
        this.nZyyt = nZyyt;
    }

    public String getcSspt() {
        return cSspt;
    }

    public void setcSspt(String cSspt) {
        this.cSspt = cSspt;
    }
}
