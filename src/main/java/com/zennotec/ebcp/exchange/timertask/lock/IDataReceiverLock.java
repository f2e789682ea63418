/*
 * Declares the three-method lock contract for custom receiver-lock implementations.
 */
package com.zennotec.ebcp.exchange.timertask.lock;

/**
 * 接收服务锁，用于自定义封锁实现
 * 
 */
public interface IDataReceiverLock {
	
	public void addLock();
	
	public void releaseLock();
	
	public boolean isLock();

}
