/*
 * Server logic for a form that creates or edits one TXtTpjg record, with behaviour chosen by the
 * Artery run-time type. In "insert" mode nothing is preloaded, the parent comes from the pNodeId
 * parameter, and the number field is shown and checked for duplicates. Otherwise the record is
 * loaded by pNodeId. Saving stamps a creation time on insert and a modification time in every
 * mode, then reports success together with the parent id.
 */
package com.zennotec.ebcp.eform.xtpz.tpjg;

import com.zennotec.artery.parse.dataset.domain.IQueryInfo;
import com.zennotec.artery.parse.support.LogicClass;
import com.zennotec.artery.plugin.base.Item;
import com.zennotec.artery.services.config.ArteryConfigUtil;
import com.zennotec.artery.util.ArteryParamUtil;
import com.zennotec.artery.util.ArteryUtil;
import com.zennotec.drsp.sysconfig.bean.TXtTpjg;
import com.zennotec.drsp.sysconfig.persistent.util.DataUtil;
import com.zennotec.drsp.sysconfig.service.ISysConfigService;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class Bjtpjg extends LogicClass {
	@Autowired
	@Qualifier("sysConfigServiceImpl")
	private ISysConfigService sysConfigService;
	
	/**
	 * Returns null in insert mode so the form opens empty; in any other mode pNodeId is the
	 * record's own key.
	 */
	public Object getTpjgById(IQueryInfo qp) {
		if ("insert".equals(Artery.getRunTimeType())) {
			return null;
		}
		String id = ArteryParamUtil.getString("pNodeId");
		return sysConfigService.getObject(TXtTpjg.class, id);
	}
	

	public Object jqButtonSave_onClickServer(Item item) {
		Map<String, Object> result = new HashMap<>();
		TXtTpjg tpjg = (TXtTpjg) ArteryParamUtil.getPojo(TXtTpjg.class, "tpjg");
		long now = new Date().getTime();
		if ("insert".equals(Artery.getRunTimeType())) {
			String sjjdbh = ArteryParamUtil.getString("pNodeId");
			// The client can send the text "null" for a top-level node; in any casing it is stored
			// as a real null parent.
			if ("null".equals(sjjdbh.toLowerCase())) {
				sjjdbh = null;
			}
			tpjg.setCSjjdbh(sjjdbh);
			tpjg.setDCjsj(new Timestamp(now));
		} else {
			// An empty parent from the form is stored as null, matching how top-level nodes are
			// saved on insert.
			if (StringUtils.isEmpty(tpjg.getCSjjdbh())) {
				tpjg.setCSjjdbh(null);
			}
		}
		// Uses the same now value as the creation stamp, so a new record gets equal creation and
		// modification times.
		tpjg.setDXgsj(new Timestamp(now));
		// If the save fails the map stays empty, so the client sees no rs key.
		if (sysConfigService.saveOrUpdateTpjg(tpjg)) {
			result.put("rs", "OK");
			result.put("pNodeId", tpjg.getCSjjdbh());
		}
		return result;
	}


	public Object jqImageBuildUUID_onClickServer(Item item) {
		Map<String, String> result = new HashMap<>();
		result.put("uuid", DataUtil.getUUID());
		return result;
	}


	public Object jqInputCBh_onValidServer(Item item) {
		if ("insert".equals(Artery.getRunTimeType())) {
			String bh = ArteryParamUtil.getString("bh");
			if (isExist(bh)) {
				return "exist";
			}
		}
		return "ok";
	}
	
	/**
	 * A blank number counts as existing, so validation answers "exist" for it.
	 */
	private boolean isExist(String bh) {
		if (StringUtils.isBlank(bh)) {
			return true;
		}
		Object obj = sysConfigService.getObject(TXtTpjg.class, bh);
		return obj != null;
	}


	public void jqHtmlAreaTips_onShow(Item item) {
		String tips = ArteryConfigUtil.getProperty("drsp.tpjgbh.tips");
		if (StringUtils.isNotBlank(tips)) {
			item.set("text", tips);
		}
	}
	

	public void jqTableLayoutCBh_onShow(Item item) {
		if ("insert".equals(Artery.getRunTimeType())) {
			item.set("hidden", false);
		}
	}
	

	public void jqInputCBh_onShow(Item item) {
		if ("insert".equals(Artery.getRunTimeType())) {
			item.set("dataName", ArteryUtil.getUuid());
		}
	}
}
