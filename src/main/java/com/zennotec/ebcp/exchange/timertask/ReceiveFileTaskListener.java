/*
 * On a Spring context refresh, looks up three receiver beans by name and gives each enabled one
 * its own named Timer that calls receiveData repeatedly. The first call comes after one second.
 * The EP receiver is scheduled whenever its isOpen returns true. The FTP and local receivers are
 * scheduled only when deployment.distributed is also true. All the timers share one period.
 */
package com.zennotec.ebcp.exchange.timertask;

import com.zennotec.artery.services.config.ArteryConfigUtil;
import com.zennotec.artery.util.ArterySpringUtil;
import com.zennotec.ebcp.exchange.transfer.exchangeplatform.EPDataReceiver;
import com.zennotec.ebcp.exchange.transfer.ftp.FtpDataReceiver;
import com.zennotec.ebcp.exchange.transfer.local.LocalDataReceiver;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * 文件接交换 - 接收任务触发点监听
 * 
 */
public class ReceiveFileTaskListener implements ApplicationListener {
	private static final String FTP_RECEIVER_PERIOD = "exchange.ftp.receiver.period";
	/**
	 * Fallback period in milliseconds, used when exchange.ftp.receiver.period is unset or not an
	 * integer.
	 */
	private static final int TIMER_PERIOD = 50;
	private static final int TIMER_DELAY = 1000;
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	private FtpDataReceiver ftpDataReceiver;
	private LocalDataReceiver localDataReceiver;
	private EPDataReceiver epDataReceiver;

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (event instanceof ContextRefreshedEvent) {
			// The beans are fetched at refresh time, so beans with these three names must already
			// exist in the context.
			this.ftpDataReceiver = (FtpDataReceiver) ArterySpringUtil.getBean("ftpDataReceiver");
			this.localDataReceiver = (LocalDataReceiver) ArterySpringUtil.getBean("localFileReceiver");
			this.epDataReceiver = (EPDataReceiver) ArterySpringUtil.getBean("epDataReceiver");
			// For example, "200" gives 200 ms, while an unset value or "abc" gives 50 ms.
			int timePeriod = NumberUtils.toInt(ArteryConfigUtil.getProperty(FTP_RECEIVER_PERIOD), TIMER_PERIOD);
			// 是否打开传输交换平台接收(ebcp.exchange.taskTrigger.ep.isopen); receiveData logs its own errors
			if (this.epDataReceiver.isOpen()) {
				logger.info("ep receiver start, timePeriod:{}ms", timePeriod);
				// A periodic schedule runs each call timePeriod ms after the previous one ends, so
				// calls never overlap. This task has no catch, so an unchecked exception from
				// receiveData would end this Timer's thread.
				new Timer("exchange-epreceiver-taskTimer").schedule(new TimerTask() {
					@Override
					public void run() {
						ReceiveFileTaskListener.this.epDataReceiver.receiveData();
					}
				}, TIMER_DELAY, timePeriod);
			}
			// The FTP and local receivers start only in distributed deployment; otherwise they are not scheduled.
			if (ArteryConfigUtil.getBoolProperty("deployment.distributed")) {
				// 是否打开ftp接收
				if (this.ftpDataReceiver.isOpen()) {
					logger.info("ftp receiver start, timePeriod:{}ms", timePeriod);
					Timer ftpTimer = new Timer("exchange-ftpreceiver-taskTimer");
					ftpTimer.schedule(new ExchangeFtpTimerTask(), TIMER_DELAY, timePeriod);
				}
				if (this.localDataReceiver.isOpen()) {
					logger.info("local receiver start, timePeriod:{}ms", timePeriod);
					Timer localTimer = new Timer("exchange-localreceiver-taskTimer");
					localTimer.schedule(new ExchangeLocalTimerTask(), TIMER_DELAY, timePeriod);
				}
			}
			else {
				logger.info("[ftp-Recevier]当前平台是非集群部署，不执行接收服务");
			}
		}
	}

	/**
	 * Logs any Exception at warn level so a failed FTP receive does not end the Timer, and polling
	 * continues.
	 */
	class ExchangeFtpTimerTask extends TimerTask {
		@Override
		public void run() {
			try {
				ReceiveFileTaskListener.this.logger.debug("ExchangeFtpTimerTask.run()");
				ReceiveFileTaskListener.this.ftpDataReceiver.receiveData();
			}
			catch (Exception e) {
				ReceiveFileTaskListener.this.logger.warn("exchange ftp, 接收数据失败", e);
			}
		}
	}

	/**
	 * The same guard for the local receiver keeps its Timer alive after a failure.
	 */
	class ExchangeLocalTimerTask extends TimerTask {
		@Override
		public void run() {
			try {
				ReceiveFileTaskListener.this.logger.debug("ExchangeLocalTimerTask.run()");
				ReceiveFileTaskListener.this.localDataReceiver.receiveData();
			}
			catch (Exception e) {
				ReceiveFileTaskListener.this.logger.warn("exchange local, 接收数据失败", e);
			}
		}
	}

}
