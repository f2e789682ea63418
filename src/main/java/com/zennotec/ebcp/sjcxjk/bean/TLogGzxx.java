package com.zennotec.ebcp.sjcxjk.bean;

import java.io.Serializable;

/**
 * A tracking record (跟踪信息) of one step a data package went through; the monitoring service
 * creates it and sends it on to the monitoring side.
 */
public class TLogGzxx implements Serializable {

    private static final long serialVersionUID = 1L;
}
