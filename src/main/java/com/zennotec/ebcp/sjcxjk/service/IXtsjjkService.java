package com.zennotec.ebcp.sjcxjk.service;

import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.sjcxjk.bean.TLogGzxx;
import com.zennotec.ebcp.sjcxjk.bean.TLogPtcs;

import java.util.List;

/**
 * Transfer monitoring (系统数据监控, bean "xtsjjkService"): records what happens to exchanged data and
 * passes the tracking records on.
 */
public interface IXtsjjkService {

    /**
     * Records a step of the data set's handling with the given state and remark.
     */
    TLogGzxx addGzxxLog(DataSet dataSet, int zt, String bz);

    /**
     * Stores a new transfer record; dataSet is null when the data is not yet read.
     */
    TLogGzxx addPtcsLog(TLogPtcs ptcs, DataSet dataSet);

    /**
     * Writes the end time and state of an existing record and records that step as well.
     */
    TLogGzxx updatePtcsLog(TLogPtcs ptcs);

    /**
     * Sends the tracking records along to the destination node.
     */
    void sendGzxxList(List<TLogGzxx> gzxxList, String destTpjg);

    /**
     * The single-record form of sendGzxxList.
     */
    void sendGzxx(TLogGzxx gzxx, String destTpjg);

    /**
     * Stores the tracking records carried by a received log data set.
     */
    void saveGzxx(DataSet dataSet);
}
