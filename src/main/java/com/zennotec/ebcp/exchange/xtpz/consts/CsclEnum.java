/*
 * Enumerates six transfer strategy kinds, each tied to a fixed code string that getName returns.
 */
package com.zennotec.ebcp.exchange.xtpz.consts;

public enum CsclEnum {
	EP("ep"),LOCAL("local"),
	FTP("ftp"),FTP_GZ("ftp_gz"),LOCAL_GZ("local_GZ"),HTTP("http");
	
	String name;
	
	private CsclEnum(String name){
		this.name = name;
	}
	
	public String getName(){
		return name;
	}
}
