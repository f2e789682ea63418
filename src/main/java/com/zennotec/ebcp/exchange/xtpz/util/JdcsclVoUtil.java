/*
 * Copies fields between the combined JdcsclVo and the two beans it is split into: TXtJdcscl for
 * the main record and TXtJdcsclXq for its detail. getJdcscl and getJdcsclXq split one vo into the
 * pair, and wrap merges a pair back into a new vo. The detail is tied to its main record by
 * copying the vo's main number into the detail's CBhJdcscl field.
 */
package com.zennotec.ebcp.exchange.xtpz.util;

import com.zennotec.drsp.platformcommunication.bean.TXtJdcscl;
import com.zennotec.ebcp.exchange.xtpz.bean.JdcsclVo;
import com.zennotec.ebcp.exchange.xtpz.bean.TXtJdcsclXq;

public class JdcsclVoUtil {

	/**
	 * Reads only the main-record fields, so the vo's send, receive and dd values are not carried
	 * into this bean.
	 */
	public static TXtJdcscl getJdcscl(JdcsclVo vo) {
		TXtJdcscl jdcscl=new TXtJdcscl();
		jdcscl.setCBh(vo.getBh());
		jdcscl.setCBz(vo.getBz());
		jdcscl.setDtCreateTime(vo.getCjsj());
		jdcscl.setDtUpdateTime(vo.getZhxgsj());
		jdcscl.setCCscl(vo.getCscl());
		jdcscl.setCDqjd(vo.getDqjd());
		jdcscl.setCMdjd(vo.getMdjd());
		jdcscl.setNYx(vo.getYx());
		jdcscl.setCBhFszy(vo.getCBhFszy());
		jdcscl.setCBhJszy(vo.getCBhJszy());
		return jdcscl;
	}

	/**
	 * The detail's own key comes from getXqbh, while getBh fills the link to the main record, so
	 * both values are read from the same vo.
	 */
	public static TXtJdcsclXq getJdcsclXq(JdcsclVo vo) {
		TXtJdcsclXq xq=new TXtJdcsclXq();
		xq.setCBh(vo.getXqbh());
		xq.setCBhJdcscl(vo.getBh());
		xq.setCSendIp(vo.getSendIp());
		xq.setNSendPort(vo.getSendPort());
		xq.setCSendUsername(vo.getSendUsername());
		xq.setCSendPassword(vo.getSendPassword());
		xq.setCSendPath(vo.getSendPath());
		xq.setCReceiveIp(vo.getReceiveIp());
		xq.setNReceivePort(vo.getReceivePort());
		xq.setCReceiveUsername(vo.getReceiveUsername());
		xq.setCReceivePassword(vo.getReceivePassword());
		xq.setCReceivePath(vo.getReceivePath());
		xq.setNDd(vo.getDd());
		return xq;
	}

	public static JdcsclVo wrap(TXtJdcscl jdcscl, TXtJdcsclXq xq) {
		JdcsclVo vo=new JdcsclVo();
		vo.setBh(jdcscl.getCBh());
		vo.setBz(jdcscl.getCBz());
		vo.setCjsj(jdcscl.getDtCreateTime());
		vo.setZhxgsj(jdcscl.getDtUpdateTime());
		vo.setDqjd(jdcscl.getCDqjd());
		vo.setMdjd(jdcscl.getCMdjd());
		vo.setCscl(jdcscl.getCCscl());
		vo.setCBhFszy(jdcscl.getCBhFszy());
		vo.setCBhJszy(jdcscl.getCBhJszy());
		vo.setYx(jdcscl.getNYx());
		
		// When xq is null, the detail fields keep whatever a new JdcsclVo holds, so a main record
		// with no detail still converts.
		if(xq!=null){
			vo.setXqbh(xq.getCBh());
			vo.setSendIp(xq.getCSendIp());
			vo.setSendPort(xq.getNSendPort());
			vo.setSendUsername(xq.getCSendUsername());
			vo.setSendPassword(xq.getCSendPassword());
			vo.setSendPath(xq.getCSendPath());
		
			vo.setReceiveIp(xq.getCReceiveIp());
			vo.setReceivePort(xq.getNReceivePort());
			vo.setReceiveUsername(xq.getCReceiveUsername());
			vo.setReceivePassword(xq.getCReceivePassword());
			vo.setReceivePath(xq.getCReceivePath());
			vo.setDd(xq.getNDd());
		}	
		return vo;
	}

}
