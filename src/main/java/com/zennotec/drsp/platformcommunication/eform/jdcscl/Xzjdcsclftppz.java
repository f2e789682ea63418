/*
 * Server-side logic of the form for one FTP setting of a strategy: ds_rs1 loads the setting named
 * by bh, or a new one tied to strategy csclbh, and the confirm button saves the submitted setting.
 */
package com.zennotec.drsp.platformcommunication.eform.jdcscl;

import com.zennotec.artery.parse.dataset.domain.IQueryInfo;
import com.zennotec.artery.parse.support.LogicClass;
import com.zennotec.artery.plugin.base.Item;
import com.zennotec.artery.util.ArteryParamUtil;
import com.zennotec.drsp.platformcommunication.bean.TXtJdcsclFtp;
import com.zennotec.drsp.platformcommunication.service.CsclService;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 基层策略FTP配置
 */
public class Xzjdcsclftppz extends LogicClass {


	@Autowired
	private CsclService csclService;
	
	// rs1详情,FormModel,服务器端
	public Object ds_rs1(IQueryInfo qp) {
		String bh = ArteryParamUtil.getString("bh");
		String csclbh = ArteryParamUtil.getString("csclbh");
		// With no bh, a blank record is returned with only its owning strategy set, so a later
		// save links it to that strategy.
		if (StringUtils.isBlank(bh)) {
			TXtJdcsclFtp ftp = new TXtJdcsclFtp();
			ftp.setCBhJdcscl(csclbh);
			return ftp;
		}
		return csclService.getCsclFtpByBh(bh);
	}

	// 确定按钮,OneClick事件,jqButton82ff4,服务器端
	public Object jqButton82ff4_onClickServer(Item item) {
		TXtJdcsclFtp csclFtp = (TXtJdcsclFtp) ArteryParamUtil.getPojo(TXtJdcsclFtp.class, "csclFtp");
		Map<String, Object> result = new HashMap<String, Object>();
		// rs is OK only on a successful save; otherwise the map is empty.
		if (csclService.saveOrUpdateCsclFtp(csclFtp)) {
			result.put("rs", "OK");
		}
		return result;
	}

}
