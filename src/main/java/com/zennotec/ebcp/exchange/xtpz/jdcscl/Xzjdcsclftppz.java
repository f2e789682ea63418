/*
 * Supplies the data for the FTP settings form of a transfer rule: a new, empty FTP record linked
 * to the rule when no bh is given, otherwise the stored FTP record.
 */
package com.zennotec.ebcp.exchange.xtpz.jdcscl;

import com.zennotec.artery.parse.dataset.domain.IQueryInfo;
import com.zennotec.artery.parse.support.LogicClass;
import com.zennotec.artery.util.ArteryParamUtil;
import com.zennotec.drsp.platformcommunication.bean.TXtJdcsclFtp;
import com.zennotec.drsp.platformcommunication.service.CsclService;
import com.zennotec.ebcp.exchange.xtpz.service.XtJdcsclXqService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class Xzjdcsclftppz extends LogicClass {

	@Autowired
	private CsclService csclService; 
	@Autowired
	private XtJdcsclXqService csclxqService;
	public Object ds_rs1(IQueryInfo qp) {
		String bh = ArteryParamUtil.getString("bh");//编号
		String csclbh = ArteryParamUtil.getString("csclbh");//措施配置编号
		// With no bh the form is new, so an unsaved record carries only the parent rule number
		// csclbh.
		if(StringUtils.isBlank(bh)){
			TXtJdcsclFtp ftp = new TXtJdcsclFtp();
			ftp.setCBhJdcscl(csclbh);
			return ftp;
		}
		return csclService.getCsclFtpByBh(bh);
	}
}
