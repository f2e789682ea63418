/*
 * Writes transfer and tracking records with plain JDBC statements and moves tracking records
 * between nodes. addPtcsLog and updatePtcsLog each write the t_log_ptcs row and then one
 * t_log_gzxx row for that step. sendGzxxList turns records into a LOG data set and hands it to the
 * data exchange. saveGzxx on the receiving side reads the same members back and inserts them.
 * GZXX_COLUMNS, row and INSERT_GZXX share one column order, so all three must change together.
 */
package com.zennotec.ebcp.sjcxjk.service;

import com.zennotec.artery.parse.support.ArteryJdbcDao;
import com.zennotec.artery.util.ArteryUtil;
import com.zennotec.drsp.resource.dataengine.data.DataMember;
import com.zennotec.drsp.resource.dataengine.data.DataObject;
import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.drsp.resource.dataengine.data.DataSource;
import com.zennotec.drsp.sysconfig.ISysConfig;
import com.zennotec.ebcp.exchange.IDataExchange;
import com.zennotec.ebcp.exchange.support.ExchangeConst;
import com.zennotec.ebcp.exchange.support.exception.ExchangeException;
import com.zennotec.ebcp.exchange.xtpz.consts.JdcsclConsts;
import com.zennotec.ebcp.sjcxjk.bean.TLogGzxx;
import com.zennotec.ebcp.sjcxjk.bean.TLogPtcs;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Keeps transfer records (t_log_ptcs) and tracking records (t_log_gzxx), and sends tracking
 * records to another node as a LOG data set: entity LOG, one object per record, the members named
 * as the t_log_gzxx columns, the time as milliseconds.
 */
public class XtsjjkServiceImpl implements IXtsjjkService {

    private static final String LOG = ExchangeConst.DataSetEntity.LOG.name();

    /**
     * This order fixes the placeholders of INSERT_GZXX, the values from row() and the member ids
     * of sent data. saveGzxx also relies on the dt_ prefix to find time values.
     */
    private static final String[] GZXX_COLUMNS = {"c_bh", "c_sjbs", "c_ptcsbh", "c_jd", "n_zt", "dt_sj", "c_bz"};

    /**
     * There are seven placeholders, one per GZXX_COLUMNS entry, so a new column needs a matching
     * "?".
     */
    private static final String INSERT_GZXX = "insert into " + JdcsclConsts.XTYPT_SCHEMA + ".t_log_gzxx ("
            + StringUtils.join(GZXX_COLUMNS, ",") + ") values (?,?,?,?,?,?,?)";

    private static final String INSERT_PTCS = "insert into " + JdcsclConsts.XTYPT_SCHEMA + ".t_log_ptcs (c_bh, n_csfx,"
            + " n_cszt, c_fsjd, c_jsjd, n_wjdx, dt_kssj, dt_jssj, c_jljd, c_sjbs, c_ysjd) values (?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * If no row has the bh, the update changes zero rows, but updatePtcsLog still writes its
     * tracking record.
     */
    private static final String UPDATE_PTCS = "update " + JdcsclConsts.XTYPT_SCHEMA
            + ".t_log_ptcs set dt_jssj=?, n_cszt=? where c_bh=?";

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private ArteryJdbcDao arteryJdbcDao;

    @Autowired
    private ISysConfig sysConfig;

    @Autowired
    private IDataExchange dataExchange;

    @Override
    public TLogGzxx addGzxxLog(DataSet dataSet, int zt, String bz) {
        // The record gets no data identification or transfer number: only this node's id, the
        // state, the current time and the remark.
        return addGzxx(null, null, sysConfig.getCurrentNodeId(), zt, new Date(), bz);
    }

    @Override
    public TLogGzxx addPtcsLog(TLogPtcs ptcs, DataSet dataSet) {
        // All eleven fields go in the INSERT_PTCS column order. The tracking record that follows
        // uses the start time.
        arteryJdbcDao.getJdbcTemplate().update(INSERT_PTCS, ptcs.getCBh(), ptcs.getNCsfx(), ptcs.getNCszt(),
                ptcs.getCFsjd(), ptcs.getCJsjd(), ptcs.getNWjdx(), ptcs.getDtKssj(), ptcs.getDtJssj(), ptcs.getCJljd(),
                ptcs.getCSjbs(), ptcs.getCYsjd());
        return addPtcsGzxx(ptcs, ptcs.getDtKssj());
    }

    @Override
    public TLogGzxx updatePtcsLog(TLogPtcs ptcs) {
        arteryJdbcDao.getJdbcTemplate().update(UPDATE_PTCS, ptcs.getDtJssj(), ptcs.getNCszt(), ptcs.getCBh());
        return addPtcsGzxx(ptcs, ptcs.getDtJssj());
    }

    @Override
    public void sendGzxxList(List<TLogGzxx> gzxxList, String destTpjg) {
        // Nothing is sent to a blank destination or to this node itself. An empty list still sends
        // a LOG data set with no objects.
        if (StringUtils.isBlank(destTpjg) || destTpjg.equals(sysConfig.getCurrentNodeId())) {
            return;
        }
        DataSource source = new DataSource();
        source.setEntityId(LOG);
        for (TLogGzxx gzxx : gzxxList) {
            Object[] row = row(gzxx);
            DataObject object = new DataObject();
            for (int i = 0; i < GZXX_COLUMNS.length; i++) {
                DataMember member = new DataMember();
                member.setMemberId(GZXX_COLUMNS[i]);
                member.setFieldName(GZXX_COLUMNS[i]);
                // Dates go out as epoch milliseconds. For example, a DtSj one second past the
                // epoch is sent as 1000, and saveGzxx turns it back into a Timestamp.
                member.setFieldValue(row[i] instanceof Date ? ((Date) row[i]).getTime() : row[i]);
                object.addDataMember(member);
            }
            source.addDataObject(object);
        }
        DataSet dataSet = new DataSet();
        dataSet.addDataSource(source);
        try {
            // The data id is the LOG entity name, an underscore and a new uuid. A failed exchange
            // is only logged, so the caller is not told.
            dataExchange.exchangeData(dataSet, LOG + "_" + ArteryUtil.getUuid(), destTpjg, null);
        } catch (ExchangeException e) {
            logger.error("发送跟踪信息到节点[{}]失败", destTpjg, e);
        }
    }

    @Override
    public void sendGzxx(TLogGzxx gzxx, String destTpjg) {
        sendGzxxList(Collections.singletonList(gzxx), destTpjg);
    }

    @Override
    public void saveGzxx(DataSet dataSet) {
        // Only sources whose entity id is LOG are stored; other sources in the same data set are
        // skipped.
        for (DataSource source : dataSet.getDataSoures()) {
            if (!LOG.equals(source.getEntityId())) {
                continue;
            }
            for (DataObject object : source.getObjects()) {
                Object[] args = new Object[GZXX_COLUMNS.length];
                for (int i = 0; i < GZXX_COLUMNS.length; i++) {
                    // A missing member becomes null, so the row is still inserted with that column
                    // null.
                    DataMember member = object.getMemberIdKeyDataMemberValueMap().get(GZXX_COLUMNS[i]);
                    Object value = member == null ? null : member.getFieldValue();
                    // A number in a dt_ column becomes a Timestamp, for example 1000 becomes one
                    // second past the epoch. Any other value passes through unchanged.
                    args[i] = value instanceof Number && GZXX_COLUMNS[i].startsWith("dt_")
                            ? new Timestamp(((Number) value).longValue()) : value;
                }
                // Each object is one insert that keeps the sender's c_bh rather than generating a
                // new key.
                arteryJdbcDao.getJdbcTemplate().update(INSERT_GZXX, args);
            }
        }
    }

    /** The tracking record of a transfer step: its state, by the node that writes the transfer record. */
    private TLogGzxx addPtcsGzxx(TLogPtcs ptcs, Date sj) {
        // The state is the transfer state, and the remark names the direction and the nodes. For
        // example, direction 1 from A to B gives the send label followed by "A->B".
        return addGzxx(ptcs.getCSjbs(), ptcs.getCBh(), ptcs.getCJljd(), ptcs.getNCszt(), sj,
                (ptcs.getNCsfx() == 1 ? "发送 " : "接收 ") + ptcs.getCFsjd() + "->" + ptcs.getCJsjd());
    }

    private TLogGzxx addGzxx(String sjbs, String ptcsbh, String jd, Integer zt, Date sj, String bz) {
        TLogGzxx gzxx = new TLogGzxx();
        // Every call makes a new uuid key, so each call inserts a new row.
        gzxx.setCBh(ArteryUtil.getUuid());
        gzxx.setCSjbs(sjbs);
        gzxx.setCPtcsbh(ptcsbh);
        gzxx.setCJd(jd);
        gzxx.setNZt(zt);
        gzxx.setDtSj(sj);
        gzxx.setCBz(bz);
        arteryJdbcDao.getJdbcTemplate().update(INSERT_GZXX, row(gzxx));
        return gzxx;
    }

    /** The record's values in the order of GZXX_COLUMNS. */
    private static Object[] row(TLogGzxx gzxx) {
        return new Object[] {gzxx.getCBh(), gzxx.getCSjbs(), gzxx.getCPtcsbh(), gzxx.getCJd(), gzxx.getNZt(),
            gzxx.getDtSj(), gzxx.getCBz()};
    }
}
