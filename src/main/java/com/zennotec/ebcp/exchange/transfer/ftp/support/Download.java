/*
 * Holds the settings for one FTP download: the local target folder, the remote source folder and a
 * folder list, on top of the host, port and credentials kept in the parent's FtpInfo. Equality and
 * hashing use just port, host, remote download path and password, so a set of Download objects
 * keeps one entry per server and remote folder.
 */
package com.zennotec.ebcp.exchange.transfer.ftp.support;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * FTP下载基本信息对象
 * 
 */
public class Download extends DownUpLoad {

	/** FTP下载存放本地的路径 */
	private String localPath;

	/** FTP下载远程的目录 */
	private String remoteDownloadPath;

	private List<String> ftpFolders;

	/**
	 * 取出ftp下载本地路径
	 * 
	 * @return 返回ftp下载本地路径
	 */
	public String getLocalPath() {
		return localPath;
	}

	/**
	 * 设置Ftp下载本地路径
	 * 
	 * @param localPath
	 *            ftp下载本地路径
	 */
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	/**
	 * 取出ftp下载远程路径
	 * 
	 * @return 返回ftp下载远程路径
	 */
	public String getRemoteDownloadPath() {
		return remoteDownloadPath;
	}

	/**
	 * 设置Ftp下载远程路径
	 * 
	 * @param remoteDownloadPath
	 *            ftp下载远程路径
	 */
	public void setRemoteDownloadPath(String remoteDownloadPath) {
		this.remoteDownloadPath = remoteDownloadPath;
	}

	public List<String> getFtpFolders() {
		return ftpFolders;
	}

	public void setFtpFolders(List<String> ftpFolders) {
		this.ftpFolders = ftpFolders;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// The exact class must match, so an instance of a subclass of Download is never equal to a
		// plain Download.
		if (obj.getClass() != getClass()) {
			return false;
		}
		Download download = (Download) obj;
		// User name, local path and folder list are left out, so two downloads that differ only in
		// these are equal.
		return new EqualsBuilder().append(getPort(), download.getPort())
				.append(getFtpHost(), download.getFtpHost())
				.append(getRemoteDownloadPath(), download.getRemoteDownloadPath())
				.append(getPassWord(), download.getPassWord()).isEquals();
	}

	@Override
	public int hashCode() {
		// Hashes the same four values that equals compares, so objects that are equal also get the
		// same hash code.
		return new HashCodeBuilder()
				.append(getPort())
				.append(getFtpHost())
				.append(getRemoteDownloadPath())
				.append(getPassWord())
				.toHashCode();
	}

}
