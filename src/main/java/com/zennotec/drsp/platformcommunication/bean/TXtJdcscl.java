/*
 * Serializable record of one exchange strategy between a start node and an end node, mapped to XML
 * by XStream through the aliases on its fields. cBh is its identity: setDataBaseUUID writes it and
 * getUniqueIdentification reads it. FTP settings belonging to the strategy are kept in childFtps,
 * keyed by each child's own number, and left out of the XML.
 */
package com.zennotec.drsp.platformcommunication.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.zennotec.drsp.sysconfig.persistent.bean.IDataBaseUUID;
import com.zennotec.drsp.sysconfig.persistent.bean.IUniqueBase;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 交换策略表
 */
@XStreamAlias("TXtJdcscl")
public class TXtJdcscl implements IUniqueBase, IDataBaseUUID, Serializable {

    private static final long serialVersionUID = 3746210003384213575L;

    /**
     * Written as the BH attribute of the element rather than as a child element.
     */
    @XStreamAsAttribute
    @XStreamAlias("BH")
    private String cBh;

    // 起点节点
    @XStreamAlias("DQJD")
    private String cDqjd;

    // 终点节点
    @XStreamAlias("MDJD")
    private String cMdjd;

    // 传输策略，ftp、http
    @XStreamAlias("CSCL")
    private String cCscl;

    @XStreamAlias("DTCREATETIME")
    private Date dtCreateTime;

    @XStreamAlias("DTUPDATETIME")
    private Date dtUpdateTime;

    @XStreamAlias("BZ")
    private String cBz;

    /**
     * The name fields and the three fields declared further down carry no alias, so XStream writes
     * them under their Java field names.
     */
    private String CDqjdMc;

    private String CMdjdMc;
    
    
    public String getCBhFszy() {
		return CBhFszy;
	}


	public void setCBhFszy(String cBhFszy) {
		CBhFszy = cBhFszy;
	}


	public String getCBhJszy() {
		return CBhJszy;
	}


	public void setCBhJszy(String cBhJszy) {
		CBhJszy = cBhJszy;
	}


	public Integer getNYx() {
		return NYx;
	}


	public void setNYx(Integer nYx) {
		NYx = nYx;
	}


	private Integer NYx;
    
    private String CBhFszy;
    
    private String CBhJszy;



    /**
     * Omitted from the XML, so the child FTP settings do not travel with a serialized strategy.
     */
    @XStreamOmitField
    private Map<String, TXtJdcsclFtp> childFtps = new HashMap<String, TXtJdcsclFtp>();
    
    
    /**
     * A child whose CBh is already present replaces the earlier entry; a null child throws
     * NullPointerException from getCBh.
     */
    public void addChildFtps(TXtJdcsclFtp childFtp){
    	checkChildFtps();
    	childFtps.put(childFtp.getCBh(), childFtp);
    }
    
    private void checkChildFtps() {
        if (childFtps==null) {
        	childFtps = new HashMap<String, TXtJdcsclFtp>();
        }
    }


	/**
	 * Returns the map itself, not a copy, so changes made by a caller show up in this bean.
	 */
	public Map<String, TXtJdcsclFtp> getChildFtps() {
		return childFtps;
	}


	public String getCBh() {
		return cBh;
	}


	public void setCBh(String cBh) {
		this.cBh = cBh;
	}


	public String getCDqjd() {
		return cDqjd;
	}


	public void setCDqjd(String cDqjd) {
		this.cDqjd = cDqjd;
	}


	public String getCMdjd() {
		return cMdjd;
	}


	public void setCMdjd(String cMdjd) {
		this.cMdjd = cMdjd;
	}


	public String getCCscl() {
		return cCscl;
	}


	public void setCCscl(String cCscl) {
		this.cCscl = cCscl;
	}


	public String getCBz() {
		return cBz;
	}


	public void setCBz(String cBz) {
		this.cBz = cBz;
	}


	/**
	 * Assigning a database UUID replaces any number already set in cBh.
	 */
	@Override
	public void setDataBaseUUID(String uuid) {
		this.setCBh(uuid);
	}


	@Override
	public String getUniqueIdentification() {
		return this.cBh;
	}


	public Date getDtCreateTime() {
		return dtCreateTime;
	}


	public void setDtCreateTime(Date dtCreateTime) {
		this.dtCreateTime = dtCreateTime;
	}


	public Date getDtUpdateTime() {
		return dtUpdateTime;
	}


	public void setDtUpdateTime(Date dtUpdateTime) {
		this.dtUpdateTime = dtUpdateTime;
	}


	public String getCDqjdMc() {
		return CDqjdMc;
	}


	public void setCDqjdMc(String cDqjdMc) {
		CDqjdMc = cDqjdMc;
	}


	public String getCMdjdMc() {
		return CMdjdMc;
	}


	public void setCMdjdMc(String cMdjdMc) {
		CMdjdMc = cMdjdMc;
	}


	
    
}
