/*
 * Server-side logic of the strategy list page: it supplies the paged list, deletes a strategy by
 * the csclbh request parameter, asks the service to reload strategies, and provides the http/ftp
 * codes for the column filter.
 */
package com.zennotec.drsp.platformcommunication.eform.jdcscl;

import com.zennotec.artery.parse.dataset.domain.IQueryInfo;
import com.zennotec.artery.parse.dataset.domain.ISortInfo;
import com.zennotec.artery.parse.dataset.domain.impl.DefaultSortInfo;
import com.zennotec.artery.parse.support.LogicClass;
import com.zennotec.artery.plugin.base.Item;
import com.zennotec.artery.util.ArteryParamUtil;
import com.zennotec.drsp.platformcommunication.service.CsclService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 基层平台交换策略
 */
public class Jdcscllb extends LogicClass {

    @Autowired
    private CsclService csclService;

    // rs1查询列表，按更新时间倒序
    public Object ds_rs1(IQueryInfo qp) {
    	ISortInfo defaultSort = new DefaultSortInfo();
    	defaultSort.setColumn("dtUpdateTime");
    	defaultSort.setDir("DESC");
    	// The descending update-time sort is added after any sorts the query already carries.
    	qp.getSortList().add(defaultSort);
        return csclService.getPageJdcscls(qp);
    }

    // 删除按钮,OneClick事件,jqHtmlArea386f7,服务器端
    public Object jqHtmlArea386f7_onClickServer(Item item) {
        String csclbh = ArteryParamUtil.getString("csclbh");
        Map<String, Object> result = new HashMap<String, Object>();
        // When deletion fails the map stays empty, so the page gets no rs key rather than an
        // error.
        if (csclService.deleteJdcscl(csclbh)) {
            result.put("rs", "OK");
        }
        return result;
    }

    // 重新加载平台交换策略，Image,OneClick事件,jqImageReload,服务器端
    public void jqImageReload_onClickServer(Item item) {
        csclService.reloadJdcscl();
    }

    // 过滤策略内容, Column, 数据字典过滤, jqColumnCodeFilterc1638
    public Map<String, String> jqColumnCodeFilterc1638_dynamicData(Item item) {
        Map<String, String> code = new HashMap<String, String>();
        // Code and display text are the same string, matching the two transfer types the edit form
        // offers.
        code.put("http", "http");
        code.put("ftp", "ftp");
        return code;
    }
}
