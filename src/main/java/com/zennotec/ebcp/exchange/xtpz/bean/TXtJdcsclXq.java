/*
 * Holds the transfer details of one node transfer strategy: the address, port, path and login of
 * the sending side and of the receiving side, plus a direction flag, as a plain bean with no
 * checks, so any field may be null. JdcsclCache indexes these records by CBhJdcscl, the strategy
 * number. When NDd is 1, the cache builds a reverse record with "_Reverse" added to both numbers,
 * swapping send and receive settings, or copying them unchanged for LOCAL strategies.
 */
package com.zennotec.ebcp.exchange.xtpz.bean;

/**
 * Ports and the direction flag are Integer rather than int, so an unset value stays null instead
 * of reading as 0.
 */
public class TXtJdcsclXq {
    /**
     * 编号
     */
    private String CBh;
    
    /**
     * 节点传输策略编号
     */
    private String CBhJdcscl;

    /**
     * 发送IP
     */
    private String CSendIp;
    
    /**
     * 发送端口
     */
    private Integer NSendPort;
    
    /**
     * 发送路径
     */
    private String CSendPath;
    
    /**
     * 发送账号
     */
    private String CSendUsername;
    
    /**
     * 发送密码
     */
    private String CSendPassword;
    
    /**
     * 接收IP
     */
    private String CReceiveIp;
    
    /**
     * 接收端口
     */
    private Integer NReceivePort;
    
    /**
     * 接收路径
     */
    private String CReceivePath;
    
    /**
     * 接收账号
     */
    private String CReceiveUsername;
    
    /**
     * 接收密码
     */
    private String CReceivePassword;

    /**
     * 0： 单向（默认） 1： 双向
     */
    private Integer NDd;

    public String getCBh() {
        return CBh;
    }

    public void setCBh(String CBh) {
        this.CBh = CBh;
    }

    public String getCBhJdcscl() {
        return CBhJdcscl;
    }

    public void setCBhJdcscl(String CBhJdcscl) {
        this.CBhJdcscl = CBhJdcscl;
    }

    public String getCSendIp() {
        return CSendIp;
    }

    public void setCSendIp(String CSendIp) {
        this.CSendIp = CSendIp;
    }

    public Integer getNSendPort() {
        return NSendPort;
    }

    public void setNSendPort(Integer NSendPort) {
        this.NSendPort = NSendPort;
    }

    public String getCSendPath() {
        return CSendPath;
    }

    public void setCSendPath(String CSendPath) {
        this.CSendPath = CSendPath;
    }

    public String getCSendUsername() {
        return CSendUsername;
    }

    public void setCSendUsername(String CSendUsername) {
        this.CSendUsername = CSendUsername;
    }

    /**
     * The cache's reverse record for a non-LOCAL strategy moves this value to the receive side,
     * and the receive password to the send side.
     */
    public String getCSendPassword() {
        return CSendPassword;
    }

    public void setCSendPassword(String CSendPassword) {
        this.CSendPassword = CSendPassword;
    }

    public String getCReceiveIp() {
        return CReceiveIp;
    }

    public void setCReceiveIp(String CReceiveIp) {
        this.CReceiveIp = CReceiveIp;
    }

    public Integer getNReceivePort() {
        return NReceivePort;
    }

    public void setNReceivePort(Integer NReceivePort) {
        this.NReceivePort = NReceivePort;
    }

    public String getCReceivePath() {
        return CReceivePath;
    }

    public void setCReceivePath(String CReceivePath) {
        this.CReceivePath = CReceivePath;
    }

    public String getCReceiveUsername() {
        return CReceiveUsername;
    }

    public void setCReceiveUsername(String CReceiveUsername) {
        this.CReceiveUsername = CReceiveUsername;
    }

    public String getCReceivePassword() {
        return CReceivePassword;
    }

    public void setCReceivePassword(String CReceivePassword) {
        this.CReceivePassword = CReceivePassword;
    }

    /**
     * Returns null when the flag was never set; the cache treats only the exact value 1 as
     * two-way, so null, 0 or any other number all mean one-way.
     */
    public Integer getNDd() {
        return NDd;
    }

    public void setNDd(Integer NDd) {
        this.NDd = NDd;
    }
}
