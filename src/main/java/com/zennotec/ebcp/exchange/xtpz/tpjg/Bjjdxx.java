/*
 * Page logic for editing a TXtJdxx record. getJdxx loads the record named by the "id" parameter.
 * The save button's caption follows the runtime type. The click handler stamps times, saves
 * through sysConfigService and reports the result.
 */
package com.zennotec.ebcp.exchange.xtpz.tpjg;

import com.zennotec.artery.parse.dataset.domain.IQueryInfo;
import com.zennotec.artery.parse.support.LogicClass;
import com.zennotec.artery.plugin.base.Item;
import com.zennotec.artery.util.ArteryParamUtil;
import com.zennotec.drsp.sysconfig.bean.TXtJdxx;
import com.zennotec.drsp.sysconfig.service.ISysConfigService;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class Bjjdxx extends LogicClass {

	@Autowired
	@Qualifier("sysConfigServiceImpl")
	private ISysConfigService sysConfigService;
	
	public Object getJdxx(IQueryInfo qp) {
		String id = ArteryParamUtil.getString("id");
		// Without an id there is nothing to load, so the form gets null.
		if (StringUtils.isBlank(id)) {
			return null;
		}
		return sysConfigService.getObject(TXtJdxx.class, id);
	}
	/**
	 * 保存按钮取标题
	 */
	public void jqButtonSave_onShow(Item item) {
		// Runtime types other than "update" and "insert" leave the caption unchanged.
		if ("update".equals(Artery.getRunTimeType())) {
			item.set("text","修改");
		}else if ("insert".equals(Artery.getRunTimeType())){
			item.set("text","添加");
		}
	}
	
	public Object jqButtonSave_onClickServer(Item item) {
		Map<String, Object> result = new HashMap<String, Object>();
		TXtJdxx tpjdxx = (TXtJdxx)ArteryParamUtil.getPojo(TXtJdxx.class, "jdxx");
		long now = new Date().getTime();
		if ("insert".equals(Artery.getRunTimeType())) {
		    String jdbh = ArteryParamUtil.getString("nodeId");
		    // The literal text "null", in any case, counts as no node id.
		    if (StringUtils.isNotBlank(jdbh) && "null".equals(jdbh.toLowerCase())) {
                jdbh = null;
            }
		    tpjdxx.setCJdbh(jdbh);
		    tpjdxx.setDCjsj(new Timestamp(now));
			tpjdxx.setCBh(null);
		}
		// One timestamp serves both fields, so on insert the creation and modification times are
		// equal.
		tpjdxx.setDXgsj(new Timestamp(now));
		// When the save fails the map stays empty, with no "rs" or "nodeId".
		if (sysConfigService.saveOrUpdateJdxx(tpjdxx)) {
			result.put("rs", "OK");
			result.put("nodeId", tpjdxx.getCJdbh());
		}
		return result;
	}

}
