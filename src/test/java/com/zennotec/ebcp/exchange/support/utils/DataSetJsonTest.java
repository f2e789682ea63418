/*
 * Round-trips a data set through its toString JSON and getDataSetFromJsonOld, checking the corp
 * id, the proxy router chain, a null member and a map member.
 */
package com.zennotec.ebcp.exchange.support.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.transfer.http.support.HttpExchangeUtils;

public class DataSetJsonTest {

    @Test
    public void dataSetSurvivesTheJsonRoundTrip() {
        DataSet dataSet = new DataSet();
        DataSetUtils.addDataSetValue(dataSet, "COMMONVARIABLE", DataSetUtils.CORP_ID, "corp-1");
        DataSetUtils.pushProxyRouter(dataSet, "A");
        // Each push adds ###node, so pushing A then B gives ###A###B.
        DataSetUtils.pushProxyRouter(dataSet, "B");
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", 200);
        result.put("msg", "成功");
        dataSet.addDataSetValue("EBSM", "result", result);
        // A null member reads back as null both before and after the round trip.
        dataSet.addDataSetValue("EBSM", "empty", null);
        assertEquals("corp-1", DataSetUtils.getDataValue(dataSet, DataSetUtils.CORP_ID));
        assertNull(DataSetUtils.getDataValue(dataSet, "empty"));

        DataSet back = DataSetUtils.getDataSetFromJsonOld(JSONObject.parseObject(dataSet.toString()));

        // popCorpId finds the corp id that was stored under COMMONVARIABLE.
        assertEquals("corp-1", DataSetUtils.popCorpId(back));
        assertEquals("###A###B", DataSetUtils.getSingleValue(back, "EBSM", "_ebcp_exchange_proxy_router_"));
        assertNull(back.getSingleMemberValue("EBSM", "empty"));
        // a map comes back as its JSON text, which the HTTP side turns into a map again
        assertEquals(String.class, back.getSingleMemberValue("EBSM", "result").getClass());
        HttpExchangeUtils.restoreDatasetMapElement(back, "EBSM", "result");
        // After the restore the map equals the original, status 200 and msg included.
        assertEquals(result, back.getSingleMemberValue("EBSM", "result"));
    }
}
