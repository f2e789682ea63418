/*
 * Names the two sources of FTP connection settings, each with a lookup key and a description.
 */
package com.zennotec.ebcp.exchange.transfer.ftp.support.type;

/**
 * <p>
 * <b>FtpConfigType</b>
 * </p>
 * 本类描述：ftp连接配置信息来源
 */
public enum FtpConfigType {

	PROP("prop", "通过配置文件"), DATABASE("database", "通过数据库");

	private String type;
	private String desc;

	private FtpConfigType(String type, String desc) {
		this.type = type;
		this.desc = desc;
	}

	public String getType() {
		return type;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * 转变
	 * 
	 * @param type
	 * @return
	 */
	public static FtpConfigType parseConfigType(String type) {
		for (FtpConfigType config : values()) {
			// Matches the key ignoring case, so "PROP" finds PROP; a null or unknown key returns
			// null.
			if (config.getType().equalsIgnoreCase(type)) {
				return config;
			}
		}
		return null;
	}
}
