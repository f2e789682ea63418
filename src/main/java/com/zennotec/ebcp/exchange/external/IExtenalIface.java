package com.zennotec.ebcp.exchange.external;

import com.alibaba.fastjson.JSONObject;
import com.zennotec.drsp.resource.dataengine.data.DataSet;

import java.util.List;

/**
 * 外部操作接口
 *
 */
public interface IExtenalIface {

    /**
     * 处理接收的DataSet
     * 
     * @param dataSet
     * @return
     */
    DataSet handleDataSet(DataSet dataSet);

    /**
     * 处理存放的文件
     * @param jsons
     * @return
     */
    DataSet sendFilePath(List<JSONObject> jsons);
}
