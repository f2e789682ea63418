package com.zennotec.ebcp.exchange.transfer.ftp.support.ftpselectstrategy.impl;

import com.zennotec.drsp.platformcommunication.bean.TXtJdcsclFtp;
import com.zennotec.ebcp.exchange.transfer.ftp.support.ftpselectstrategy.IFtpSelectStrategy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.collections.CollectionUtils;

/**
 * <p>
 * <b>AverageCountFtpSelectStrategy</b>
 * </p>
 * 每个转换流水绑定队列，队列中ftp均匀上传
 */
public class AverageCountFtpSelectStrategy implements IFtpSelectStrategy {

	/**
	 * 每个转换流水当前队列
	 */
	private static Map<String, Queue<String>> csclFtpQueue = new ConcurrentHashMap<String, Queue<String>>();
	
	@Override
	public String getSendFtpConfig(String csclbh, Collection<TXtJdcsclFtp> collection) {
		// Each entry becomes its number from getCBh; a null collection would throw here, an empty
		// one returns null below.
		List<String> ftps = parseFtps(collection);
		if (CollectionUtils.isEmpty(ftps)) {
			return null;
		}
		// With one candidate no rotation is needed, and no queue is created or touched for this
		// csclbh.
		if (ftps.size() == 1) {
			return ftps.get(0);
		}
		// The queue is kept per csclbh in a static map, so the rotation lasts across calls and
		// instances; putIfAbsent keeps the first queue when two first calls race.
		Queue<String> ftpQueue = csclFtpQueue.get(csclbh);
		if (ftpQueue == null) {
			csclFtpQueue.putIfAbsent(csclbh, new LinkedBlockingQueue<String>());
			ftpQueue = csclFtpQueue.get(csclbh);
		}
		// 将新的ftp对象添加到队列。
		for (String ftp : ftps) {
			// Only numbers not yet queued are appended, so a number occurs once in the queue and
			// keeps its place in the rotation.
			if (!ftpQueue.contains(ftp)) {
				ftpQueue.add(ftp);
			}
		}
		String currentFtp = null;
		// Entries no longer in the current list are polled and dropped for good, e.g. queue
		// [A,B,C] with ftps [B,C] drops A and returns B.
		do {
			currentFtp = ftpQueue.poll();
		} while (currentFtp != null && !ftps.contains(currentFtp)); // 循环取队列中的当前entity，若队
																													// 列中entity不在本次的配置中，则直接跳过
		if (currentFtp == null) {
			return null;
		}
		// 将获得的队列中第一个元素添加到尾部。
		ftpQueue.add(currentFtp);
		return currentFtp;
	}

	/**
	 * 转变
	 * 
	 * @param collection
	 * @return
	 */
	private List<String> parseFtps(Collection<TXtJdcsclFtp> collection) {
		List<String> array = new ArrayList<String>(collection.size());
		for (TXtJdcsclFtp ftp : collection) {
			array.add(ftp.getCBh());
		}
		return array;
	}

}
