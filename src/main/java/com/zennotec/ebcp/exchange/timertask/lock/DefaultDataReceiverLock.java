/*
 * A no-op lock: adding and releasing do nothing, and isLock always returns false.
 */
package com.zennotec.ebcp.exchange.timertask.lock;

public class DefaultDataReceiverLock implements IDataReceiverLock {

	@Override
	public void addLock() {

	}

	@Override
	public void releaseLock() {

	}

	@Override
	public boolean isLock() {
		return false;
	}

}
