/*
 * Serializable record of the FTP connection settings for one exchange strategy: host, port, user
 * name and password for both the sending and the receiving side. CBhJdcscl links the record to its
 * strategy by that strategy's number, and CBh is its own identity, written by setDataBaseUUID and
 * read by getUniqueIdentification. Each field is mapped to XML by XStream under the upper-case
 * alias on it.
 */
package com.zennotec.drsp.platformcommunication.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.zennotec.drsp.sysconfig.persistent.bean.IDataBaseUUID;
import com.zennotec.drsp.sysconfig.persistent.bean.IUniqueBase;

import java.io.Serializable;

/**
 * 配置策略中ftp服务器表
 */
@XStreamAlias("TXtJdcsclFtp")
public class TXtJdcsclFtp implements IUniqueBase, IDataBaseUUID, Serializable {

    private static final long serialVersionUID = -4099473055661917490L;

    /**
     * Serialized as the BH attribute, matching the strategy bean's own number attribute.
     */
    @XStreamAsAttribute
    @XStreamAlias("BH")
    private String CBh;

    /**
     * Number of the owning strategy; the FTP form fills it from the csclbh request parameter when
     * creating a new record.
     */
    @XStreamAlias("CBHJDCSCL")
    private String CBhJdcscl;
    
    @XStreamAlias("CSENDFTPIP")
    private String CSendFtpIp;
    
    /**
     * Ports are Integer rather than int, so an unset port stays null instead of becoming 0.
     */
    @XStreamAlias("NSENDFTPPORT")
    private Integer NSendFtpPort;
    
    @XStreamAlias("CSENDFTPUSERNAME")
    private String CSendFtpUsername;
    
    @XStreamAlias("CSENDFTPPASSWORD")
    private String CSendFtpPassword;
    
    @XStreamAlias("CRECEIVEFTPIP")
    private String CReceiveFtpIp;
    
    @XStreamAlias("NRECEIVEFTPPORT")
    private Integer NReceiveFtpPort;
    
    @XStreamAlias("CRECEIVEFTPUSERNAME")
    private String CReceiveFtpUsername;
 
    @XStreamAlias("CRECEIVEFTPPASSWORD")
    private String CReceiveFtpPassword;

	public String getCBh() {
		return CBh;
	}

	public void setCBh(String cBh) {
		CBh = cBh;
	}

	public String getCBhJdcscl() {
		return CBhJdcscl;
	}

	public void setCBhJdcscl(String cBhJdcscl) {
		CBhJdcscl = cBhJdcscl;
	}

	public String getCSendFtpIp() {
		return CSendFtpIp;
	}

	public void setCSendFtpIp(String cSendFtpIp) {
		CSendFtpIp = cSendFtpIp;
	}

	public Integer getNSendFtpPort() {
		return NSendFtpPort;
	}

	public void setNSendFtpPort(Integer nSendFtpPort) {
		NSendFtpPort = nSendFtpPort;
	}

	public String getCSendFtpUsername() {
		return CSendFtpUsername;
	}

	public void setCSendFtpUsername(String cSendFtpUsername) {
		CSendFtpUsername = cSendFtpUsername;
	}

	public String getCSendFtpPassword() {
		return CSendFtpPassword;
	}

	public void setCSendFtpPassword(String cSendFtpPassword) {
		CSendFtpPassword = cSendFtpPassword;
	}

	public String getCReceiveFtpIp() {
		return CReceiveFtpIp;
	}

	public void setCReceiveFtpIp(String cReceiveFtpIp) {
		CReceiveFtpIp = cReceiveFtpIp;
	}

	public Integer getNReceiveFtpPort() {
		return NReceiveFtpPort;
	}

	public void setNReceiveFtpPort(Integer nReceiveFtpPort) {
		NReceiveFtpPort = nReceiveFtpPort;
	}

	public String getCReceiveFtpUsername() {
		return CReceiveFtpUsername;
	}

	public void setCReceiveFtpUsername(String cReceiveFtpUsername) {
		CReceiveFtpUsername = cReceiveFtpUsername;
	}

	public String getCReceiveFtpPassword() {
		return CReceiveFtpPassword;
	}

	public void setCReceiveFtpPassword(String cReceiveFtpPassword) {
		CReceiveFtpPassword = cReceiveFtpPassword;
	}

	/**
	 * Assigning a database UUID overwrites any number already in CBh.
	 */
	@Override
	public void setDataBaseUUID(String uuid) {
		this.setCBh(uuid);
	}

	/**
	 * Returns the same CBh that setDataBaseUUID stores, so identity and database key stay one
	 * value.
	 */
	@Override
	public String getUniqueIdentification() {
		return this.CBh;
	}

	
}
