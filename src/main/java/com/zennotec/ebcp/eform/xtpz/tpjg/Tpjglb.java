/*
 * Server logic for a paged list of topology nodes under the node given by the nodeId parameter. It
 * feeds the list data set, deletes a node after checks, builds column filters through
 * JqFilterBuilder and asks the service to reload its node data.
 */
package com.zennotec.ebcp.eform.xtpz.tpjg;

import com.zennotec.artery.parse.dataset.domain.IFilterInfo;
import com.zennotec.artery.parse.dataset.domain.IQueryInfo;
import com.zennotec.artery.parse.support.LogicClass;
import com.zennotec.artery.plugin.base.Item;
import com.zennotec.artery.util.ArteryParamUtil;
import com.zennotec.drsp.sjgxpt.jqFilter.JqFilterBuilder;
import com.zennotec.drsp.sysconfig.service.ISysConfigService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class Tpjglb extends LogicClass {
	@Autowired
	@Qualifier("sysConfigServiceImpl")
	private ISysConfigService sysConfigService;

	public Object ds_rs_getTpjgLists(IQueryInfo qp) {
		String nodeId = ArteryParamUtil.getString("nodeId");
		return sysConfigService.getPageTpjgs(qp, nodeId);
	}


	public Object jqLinkDelete_onClickServer(Item item) {
		String nodeId = ArteryParamUtil.getString("nodeId");
		// The parent id is read before any delete and returned in every outcome, so the client can
		// move to the parent.
		String pNodeId = sysConfigService.getParentId(nodeId);
		Map<String, Object> result = new HashMap<>();
		result.put("pNodeId", pNodeId);
		// Checks run in order and stop at the first hit: a node with jdxx data gives hasjdxx, one
		// that is not a leaf gives notleaf, and only a leaf without jdxx data is deleted; a failed
		// delete leaves just pNodeId in the map.
		if (!sysConfigService.isBlankJdxx(nodeId)) {
			result.put("hasjdxx", "OK");
		} else if (!sysConfigService.isLeafNode(nodeId)) {
			result.put("notleaf", "OK");
		} else if (sysConfigService.deleteTpjg(nodeId)) {
			result.put("rs", "OK");
		}
		return result;
	}


	public IFilterInfo jqCustomFilterSsdw_customFilter(Item item, String filterValue, String column) {
		return JqFilterBuilder.buildJqFilterCorpNameList(column, filterValue);
	}


	public IFilterInfo jqColumnCodeFilterNZt_customFilter(Item item, String filterValue, String column) {
		return JqFilterBuilder.buildEqualJqFilterNumber(column, filterValue);
	}


	/**
	 * Both time columns use a between filter built from the entered date value.
	 */
	public IFilterInfo jqCustomFilterDXgsj_customFilter(Item item, String filterValue, String column) {
		return JqFilterBuilder.buildBetweenJqFilterDate(column, filterValue);
	}


	public IFilterInfo jqCustomFilterDCjsj_customFilter(Item item, String filterValue, String column) {
		return JqFilterBuilder.buildBetweenJqFilterDate(column, filterValue);
	}


	public IFilterInfo jqColumnStringFilterCCsjhmc_customFilter(Item item, String filterValue, String column) {
		return JqFilterBuilder.buildBothJqFilterString(column, filterValue);
	}
	

	public IFilterInfo jqColumnStringFilterCJdmc_customFilter(Item item, String filterValue, String column) {
		return JqFilterBuilder.buildBothJqFilterString(column, filterValue);
	}
	

	public void jqImageReload_onClickServer(Item item) {
		sysConfigService.reloadTpjg();
	}
}
