/*
 * Replaces a DataSet member whose first value holds JSON text with the map parsed from that text.
 * A null or empty member leaves the DataSet unchanged, and unparsable text becomes an empty map.
 */
package com.zennotec.ebcp.exchange.transfer.http.support;

import com.zennotec.drsp.resource.dataengine.data.DataSet;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class HttpExchangeUtils {

	public static void restoreDatasetMapElement(DataSet dataSet, String entityId, String memberId) {
		List<Object> memberList = dataSet.getMemberValue(entityId, memberId);
		if (CollectionUtils.isNotEmpty(memberList)) {
			dataSet.addDataSetValue(entityId, memberId, 
					JSONUtils.translateJSONStringToMap(memberList.get(0).toString()));
		}
	}
	
}
