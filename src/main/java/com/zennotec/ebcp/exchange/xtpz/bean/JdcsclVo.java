/*
 * A flat page object that joins a node transfer strategy with one of its detail rows. It holds the
 * strategy's own fields, then the detail number, the send and receive connection settings and a
 * scheduling value. It has only plain getters and setters with no checks or defaults, so every
 * field is null until set. The boxed Integer fields can therefore also be null.
 */
package com.zennotec.ebcp.exchange.xtpz.bean;

import java.util.Date;

/**
 * 节点传输策略及其详情的页面对象
 */
public class JdcsclVo {

    /** 节点传输策略编号 */
    private String bh;
    /** 当前节点 */
    private String dqjd;
    /** 目的节点 */
    private String mdjd;
    /** 传输策略 */
    private String cscl;
    /** 是否有效 */
    private Integer yx;
    /** 备注 */
    private String bz;
    /** 创建时间 */
    private Date cjsj;
    /** 最后修改时间 */
    private Date zhxgsj;
    /** 发送转换源编号 */
    private String CBhFszy;
    /** 接收转换源编号 */
    private String CBhJszy;
    /** 策略详情编号 */
    private String xqbh;
    /**
     * Connection settings for the sending side follow: host, port, user name, password and path.
     * Each is set and read on its own, with no check that they are complete.
     */
    private String sendIp;
    /**
     * The port is a boxed Integer, so an unset port stays null. Unboxing it into an int would
     * throw NullPointerException.
     */
    private Integer sendPort;
    private String sendUsername;
    private String sendPassword;
    private String sendPath;
    /**
     * These five fields mirror the send fields for the receiving side's connection.
     */
    private String receiveIp;
    private Integer receivePort;
    private String receiveUsername;
    private String receivePassword;
    private String receivePath;
    /** 调度 */
    private Integer dd;

    public String getBh() {
        return bh;
    }

    public void setBh(String bh) {
        this.bh = bh;
    }

    public String getDqjd() {
        return dqjd;
    }

    public void setDqjd(String dqjd) {
        this.dqjd = dqjd;
    }

    public String getMdjd() {
        return mdjd;
    }

    public void setMdjd(String mdjd) {
        this.mdjd = mdjd;
    }

    public String getCscl() {
        return cscl;
    }

    public void setCscl(String cscl) {
        this.cscl = cscl;
    }

    /**
     * Like the other Integer fields, validity may be null when the page did not supply it.
     */
    public Integer getYx() {
        return yx;
    }

    public void setYx(Integer yx) {
        this.yx = yx;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public Date getCjsj() {
        return cjsj;
    }

    public void setCjsj(Date cjsj) {
        this.cjsj = cjsj;
    }

    public Date getZhxgsj() {
        return zhxgsj;
    }

    public void setZhxgsj(Date zhxgsj) {
        this.zhxgsj = zhxgsj;
    }

    /**
     * The accessor keeps the field's capitalised CBh prefix. Because its first two letters are
     * upper case, bean introspection names the property CBhFszy, not cBhFszy.
     */
    public String getCBhFszy() {
        return CBhFszy;
    }

    public void setCBhFszy(String CBhFszy) {
        this.CBhFszy = CBhFszy;
    }

    public String getCBhJszy() {
        return CBhJszy;
    }

    public void setCBhJszy(String CBhJszy) {
        this.CBhJszy = CBhJszy;
    }

    public String getXqbh() {
        return xqbh;
    }

    public void setXqbh(String xqbh) {
        this.xqbh = xqbh;
    }

    public String getSendIp() {
        return sendIp;
    }

    public void setSendIp(String sendIp) {
        this.sendIp = sendIp;
    }

    public Integer getSendPort() {
        return sendPort;
    }

    public void setSendPort(Integer sendPort) {
        this.sendPort = sendPort;
    }

    public String getSendUsername() {
        return sendUsername;
    }

    public void setSendUsername(String sendUsername) {
        this.sendUsername = sendUsername;
    }

    public String getSendPassword() {
        return sendPassword;
    }

    public void setSendPassword(String sendPassword) {
        this.sendPassword = sendPassword;
    }

    public String getSendPath() {
        return sendPath;
    }

    public void setSendPath(String sendPath) {
        this.sendPath = sendPath;
    }

    public String getReceiveIp() {
        return receiveIp;
    }

    public void setReceiveIp(String receiveIp) {
        this.receiveIp = receiveIp;
    }

    public Integer getReceivePort() {
        return receivePort;
    }

    public void setReceivePort(Integer receivePort) {
        this.receivePort = receivePort;
    }

    public String getReceiveUsername() {
        return receiveUsername;
    }

    public void setReceiveUsername(String receiveUsername) {
        this.receiveUsername = receiveUsername;
    }

    public String getReceivePassword() {
        return receivePassword;
    }

    public void setReceivePassword(String receivePassword) {
        this.receivePassword = receivePassword;
    }

    public String getReceivePath() {
        return receivePath;
    }

    public void setReceivePath(String receivePath) {
        this.receivePath = receivePath;
    }

    /**
     * The scheduling value is returned as stored, and may be null.
     */
    public Integer getDd() {
        return dd;
    }

    public void setDd(Integer dd) {
        this.dd = dd;
    }
}
