/*
 * Answers a received data set with a new one that holds a result map under the EBSM entity and the
 * RESULT member key. The map holds status 200, the node number from the exchange.current.node
 * property, the received data set's text, and the UTF-8 text of each member whose value is an
 * InputStream, keyed by member id. The file-path entry point answers null.
 */
package com.zennotec.ebcp.exchange.example;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.alibaba.fastjson.JSONObject;
import com.zennotec.drsp.resource.dataengine.data.DataMember;
import com.zennotec.drsp.resource.dataengine.data.DataObject;
import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.drsp.resource.dataengine.data.DataSource;
import com.zennotec.ebcp.exchange.external.IExtenalIface;
import com.zennotec.ebcp.exchange.support.ExchangeConst;

/**
 * The business interface of the example's calling module on the receiving node: logs what arrived and answers
 * with a result map that names the node, echoes the data set and gives the text of each stream member.
 */
public class ResultExternalImpl implements IExtenalIface {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public DataSet handleDataSet(DataSet dataSet) {
        logger.info("example module handles {}", dataSet);
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", 200);
        result.put("node", System.getProperty("exchange.current.node"));
        result.put("received", dataSet.toString());
        Map<String, Object> streams = new HashMap<String, Object>();
        for (DataSource source : dataSet.getDataSoures()) {
            for (DataObject object : source.getObjects()) {
                for (DataMember member : object.getDataMemberList()) {
                    // Only stream values are read; every other member shows up only in the
                    // received text.
                    if (member.getFieldValue() instanceof InputStream) {
                        // A member id seen in several objects keeps the last one read; each stream
                        // is read to its end but not closed here.
                        streams.put(member.getMemberId(), read((InputStream) member.getFieldValue()));
                    }
                }
            }
        }
        result.put("streams", streams);
        // The answer carries only the result; the received data set is not passed back.
        DataSet answer = new DataSet();
        answer.addDataSetValue(ExchangeConst.DataSetEntity.EBSM.name(), ExchangeConst.DataSetMember.RESULT.key(), result);
        return answer;
    }

    private static String read(InputStream in) {
        try {
            // IOException is wrapped unchecked because handleDataSet declares no checked
            // exception.
            return IOUtils.toString(in, "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public DataSet sendFilePath(List<JSONObject> jsons) {
        return null;
    }
}
