/*
 * Routes a received DataSet to an external handler bean. The bean name comes from the DataSet's
 * EBSM entity when one is set there; otherwise it comes from configuration. The chosen bean's
 * handleDataSet result is returned as is.
 */
package com.zennotec.ebcp.exchange.messagehandle;

import com.zennotec.artery.services.config.ArteryConfigUtil;
import com.zennotec.artery.util.ArterySpringUtil;
import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.external.IExtenalIface;
import com.zennotec.ebcp.exchange.support.ExchangeConst;

import org.apache.commons.lang.StringUtils;

/**
 * 默认实现
 *
 */
public class DefaultMessageHandleImpl implements IMessageHandle {

    @Override
    public DataSet handleMessage(DataSet dataSet) {
        // 判断Dataset是否指定外部接口
        String interfaceName = "";
        Object interfaceNameObj = dataSet.getSingleMemberValue(ExchangeConst.DataSetEntity.EBSM.name(),
                ExchangeConst.DataSetMember.EXTERNAL_INTERFACE.key());
        // Only a non-blank String counts. A null, blank or non-String value falls back to the
        // configured name, which defaults to defaultExternalImpl.
        if (interfaceNameObj != null && interfaceNameObj instanceof String
                && StringUtils.isNotBlank((String) interfaceNameObj)) {
            interfaceName = (String) interfaceNameObj;
        } else {
            interfaceName = ArteryConfigUtil.getProperty("exchange.remote.extenal.impl.name", "defaultExternalImpl");
        }
        // The cast throws ClassCastException if the bean found under that name does not implement
        // IExtenalIface.
        IExtenalIface externalIface = (IExtenalIface) ArterySpringUtil.getBean(interfaceName);
        return externalIface.handleDataSet(dataSet);
    }

}
