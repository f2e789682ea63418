/*
 * ReceiveFileTaskListener schedules receiveData only for receivers whose isOpen returns true.
 */
package com.zennotec.ebcp.exchange.transfer;

public interface IDataReceiver {

	/**
	 * 接收数据
	 */
	public void receiveData();
	
	public boolean isOpen();
}
