/*
 * Holds FTP upload settings: the remote directory on top of the fields inherited from DownUpLoad.
 */
package com.zennotec.ebcp.exchange.transfer.ftp.support;

/**
 * FTP上传基本信息对象
 */
public class Upload extends DownUpLoad {
	/** FTP上传远程的目录 */
	private String remotePath;

	public String getRemotePath() {
		return remotePath;
	}

	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}
}
