/*
 * Deletes each path queued in FtpServiceFileContainer's pending-delete list when the delete switch
 * property is true. A path is removed from the queue only after its deletion returns without an
 * exception. Failed paths stay queued and are retried on the next run.
 */
package com.zennotec.ebcp.exchange.timertask;

import com.zennotec.artery.services.config.ArteryConfigUtil;
import com.zennotec.artery.util.file.ArteryFileUtil;
import com.zennotec.ebcp.exchange.transfer.ftp.FtpServiceFileContainer;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * @Description 删除文件服务
 */
public class DeleteFileTask {

	private Logger logger = LoggerFactory.getLogger(getClass());

		
	public void executeTask() {
		
		String isOpenStr = ArteryConfigUtil.getProperty("ebcp.exchange.taskTrigger.delete.isopen");              
		// A missing or blank switch counts as off, and parseBoolean treats anything other than
		// case-insensitive "true" as false.
		if (StringUtils.isBlank(isOpenStr)) {
			isOpenStr = "false";
		}
		boolean isOpen = Boolean.parseBoolean(isOpenStr);
		if (!isOpen) {			
			return;
		}
		
		List<String> deleteFileList = FtpServiceFileContainer.getAllDeleteFilePath();
		if (deleteFileList != null && deleteFileList.size() > 0) {
			for (String fName : deleteFileList) {
				try {
					// 删除成功后才从待删除队列中移除
					ArteryFileUtil.deleteDirFile(new File(fName));
					FtpServiceFileContainer.deleteDeleteFile(fName);
				} catch (Exception e) {
					logger.error("【DeleteFileTask】删除文件:" + fName + "出现异常",e);
				}
			}
		}
	}
}
