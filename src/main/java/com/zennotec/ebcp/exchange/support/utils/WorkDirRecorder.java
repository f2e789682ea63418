/*
 * Captures an FTP client's working directory and later changes back to it. Callers use hold, then
 * recordOldWorkDir before changing directory, and call changeWorkDir2Old in a finally block. Both
 * methods return the same instance for chaining.
 */
package com.zennotec.ebcp.exchange.support.utils;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 记录当前工作路径, 完成操作后,切换到之前的工作路径
 */
public final class WorkDirRecorder {
    private static final Logger LOG = LoggerFactory.getLogger(WorkDirRecorder.class);

    private FTPClient client;
    private String oldWorkDir;
    /**
     * Guards the restore so that a failed recording never sends the client to a null directory.
     */
    private boolean hasRecordOldWorkDir = false;

    private WorkDirRecorder() {}

    private WorkDirRecorder(FTPClient client) {
        this.client = client;

    }

    public static WorkDirRecorder hold(FTPClient client) {
        return new WorkDirRecorder(client);
    }

    public WorkDirRecorder recordOldWorkDir() {
        try {
            oldWorkDir = client.printWorkingDirectory();
            hasRecordOldWorkDir = true;
        } catch (IOException e) {
            // If the directory cannot be read, restoring later does nothing.
            hasRecordOldWorkDir = false;
            LOG.debug("ftp printWorkingDirectory fail, msg: {}", e.getMessage());
        }
        return this;
    }

    public WorkDirRecorder changeWorkDir2Old() {
        if (hasRecordOldWorkDir) {
            try {
                // The result of the change is ignored, and an IOException is only logged at debug.
                client.changeWorkingDirectory(oldWorkDir);
            } catch (IOException e) {
                LOG.debug("ftp changeWorkingDirectory fail, msg: {}", e.getMessage());
            }
        }
        return this;
    }

}
