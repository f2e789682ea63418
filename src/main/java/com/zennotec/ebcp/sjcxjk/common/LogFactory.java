package com.zennotec.ebcp.sjcxjk.common;

import com.zennotec.ebcp.sjcxjk.bean.TLogPtcs;

import java.util.Date;

/**
 * Builds transfer monitoring log records.
 */
public final class LogFactory {

    private LogFactory() {
    }

    /**
     * @param bh   record id
     * @param csfx direction: 1 send, 2 receive
     * @param cszt state: 0 running, 1 done, 2 failed
     * @param fsjd sending node
     * @param jsjd receiving node
     * @param wjdx file size in bytes
     * @param kssj start time
     * @param jssj end time, null while running
     * @param jljd node that writes the record
     * @param sjbs data identification
     * @param ysjd node the data came from
     */
    public static TLogPtcs createPtcsLog(String bh, Integer csfx, Integer cszt, String fsjd, String jsjd,
            Long wjdx, Date kssj, Date jssj, String jljd, String sjbs, String ysjd) {
        // A plain field copy with no defaults, so null arguments stay null. The direction must be
        // set before tracking records are built from the result.
        TLogPtcs log = new TLogPtcs();
        log.setCBh(bh);
        log.setNCsfx(csfx);
        log.setNCszt(cszt);
        log.setCFsjd(fsjd);
        log.setCJsjd(jsjd);
        log.setNWjdx(wjdx);
        log.setDtKssj(kssj);
        log.setDtJssj(jssj);
        log.setCJljd(jljd);
        log.setCSjbs(sjbs);
        log.setCYsjd(ysjd);
        return log;
    }
}
