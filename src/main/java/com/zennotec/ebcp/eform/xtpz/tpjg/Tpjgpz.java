/*
 * Server logic for the topology-node tree. It loads tree nodes for the nodeId parameter, deletes a
 * node with the same checks and result keys as the list page, and triggers a service reload.
 */
package com.zennotec.ebcp.eform.xtpz.tpjg;

import com.zennotec.artery.parse.support.LogicClass;
import com.zennotec.artery.plugin.base.Item;
import com.zennotec.artery.plugin.jquery.form.data.JqSTNode;
import com.zennotec.artery.util.ArteryParamUtil;
import com.zennotec.drsp.sysconfig.service.ISysConfigService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class Tpjgpz extends LogicClass {

	@Autowired
	@Qualifier("sysConfigServiceImpl")
	private ISysConfigService sysConfigService;

	public List<JqSTNode> jqTreeDynamicTpjgConfig_onLoad(Item item, String pid) {
		// Children are built from the nodeId request parameter, not from the pid argument.
		String nodeId = ArteryParamUtil.getString("nodeId");
		return sysConfigService.buildJqTreeDynamicTpjg(nodeId);
	}


	public Object jqImageDelete_onClickServer(Item item) {
		String nodeId = ArteryParamUtil.getString("nodeId");
		String pNodeId = sysConfigService.getParentId(nodeId);
		Map<String, Object> result = new HashMap<>();
		result.put("pNodeId", pNodeId);
		// A node is deleted only when it has no jdxx data and is a leaf; pNodeId is returned in
		// every case.
		if (!sysConfigService.isBlankJdxx(nodeId)) {
			result.put("hasjdxx", "OK");
		} else if (!sysConfigService.isLeafNode(nodeId)) {
			result.put("notleaf", "OK");
		} else if (sysConfigService.deleteTpjg(nodeId)) {
			result.put("rs", "OK");
		}
		return result;
	}


	public void jqImageReload_onClickServer(Item item) {
		sysConfigService.reloadTpjg();
	}
}
