package com.zennotec.ebcp.exchange.message;

import com.zennotec.artery.util.ArteryUtil;
import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.drsp.sysconfig.ISysConfig;
import com.zennotec.ebcp.exchange.IDataExchange;
import com.zennotec.ebcp.exchange.support.ExchangeConst;
import com.zennotec.ebcp.exchange.support.exception.ExchangeException;
import com.zennotec.ebcp.exchange.support.exception.MessageException;
import com.zennotec.ebcp.exchange.support.utils.DataSetUtils;
import com.zennotec.ebcp.exchange.transfer.TransferUtils;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Hands on a data set received from the exchange platform: forwarded when its destination is
 * another node, else handled here by the message handler.
 */
public class DefaultExchangeMessage implements IExchangeMessage {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private ISysConfig sysConfig;

    @Autowired
    private IDataExchange dataExchange;

    @Override
    public void sendMessage(DataSet dataSet) throws MessageException {
        String destTpjg = DataSetUtils.popDestTpjg(dataSet);
        String currentNodeId = sysConfig.getCurrentNodeId();
        // A blank destination or this node's own id means the data is handled here and not
        // forwarded.
        if (StringUtils.isBlank(destTpjg) || destTpjg.equals(currentNodeId)) {
            TransferUtils.handleMessage(dataSet);
            return;
        }
        // The received file name is not passed in, so the forward gets a new id shaped as receivers
        // read it: <subsystem (module prefix)>_<uuid>_<node it came from>_<this node>.
        String subSystem = (String) dataSet.getSingleMemberValue(ExchangeConst.DataSetEntity.EBSM.name(),
                ExchangeConst.DataSetMember.SUBSYS.key());
        // A missing subsystem falls back to the EBSM module prefix. A null remote node appears as
        // "null" in the id.
        String dataId = StringUtils.defaultIfEmpty(subSystem, ExchangeConst.MODULE_EBSM) + "_" + ArteryUtil.getUuid()
                + "_" + dataSet.getSingleMemberValue(ExchangeConst.DataSetEntity.EBSM.name(),
                        ExchangeConst.DataSetMember.REMOTE_NODE.key()) + "_" + currentNodeId;
        logger.info("转发数据[{}]到节点[{}]", dataId, destTpjg);
        try {
            // Failures are wrapped in MessageException so callers handle one checked type, with
            // the cause kept.
            dataExchange.exchangeData(dataSet, dataId, destTpjg, null);
        } catch (ExchangeException e) {
            throw new MessageException("转发数据到节点[" + destTpjg + "]失败", e);
        }
    }
}
