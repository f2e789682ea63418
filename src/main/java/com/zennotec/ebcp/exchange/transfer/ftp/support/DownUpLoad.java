package com.zennotec.ebcp.exchange.transfer.ftp.support;

import com.zennotec.summer.component.pool.ftp.FtpInfo;

/**
 * FTP上传 下载公用对象
 * 
 */
public class DownUpLoad {

	/** Ftp信息对象 */
	private FtpInfo ftpInfo = new FtpInfo();

	/**
	 * 取出ftp地址
	 * 
	 * @return 返回ftp地址
	 */
	public String getFtpHost() {
		// All connection fields live in the shared FtpInfo, so these accessors read and write that
		// object rather than fields of their own.
		return ftpInfo.getHost();
	}

	/**
	 * 设置Ftp地址
	 * 
	 * @param ftpHost
	 *            ftp地址
	 */
	public void setFtpHost(String ftpHost) {
		this.ftpInfo.setHost(ftpHost);
	}

	/**
	 * 取出ftp端口
	 * 
	 * @return 返回ftp端口
	 */
	public int getPort() {
		return ftpInfo.getPort();
	}

	/**
	 * 设置Ftp端口
	 * 
	 * @param port
	 *            ftp端口
	 */
	public void setPort(int port) {
		this.ftpInfo.setPort(port);
	}

	/**
	 * 取出ftp用户标识
	 * 
	 * @return 返回ftp用户标识
	 */
	public String getUserName() {
		return ftpInfo.getUserName();
	}

	/**
	 * 设置Ftp用户标识
	 * 
	 * @param userName
	 *            ftp用户标识
	 */
	public void setUserName(String userName) {
		this.ftpInfo.setUserName(userName);
	}

	/**
	 * 取出ftp密码
	 * 
	 * @return 返回ftp密码
	 */
	public String getPassWord() {
		return ftpInfo.getPassWord();
	}

	/**
	 * 设置Ftp密码
	 * 
	 * @param passWord
	 *            ftp密码
	 */
	public void setPassWord(String passWord) {
		this.ftpInfo.setPassWord(passWord);
	}

	/**
	 * 获取ftp信息对象
	 * 
	 * @return ftp信息对象
	 */
	public FtpInfo getFtpInfo() {
		return ftpInfo;
	}

	/**
	 * 设置ftp信息 对象
	 * 
	 * @param ftpInfo
	 *            ftp信息 对象
	 */
	public void setFtpInfo(FtpInfo ftpInfo) {
		// Replacing the holder drops every host, port, user and password set before; a null here
		// makes the other accessors throw and toString fall back to the default form.
		this.ftpInfo = ftpInfo;
	}

	@Override
	public String toString() {
		// Only reachable after setFtpInfo(null), since the field starts with a fresh FtpInfo.
		if (ftpInfo == null) {
			return super.toString();
		}
		return ftpInfo.toString();
	}

}
