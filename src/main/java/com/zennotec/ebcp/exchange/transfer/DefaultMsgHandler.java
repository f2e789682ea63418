/*
 * Keeps a bounded history of transfer outcomes shared across threads. execute builds an Outcome,
 * logs it at info or error level, then appends it under a lock on the list, dropping the oldest
 * entry past the cap. getOutcomes copies the list under the same lock, so readers never see it
 * mid-change.
 */
package com.zennotec.ebcp.exchange.transfer;

import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.support.utils.DataSetUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records the transfer outcomes the senders and receivers report: logs each one and keeps the
 * latest in memory. Callers pass type "成功"/"失败", direction 1 (sent) or 2 (received), a detail
 * text and whether the package is an EBSM (business) file.
 */
public class DefaultMsgHandler implements IMsgHandler {

    /**
     * When the 101st outcome is appended, the first is removed, so the list holds at most 100.
     */
    private static final int MAX_OUTCOMES = 100;

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private final LinkedList<Outcome> outcomes = new LinkedList<Outcome>();

    @Override
    public void execute(DataSet dataSet, String type, int direction, String msg, boolean ebsmFile) {
        // A null data set gives a null destTpjg instead of a DataSetUtils call.
        Outcome outcome = new Outcome(type, direction, msg, ebsmFile,
                dataSet == null ? null : DataSetUtils.popDestTpjg(dataSet));
        // Success needs the type to equal "成功" exactly. Any other value, including null, is logged
        // as an error.
        if (outcome.success) {
            logger.info("{}", outcome);
        } else {
            logger.error("{}", outcome);
        }
        synchronized (outcomes) {
            outcomes.addLast(outcome);
            if (outcomes.size() > MAX_OUTCOMES) {
                outcomes.removeFirst();
            }
        }
    }

    /** The latest outcomes, oldest first. */
    public List<Outcome> getOutcomes() {
        synchronized (outcomes) {
            // The copy lets callers iterate without holding the lock while execute keeps
            // appending.
            return new ArrayList<Outcome>(outcomes);
        }
    }

    public static class Outcome {
        public final Date time = new Date();
        public final boolean success;
        public final String type;
        /** 1 sent, 2 received */
        public final int direction;
        public final String msg;
        public final boolean ebsmFile;
        public final String destTpjg;

        Outcome(String type, int direction, String msg, boolean ebsmFile, String destTpjg) {
            // The literal comes first, so a null type is safe here and counts as a failure.
            this.success = "成功".equals(type);
            this.type = type;
            this.direction = direction;
            this.msg = msg;
            this.ebsmFile = ebsmFile;
            this.destTpjg = destTpjg;
        }

        @Override
        public String toString() {
            // Any direction other than 1 is printed as a receive.
            return (direction == 1 ? "发送" : "接收") + type + ": " + msg + " (destTpjg=" + destTpjg
                    + ", ebsmFile=" + ebsmFile + ")";
        }
    }
}
