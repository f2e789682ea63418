/*
 * Serves strategy and node configuration: reads go to the cache injected as csclCacheLocal, and
 * every write or delete changes the database through the "drsp.common" accessor and then reloads
 * the whole cache. Reads therefore reflect a change only after that reload. Write methods catch
 * every exception, log it and return false, so callers learn of a failure only through the boolean
 * result.
 */
package com.zennotec.drsp.platformcommunication.service;

import com.zennotec.artery.parse.dataset.domain.IPagableData;
import com.zennotec.artery.parse.dataset.domain.IQueryInfo;
import com.zennotec.drsp.platformcommunication.bean.TXtJdcscl;
import com.zennotec.drsp.platformcommunication.bean.TXtJdcsclFtp;
import com.zennotec.drsp.sysconfig.ISysConfig;
import com.zennotec.drsp.sysconfig.bean.TXtTpjg;
import com.zennotec.drsp.sysconfig.persistent.DataPersistenceAccessor;
import com.zennotec.drsp.sysconfig.persistent.IDataPersistence;
import com.zennotec.drsp.sysconfig.persistent.util.DataUtil;

import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 传输策略配置的manager
 *
 */
@Service
public class CsclService
{
    /**
     * Logger
     */
    private Logger logger = LoggerFactory.getLogger(CsclService.class);

    private IDataPersistence dataPersistence;

    @Autowired
    private DataPersistenceAccessor dataPersistenceAccessor;

    @Autowired
    private ISysConfig sysConfig;

    /**
     * Spring names the CsclCacheLocal component csclCacheLocal by default, so this qualifier binds
     * the in-memory cache, not the Redis one.
     */
    @Autowired
    @Qualifier("csclCacheLocal")
    private ICsclCache cache;

    public IDataPersistence getDataPersistence()
    {
        if (dataPersistence == null)
        {
            dataPersistence = dataPersistenceAccessor.getAccessor("drsp.common");
        }
        return dataPersistence;
    }

    private ICsclCache getCache()
    {
        return cache;
    }

    // --------------------------------------------------------------------------------

    public void reloadJdcscl()
    {
        getCache().reloadJdcscl();
    }

    public TXtJdcscl getCscl(String dqjd, String mdjd)
    {
        return cache.getCscl(dqjd, mdjd);
    }

    public Collection<TXtJdcscl> getJdcscl()
    {
        return cache.getJdcscl();
    }

    public IPagableData getPageJdcscls(IQueryInfo qp)
    {
        Collection<TXtJdcscl> jdcscls = getJdcscl();

        // The display names are set on the objects the cache returns; with the local cache the
        // list is a copy but its elements are the cached strategies, so the names stay on them
        // until the next reload.
        for (TXtJdcscl cl : jdcscls)
        {
            cl.setCDqjdMc(getTpjgNodeName(cl.getCDqjd()));
            cl.setCMdjdMc(getTpjgNodeName(cl.getCMdjd()));
        }

        return DataUtil.buildQueryPageData(jdcscls, qp);
    }

    private String getTpjgNodeName(String nodeId)
    {
        TXtTpjg tpjg = sysConfig.getTpjgOf(nodeId);
        // A node unknown to sysConfig gets an empty name rather than null.
        return tpjg == null ? "" : tpjg.getCJdmc();
    }

    /**
     * 获取传输策略对应的传输节点
     * 
     * @param csclbh
     *            传输策略编号
     * @return
     */
    public Collection<TXtJdcsclFtp> getCsclFtps(String csclbh)
    {
        return cache.getCsclFtps(csclbh);
    }

    public TXtJdcsclFtp getCsclFtpByBh(String bh)
    {
        return cache.getCsclFtpByBh(bh);
    }

    /**
     * 保存或更新传输策略
     * 
     * @param jdcscl
     * @return
     */
    public boolean saveOrUpdateJdcscl(TXtJdcscl jdcscl)
    {
        boolean flag = false;
        try
        {
            // Only a new strategy with a blank bh gets a generated id and a creation time; the
            // update time is set on every save.
            if (StringUtils.isBlank(jdcscl.getCBh()))
            {
                jdcscl.setCBh(DataUtil.getUUID());
                jdcscl.setDtCreateTime(new Date());
            }
            jdcscl.setDtUpdateTime(new Date());
            getDataPersistence().saveOrUpdate(jdcscl);
            // If this reload throws after the save went through, the method still returns false,
            // so false does not prove the row was not stored.
            getCache().reloadJdcscl();
            flag = true;
        }
        catch (Exception e)
        {
            logger.error("保存或更新节点信息失败!", e);
        }
        return flag;
    }

    /**
     * 删除传输策略及其传输节点
     * 
     * @param csclbh
     *            传输策略编号
     * @return
     */
    public boolean deleteJdcscl(String csclbh)
    {
        boolean flag = false;
        try
        {
            // The strategy row is deleted first, but its nodes are listed from the cache, which
            // still holds them because no reload has run yet.
            getDataPersistence().delete(TXtJdcscl.class, csclbh);
            boolean ftpsDeleted = true;
            // The delete call stands before && so that each remaining node is still deleted after
            // an earlier one has failed.
            for (TXtJdcsclFtp ftp : getCsclFtps(csclbh))
            {
                // Each node delete reloads the whole cache, so one strategy delete reloads once
                // per node and once more after the loop; a node that fails to delete makes the
                // whole delete report failure.
                ftpsDeleted = deleteCsclFtp(ftp.getCBh()) && ftpsDeleted;
            }
            // This last reload also covers a strategy with no nodes, where no node delete has
            // reloaded the cache.
            getCache().reloadJdcscl();
            flag = ftpsDeleted;
        }
        catch (Exception e)
        {
            logger.error("删除拓扑结构失败!", e);
        }
        return flag;
    }

    public boolean deleteCsclFtp(String id)
    {
        boolean flag = false;
        try
        {
            getDataPersistence().delete(TXtJdcsclFtp.class, id);
            // 调用业务缓存重新加载的类
            getCache().reloadJdcscl();
            flag = true;
        }
        catch (Exception e)
        {
            logger.error("删除节点信息失败!", e);
        }
        return flag;
    }

    public boolean saveOrUpdateCsclFtp(TXtJdcsclFtp jdcsclFtp)
    {
        boolean flag = false;
        try
        {
            if (StringUtils.isBlank(jdcsclFtp.getCBh()))
            {
                // Nodes get a generated id when blank but, unlike strategies, no timestamps are
                // set here.
                jdcsclFtp.setCBh(DataUtil.getUUID());
            }
            getDataPersistence().saveOrUpdate(jdcsclFtp);
            getCache().reloadJdcscl();
            flag = true;
        }
        catch (Exception e)
        {
            logger.error("保存或更新节点信息失败!", e);
        }
        return flag;
    }

}
