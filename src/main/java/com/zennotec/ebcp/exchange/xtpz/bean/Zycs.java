/*
 * Carries one parameter of a resource: its own number, the resource number cBhZy, a name, value,
 * type, description and an order value nSx, as a plain bean with a no-argument constructor and one
 * that fills every field.
 */
package com.zennotec.ebcp.exchange.xtpz.bean;

/**
 * T_XT_ZYCS实体
 */
public class Zycs {

    /**
     * Leaves every field null, including nSx, which is an Integer.
     */
    public Zycs() {
    }

    /**
     * Stores each argument as given without checks, so null or empty values pass through
     * unchanged.
     */
    public Zycs(String cBh, String cBhZy, String cCsmc, String cCsz, String cCslx, String cCsms, Integer nSx) {
        this.cBh = cBh;
        this.cBhZy = cBhZy;
        this.cCsmc = cCsmc;
        this.cCsz = cCsz;
        this.cCslx = cCslx;
        this.cCsms = cCsms;
        this.nSx = nSx;
    }

    /**
     * 主键、业务编号
     */
    private String  cBh;
    /**
     * 资源编号
     */
    private String  cBhZy;
    /**
     * 参数名称
     */
    private String  cCsmc;
    /**
     * 参数值
     */
    private String  cCsz;
    /**
     * 参数类型
     */
    private String  cCslx;
    /**
     * 参数描述
     */
    private String  cCsms;
    /**
     * 顺序
     */
    private Integer nSx;

    public String getcBh() {
        return cBh;
    }

    public void setcBh(String cBh) {
        this.cBh = cBh;
    }

    public String getcBhZy() {
        return cBhZy;
    }

    public void setcBhZy(String cBhZy) {
        this.cBhZy = cBhZy;
    }

    public String getcCsmc() {
        return cCsmc;
    }

    public void setcCsmc(String cCsmc) {
        this.cCsmc = cCsmc;
    }

    public String getcCsz() {
        return cCsz;
    }

    public void setcCsz(String cCsz) {
        this.cCsz = cCsz;
    }

    public String getcCslx() {
        return cCslx;
    }

    public void setcCslx(String cCslx) {
        this.cCslx = cCslx;
    }

    public String getcCsms() {
        return cCsms;
    }

    public void setcCsms(String cCsms) {
        this.cCsms = cCsms;
    }

    /**
     * May return null, so code that orders parameters by this value must handle a missing one
     * before unboxing.
     */
    public Integer getnSx() {
        return nSx;
    }

    public void setnSx(Integer nSx) {
        this.nSx = nSx;
    }
}
