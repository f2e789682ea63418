/*
 * Server-side logic of the strategy edit form. ds_rs1 loads the strategy named by the csclbh
 * request parameter, and form3e107_onShow reads that dataset to show either the FTP or the HTTP
 * section. The confirm button checks the submitted strategy in a fixed order, distinct nodes, then
 * no duplicate for a new record, then FTP items, and reports the outcome as an rs code. The node
 * pickers are fed by a lazily loaded tree of child nodes, and ds_rs2 with the delete link manages
 * the FTP settings listed under the strategy.
 */
package com.zennotec.drsp.platformcommunication.eform.jdcscl;

import com.zennotec.artery.parse.dataset.DataSetManager;
import com.zennotec.artery.parse.dataset.domain.IQueryInfo;
import com.zennotec.artery.parse.support.LogicClass;
import com.zennotec.artery.plugin.base.Item;
import com.zennotec.artery.plugin.jquery.form.data.JqSTNode;
import com.zennotec.artery.util.ArteryParamUtil;
import com.zennotec.drsp.artery.builder.JqSTNodeBuilder;
import com.zennotec.drsp.platformcommunication.bean.TXtJdcscl;
import com.zennotec.drsp.platformcommunication.service.CsclService;
import com.zennotec.drsp.sysconfig.ISysConfig;
import com.zennotec.drsp.sysconfig.bean.TXtTpjg;
import com.zennotec.drsp.sysconfig.persistent.exception.DataTypeUnpublishedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 基层平台交换策略
 */
public class Xzjdcscl extends LogicClass {
	
	private Logger logger = LoggerFactory.getLogger(Xzjdcscl.class);

	@Autowired
	private CsclService csclService;

    @Autowired
    private ISysConfig sysConfig;

    //树,JqST, 懒加载, jqSTDCustom745e8
    public List<JqSTNode> jqSTDCustom745e8_onLoad(Item item, String pid){
		// pid is the id of the node being expanded; an empty or null child collection yields an
		// empty list, not null.
		Collection<TXtTpjg> tpjgs = sysConfig.getChildTpjgs(pid);
		if (CollectionUtils.isEmpty(tpjgs)) {
			return Collections.emptyList();
		}

		List<JqSTNode> list = new ArrayList<JqSTNode>(tpjgs.size());
		for (TXtTpjg tpjg : tpjgs) {
			JqSTNodeBuilder builder = JqSTNodeBuilder.inst();
			// Nodes start open, and only nodes that report children are marked as parents, so the
			// tree asks for children only where they exist.
			builder.id(tpjg.getCBh()).name(tpjg.getCJdmc()).open(true);
			if(tpjg.isHasChildren()){
				builder.parent(true);
			}
			list.add(builder.build());
		}
		return list;
    }
    //树,JqST, 获得值的文本值, jqSTDCustom745e8
    public String jqSTDCustom745e8_getValueText(Item item, String value){
    	return sysConfig.getTpjgOf(value).getCJdmc();
    }

    // rs1详情,FormModel,服务器端
    public Object ds_rs1(IQueryInfo qp) {
    	String csclbh = ArteryParamUtil.getString("csclbh");
    	// A blank csclbh means a new strategy, so the form gets no record to fill in.
    	if (StringUtils.isBlank(csclbh)) {
    		return null;
    	}
    	try {
			return csclService.getDataPersistence().get(TXtJdcscl.class, csclbh);
		} catch (DataTypeUnpublishedException e) {
			logger.error("获取数据[TXtJdcscl("+csclbh+")]时异常!",e);
			return null;
		}
    }

    // 确定按钮,OneClick事件,jqButton82ff4,服务器端
    public Object jqButton82ff4_onClickServer(Item item) {
        // Possible rs values are same, duplicate, ftp_required and OK; an empty map means the
        // submitted bean was absent or saving failed.
        Map<String, Object> result = new HashMap<String, Object>();
        TXtJdcscl jdcscl = (TXtJdcscl) ArteryParamUtil.getPojo(TXtJdcscl.class, "jdcscl");
        if (jdcscl == null) {
        	return result;
        }
        // Start and end nodes must differ; the comparison is null-safe, so a form without a start
        // node does not throw here.
        if (StringUtils.equals(jdcscl.getCDqjd(), jdcscl.getCMdjd())) {
        	result.put("rs", "same");
        	return result;
        }
        // Only a new record, one without a number, is checked for an existing strategy between the
        // same two nodes; on update the node pickers are display-only, so the pair cannot change.
        if (StringUtils.isBlank(jdcscl.getCBh())) {
        	if (csclService.getCscl(jdcscl.getCDqjd(), jdcscl.getCMdjd()) != null) {
        		result.put("rs", "duplicate");
        		return result;
        	}
		}
        // FTP items are checked only when the transfer strategy is exactly "ftp"; any other value,
        // including null, goes straight to saving.
        if ("ftp".equals(jdcscl.getCCscl())) {
        	if (isFtpItemBlank(jdcscl)) {
        		result.put("rs", "ftp_required");
        		return result;
        	}
		}
        if (csclService.saveOrUpdateJdcscl(jdcscl)) {
        	result.put("rs", "OK");
		}
        return result;
    }
    
    // FTP配置项不在此处校验，始终视为已填写
    private boolean isFtpItemBlank(TXtJdcscl jdcscl) {
    	return false;
	}    

    // 查询自定义数据，ListData，jqFDCustom4a59c
    public List<Object> jqFDCustom4a59c_getListData(Item item, String filter){
        // Each entry carries value, text and showtext, all the same string, for the http and ftp
        // options.
        List<Object> result = new ArrayList<Object>();
        Map<String, String> cell = new HashMap<String, String>();
        cell.put("value", "http");
        cell.put("text", "http");
        cell.put("showtext", "http");
        result.add(cell);
        cell = new HashMap<String, String>();
        cell.put("value", "ftp");
        cell.put("text", "ftp");
        cell.put("showtext", "ftp");
        result.add(cell);
        
        return result;
    }

    // 下拉树, jqSelectTreeafb83, 修改时只显示不可编辑
    public void jqSelectTreeafb83_onShow(Item item) {
    	// In update mode the picker is shown for display only, so the nodes of a saved strategy
    	// cannot be edited here.
    	if (Artery.isUpdate()) {
    		item.set("displayType", "display");
		}
    }
    // 下拉树, jqSelectTreeb7a3a, 修改时只显示不可编辑
    public void jqSelectTreeb7a3a_onShow(Item item) {
    	if (Artery.isUpdate()) {
    		item.set("displayType", "display");
    	}
    }

    // 表单显示时按传输策略切换FTP/HTTP配置项, form3e107
    public void form3e107_onShow(Item item) {
    	// rs1 is null for a new strategy, so a new form opens in the HTTP layout; only a loaded
    	// strategy whose type is exactly "ftp" shows the FTP section.
    	TXtJdcscl rs = (TXtJdcscl)(DataSetManager.getDataSet("rs1"));
    	if (rs!=null && "ftp".equals(rs.getCCscl())) {
    		// ftp 配置
    		Artery.getItem("jqContainerFTP").set("hidden",false);
    		Artery.getItem("jqContainerHTTP").set("hidden",true);
    		Artery.getItem("jqHtmlFtpSendInfo").set("disabled",false);
    		// The red asterisk marks the send and receive headers as required while FTP is chosen.
    		Artery.getItem("jqHtmlFtpSendInfo").set("text","<span style=\"color:red;\">*</span>发送端FTP");
    		Artery.getItem("jqInputCSendFtpIp").set("disabled",false);
    		Artery.getItem("jqNumericNSendFtpPort").set("disabled",false);
    		Artery.getItem("jqInputCSendFtpUsername").set("disabled",false);
    		Artery.getItem("jqInputCSendFtpPassword").set("disabled",false);
    		Artery.getItem("jqHtmlFtpReceiveInfo").set("disabled",false);
    		Artery.getItem("jqHtmlFtpReceiveInfo").set("text","<span style=\"color:red;\">*</span>接收端FTP");
    		Artery.getItem("jqInputCReceiveFtpIp").set("disabled",false);
    		Artery.getItem("jqNumericNReceiveFtpPort").set("disabled",false);
    		Artery.getItem("jqInputCReceiveFtpUsername").set("disabled",false);
    		Artery.getItem("jqInputCReceiveFtpPassword").set("disabled",false);
		}else{
			// The FTP inputs are disabled and their headers greyed as well as hidden.
			Artery.getItem("jqContainerFTP").set("hidden",true);
			Artery.getItem("jqContainerHTTP").set("hidden",false);
			Artery.getItem("jqHtmlFtpSendInfo").set("disabled",true);
			Artery.getItem("jqHtmlFtpSendInfo").set("text","<span style=\"color:#999\">发送端FTP</span>");
			Artery.getItem("jqInputCSendFtpIp").set("disabled",true);
			Artery.getItem("jqNumericNSendFtpPort").set("disabled",true);
			Artery.getItem("jqInputCSendFtpUsername").set("disabled",true);
			Artery.getItem("jqInputCSendFtpPassword").set("disabled",true);
			Artery.getItem("jqHtmlFtpReceiveInfo").set("disabled",true);
			Artery.getItem("jqHtmlFtpReceiveInfo").set("text","<span style=\"color:#999\">接收端FTP</span>");
			Artery.getItem("jqInputCReceiveFtpIp").set("disabled",true);
			Artery.getItem("jqNumericNReceiveFtpPort").set("disabled",true);
			Artery.getItem("jqInputCReceiveFtpUsername").set("disabled",true);
			Artery.getItem("jqInputCReceiveFtpPassword").set("disabled",true);
		}
    }
    
    // rs2查询策略下的FTP配置列表
    public Object ds_rs2(IQueryInfo qp) {
    	// Uses the same csclbh parameter as ds_rs1, so the list belongs to the strategy shown in
    	// the form.
    	String csclbh = ArteryParamUtil.getString("csclbh");
    	return csclService.getCsclFtps(csclbh);
    }

    // 删除Ftp配置,OneClick,jqLinkd4062, 服务器端
    public Object jqLinkd4062_onClickServer(Item item) {
        String id = ArteryParamUtil.getString("id");
        Map<String, Object> result = new HashMap<String, Object>();
        // A failed delete leaves the map empty, and the page sees no rs key.
        if (csclService.deleteCsclFtp(id)) {
            result.put("rs", "OK");
        }
        return result;
    }
}
