package com.zennotec.ebcp.exchange.xtpz.jdcscl;

import com.zennotec.artery.parse.dataset.DataSetManager;
import com.zennotec.artery.parse.dataset.domain.IQueryInfo;
import com.zennotec.artery.parse.dataset.domain.ISortInfo;
import com.zennotec.artery.parse.dataset.domain.impl.DefaultSortInfo;
import com.zennotec.artery.parse.support.LogicClass;
import com.zennotec.artery.plugin.base.Item;
import com.zennotec.artery.util.ArteryParamUtil;
import com.zennotec.artery.util.html.Tag;
import com.zennotec.drsp.platformcommunication.bean.TXtJdcscl;
import com.zennotec.drsp.platformcommunication.service.CsclCacheLocal;
import com.zennotec.drsp.platformcommunication.service.CsclService;
import com.zennotec.ebcp.exchange.router.RouterManager;
import com.zennotec.ebcp.exchange.xtpz.bean.JdcsclVo;
import com.zennotec.ebcp.exchange.xtpz.cache.JdcsclCache;
import com.zennotec.ebcp.exchange.xtpz.consts.JdcsclConsts;
import com.zennotec.ebcp.exchange.xtpz.service.XtJdcsclXqService;
import com.zennotec.ebsm.client.common.utils.CollectionUtils;
import com.zennotec.summer.util.cache.CacheManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 
 *接点传输策略列表逻辑类
 */
public class Jdcscllb extends LogicClass {

	@Autowired
	private RouterManager routerManager;
	@Autowired
	private CsclService csclService;
	@Autowired
	private XtJdcsclXqService csclxqService;
	
	@Autowired
	private CsclCacheLocal cacheLocal;
	
	/**
	* 列表数据集查询方法，默认按更新时间倒序
	* @param qp 查询条件
	* @return 返回查询结果集即表格渲染数据源
	*/
	public Object ds_rs1(IQueryInfo qp) {
		ISortInfo defaultSort = new DefaultSortInfo();
		defaultSort.setColumn("dtUpdateTime");
		defaultSort.setDir("DESC");
		// Appended after any sorts already in the query, so it acts as a tiebreak behind them.
		qp.getSortList().add(defaultSort);
		return csclService.getPageJdcscls(qp);
	}
	/**
	 * 表格删除按钮点击响应方法 
	 * @param  item 删除按钮对象
	 * @return 删除结果
	 */
	public Object jqHtmlArea386f7_onClickServer(Item item) {
		String csclbh = ArteryParamUtil.getString("csclbh");
		Map<String,Object> result = new HashMap<String,Object>();
		// Always reports OK; the response does not show whether any row was deleted.
		csclxqService.deleteJdcscl(csclbh);
		result.put("rs","OK");
		return result;
	}    
	
	/**
	* function:重新加载节点策略
	* @return void
	*/
	public void jqImageReload_onClickServer(Item item) {
		csclService.reloadJdcscl();
		// The strategy service and the jdcsclCache are reloaded separately; reloading only one
		// would leave them out of step.
		JdcsclCache csclCache = (JdcsclCache)CacheManager.getCache("jdcsclCache");
		csclCache.init();		
	}
	
	public Map<String, String> jqColumnCodeFilterc1638_dynamicData(Item item) {
		// The shared map is read only, so the filter cannot change it.
		return JdcsclConsts.CSCL_CODEMAP;
	}
	/**
	 * 字段渲染响应方法
	 * @param Item 字段列
	 * @param Tag  待渲染的td标签，可以改变标签内容或属性值进行渲染
	 * @param dataRow 原始行数据，类型根据表格数据空间具体数据实体类型决定
	 */
	public void jqColumnStringa9567_rowScript(Item item, Tag td, Object dataRow){
		TXtJdcscl data = (TXtJdcscl)dataRow;
		String cCscl = data.getCCscl();
		// Codes with no label, such as local_GZ, yield null text.
		String text = (String)JdcsclConsts.CSCL_CODEMAP.get(cCscl);
		td.setText(text);
	}

	/**
	 * 生效按钮点击响应方法 
	 * 两接点间已存在有效策略时不再处理，否则将策略置为生效（1）
	 * @param  item 生效按钮对象
	 * @return dycl：已存在有效策略；ok：更新成功；no：更新失败
	 */
	public Object jqHtmlAreac65bc_onClickServer(Item item) {
		String clbh = ArteryParamUtil.getStringTrim("clbh");
		String dqjd = ArteryParamUtil.getStringTrim("dqjd");
		String mdjd = ArteryParamUtil.getStringTrim("mdjd");
		// Refuses when the two nodes already have any effective strategy, including this one.
		List<Map<String, Object>> yxcl = csclxqService.getYxcscl(dqjd, mdjd);
		if(CollectionUtils.isNotEmpty(yxcl)){
			logger.error("这两节点间已存在有效策略");
			return "dycl";
		}
		JdcsclVo vo = csclxqService.getJdcscl(clbh);
		// Throws NullPointerException if clbh is empty or unknown, because the lookup then gives
		// null.
		vo.setYx(JdcsclConsts.STATUS_YX);
		
		try {
			csclxqService.saveOrUpdateJdcscl(vo);
		} catch (IOException e) {
			logger.error("更新策略状态失败");
			return "no";
		}
		return "ok";
	}
	
	/**
	 * 生效按钮展示前控制按钮是否显示，策略已生效时隐藏
	 * @param item 生效按钮对象
	 * @return void
	 */
	public void jqHtmlAreac65bc_onShow(Item item){
		// Reads the row currently being rendered; the effective flag is compared with STATUS_YX
		// directly, so a null value would throw on unboxing if it is a wrapper type.
		TXtJdcscl cscl = (TXtJdcscl)DataSetManager.getCurrentData();
		if(cscl.getNYx()==JdcsclConsts.STATUS_YX){
			item.set("hidden", true);
		}else{
			item.set("hidden", false);
		}
	}
	
	/**
	 * 失效按钮展示前控制按钮是否显示，策略未生效时隐藏
	 * @param item 失效按钮对象
	 * @return void
	 */
	public void jqHtmlArea1e1fc_onShow(Item item){
		TXtJdcscl cscl = (TXtJdcscl)DataSetManager.getCurrentData();
		if(cscl.getNYx()==JdcsclConsts.STATUS_YX){
			item.set("hidden", false);
		}else{
			item.set("hidden", true);
		}
	}
	
	/**
	* 失效按钮点击响应方法 
	* 两接点间已存在其他有效策略时不再处理，否则将策略置为失效（2）
	* @param  item 失效按钮对象
	* @return dycl：已存在其他有效策略；ok：更新成功；no：更新失败
	 */
	public Object jqHtmlArea1e1fc_onClickServer(Item item) {
		String clbh = ArteryParamUtil.getStringTrim("clbh");
		String dqjd = ArteryParamUtil.getStringTrim("dqjd");
		String mdjd = ArteryParamUtil.getStringTrim("mdjd");
		List<Map<String, Object>> yxcl = csclxqService.getYxcscl(dqjd, mdjd);
		// The strategy being disabled is itself effective, so only another one counts; the rows
		// are column maps.
		if(CollectionUtils.isNotEmpty(yxcl) && !(yxcl.size() == 1
				&& yxcl.get(0).get("c_bh").equals(clbh))){
			logger.error("这两节点间已存在有效策略");
			return "dycl";
		}
		JdcsclVo vo = csclxqService.getJdcscl(clbh);
		// 2 marks the strategy as not effective; the show handlers treat any value other than 1
		// that way.
		vo.setYx(2);
		
		try {
			csclxqService.saveOrUpdateJdcscl(vo);
		} catch (IOException e) {
			logger.error("更新策略状态失败");
			return "no";
		}
		return "ok";
	}
}
