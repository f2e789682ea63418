/*
 * Server-side handlers for a form that creates or edits a rule for moving data from a current
 * stage to a target stage. The rule carries a transfer mode, a sending resource, a receiving
 * resource and a valid flag. The request parameter csclbh decides the mode of the form: when it is
 * blank the rule is new, so the onShow handlers fill in defaults; when it is set, the backfill
 * handlers load the stored rule. Transfer-mode strings are turned into resource type codes by
 * csfsMap and getCsfslx. getNbZy and getZymcByZybh then use those codes to list or look up
 * internal resources. Before saving, the save handler checks for conflicts against the cached
 * rules from csclCacheLocal.
 */
package com.zennotec.ebcp.exchange.xtpz.jdcscl;

import com.zennotec.artery.parse.dataset.DataSetManager;
import com.zennotec.artery.parse.dataset.domain.IQueryInfo;
import com.zennotec.artery.parse.support.LogicClass;
import com.zennotec.artery.plugin.base.Item;
import com.zennotec.artery.plugin.jquery.form.data.JqSTNode;
import com.zennotec.artery.util.ArteryParamUtil;
import com.zennotec.drsp.platformcommunication.bean.TXtJdcscl;
import com.zennotec.drsp.platformcommunication.service.CsclCacheLocal;
import com.zennotec.drsp.platformcommunication.service.CsclService;
import com.zennotec.drsp.sysconfig.service.ISysConfigService;
import com.zennotec.ebcp.exchange.xtpz.bean.JdcsclVo;
import com.zennotec.ebcp.exchange.xtpz.bean.Zy;
import com.zennotec.ebcp.exchange.xtpz.bean.Zycs;
import com.zennotec.ebcp.exchange.xtpz.consts.JdcsclConsts;
import com.zennotec.ebcp.exchange.xtpz.service.XtJdcsclXqService;
import com.zennotec.ebcp.exchange.xtpz.service.ZyService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class Xzjdcscl extends LogicClass {

	/**
	 * Supplies the organisation tree behind the current-stage and target-stage select trees.
	 */
	@Autowired
	@Qualifier("sysConfigServiceImpl")
	private ISysConfigService sysConfigService; // 机构数

	@Autowired
	private CsclService csclService;

	@Autowired
	private ZyService nbZyService;

	/**
	 * Transfer-mode codes, used as option values in the mode list and compared with a stored
	 * rule's getCCscl().
	 */
	private final static String FTP = "ftp"; //ftp传输
	private final static String EP = "ep"; //传输交换平台
	private final static String LOCAL = "local"; //本地传输
	private final static String FTP_GZ = "ftp_gz"; //ftp光闸传输
	/**
	 * Holds only ftp and local, so getCsfslx falls back to ZYLX_FTP for ftp_gz, ep or any other
	 * mode.
	 */
	private static final Map<String, Integer> csfsMap = new HashMap<String, Integer>() {
		private static final long serialVersionUID = 7987702860853816248L;
		{
			//ftp传输 
			put(FTP, ZYLX_FTP);
			//本地传输
			put(LOCAL, ZYLX_LOCAL);
		}
	};
	/**
	 * Resource type codes passed to nbZyService.getAllNbZy.
	 */
	private static final int ZYLX_FTP = 6;
	private static final int ZYLX_LOCAL = 5;
	/**
	 * Resource purpose code passed with every getAllNbZy call in this class.
	 */
	private static final int ZYYT_NBZY = 1;
	private static final int YX = 1;//有效

	/**
	 * Values written under the "res" key by the save handler; RES_OK and RES_NO are also returned
	 * on their own by the stage check.
	 */
	private static final String REPEAT_CSCL = "repeat";
	private static final String REPEAT_VALID = "valid";
	private static final String RES_OK = "ok";
	private static final String RES_NO = "no";

	@Autowired
	private XtJdcsclXqService csclxqService;
	@Autowired
	private CsclCacheLocal csclCacheLocal;

	//当前阶段 目标阶段 select 树
	public List<JqSTNode> jqSTDCustom745e8_onLoad(Item item, String pid) {
		// Loads one level of children under pid, so the tree expands lazily.
		return sysConfigService.asyncLoadChildTpjgOf(pid);
	}

	//当前阶段 目标阶段 select 树
	public String jqSTDCustom745e8_getValueText(Item item, String value) {
		return sysConfigService.getTpjgNodeName(value);
	}

	/**
	 * Returns the cached rule for csclbh, or null for a new rule.
	 */
	public Object ds_rs1(IQueryInfo qp) {
		String csclbh = ArteryParamUtil.getString("csclbh");//措施编号
		if(StringUtils.isBlank(csclbh)) {
			return null;
		}
		return csclCacheLocal.getCsclByBh(csclbh);
	}

	/**
	 * 数据保存
	 */
	public Object jqButton82ff4_onClickServer(Item item) {
		// Save handler: it returns "repeat", "valid", "false" or "ok" under "res", and it saves
		// only when it reaches the "ok" path.
		JdcsclVo jdcsclVo = (JdcsclVo) ArteryParamUtil.getPojo(JdcsclVo.class, "jdcsclVo");
		Map<String, Object> result = new HashMap<>();
		Collection<TXtJdcscl> cscls = csclCacheLocal.getJdcscl();
		String dqjd = jdcsclVo.getDqjd();
		String mdjd = jdcsclVo.getMdjd();
		String cscl = jdcsclVo.getCscl();

		boolean valid = false;

		// Only other rules count, matched by a different number and the same current and target
		// stage.
		for (TXtJdcscl tXtJdcscl : cscls) {
			if (!StringUtils.equals(tXtJdcscl.getCBh(), jdcsclVo.getBh())
					&& StringUtils.equals(tXtJdcscl.getCDqjd(), dqjd) && StringUtils.equals(tXtJdcscl.getCMdjd(), mdjd)) {
				// The same stage pair with the same transfer mode is rejected at once, whatever
				// the valid flags are.
				if (StringUtils.equals(tXtJdcscl.getCCscl(), cscl)) {
					result.put("res", REPEAT_CSCL);
					return result;
				} else if (tXtJdcscl.getNYx().intValue() == YX) {
					valid = true;
				}
			}
		}
		// A valid rule for the same stage pair blocks this save only if this record is also marked
		// valid; invalid duplicates with a different mode are allowed.
		if (valid && jdcsclVo.getYx().intValue() == YX) {
			result.put("res", REPEAT_VALID);
			return result;
		}

		try {
			// If the save throws IOException, a warning is logged and "false" is returned.
			csclxqService.saveOrUpdateJdcscl(jdcsclVo);
		} catch (IOException e) {
			logger.warn("保存策略信息失败");
			result.put("res", "false");
			return result;
		}
		result.put("res", RES_OK);
		return result;
	}

	//传输措施
	public List<Object> jqFDCustom4a59c_getListData(Item item, String filter) {
		// Four fixed options in this order; each value is a mode code and its text doubles as the
		// shown text.
		List<Object> result = new ArrayList<>();
		Map<String, String> cell;

		cell = new HashMap<>();
		cell.put("value", FTP);
		cell.put("text", "ftp传输");
		cell.put("showtext", "ftp传输");
		result.add(cell);

		cell = new HashMap<>();
		cell.put("value", FTP_GZ);
		cell.put("text", "ftp光闸传输");
		cell.put("showtext", "ftp光闸传输");
		result.add(cell);

		cell = new HashMap<>();
		cell.put("value", EP);
		cell.put("text", "传输交换平台");
		cell.put("showtext", "传输交换平台");
		result.add(cell);

		cell = new HashMap<>();
		cell.put("value", LOCAL);
		cell.put("text", "本地传输");
		cell.put("showtext", "本地传输");
		result.add(cell);

		return result;
	}

	//字典表编号
	public void jqSelectTreeafb83_onShow(Item item) {
		//编辑状态下改为只读
		if (Artery.isUpdate()) {
			// The dictionary number cannot be changed once the rule exists.
			item.set("displayType", "display");
		}
	}

	//字典表编号
	public void jqSelectTreeb7a3a_onShow(Item item) {
		//编辑状态下改为只读
		if (Artery.isUpdate()) {
			item.set("displayType", "display");
		}
	}

	/**
	 * 页面开始加载，赋值
	 */
	public void form3e107_onShow(Item item) {
		// Dataset rs2 comes from ds_rs2 and is null for a new rule.
		JdcsclVo vo = (JdcsclVo) DataSetManager.getDataSet("rs2");
		//新增保存时处理
		if (null == vo) {
			return;
		}
		// Each resource's parameters decide which FTP fields on its own side are shown.
		String fszybh = vo.getCBhFszy();//发送转换源编号
		if (StringUtils.isNotBlank(fszybh)) {
			List<Zycs> fszycs = nbZyService.getZycsByZybh(fszybh);
			loadFszycs(vo, fszycs);
		}
		String jszybh = vo.getCBhJszy();//接收转换源编号
		if (StringUtils.isNotBlank(jszybh)) {
			List<Zycs> jszycs = nbZyService.getZycsByZybh(jszybh);
			loadJszycs(vo, jszycs);
		}
	}

	private void loadJszycs(JdcsclVo vo, List<Zycs> jszycs) {
		// Maps parameter name to value; if a name repeats, the last one wins.
		Map<String, String> jszymap = new HashMap<>();
		for (Zycs zycs : jszycs) {
			jszymap.put(zycs.getcCsmc(), zycs.getcCsz());
		}
		String receiveIp = jszymap.get("IP");
		// A value holding "@{" is a placeholder, so the field is shown and its label is the text
		// between "@{" and the last character, e.g. "@{Host}" gives substring(2, 6) = "Host";
		// otherwise the field is hidden.
		if (StringUtils.isNotBlank(receiveIp) && receiveIp.contains("@{")) {
			Artery.getItem("jqInputCReceiveFtpIp").set("hidden", false);
			Artery.getItem("jqInputCReceiveFtpIp").set("label",
					receiveIp.substring(receiveIp.indexOf("@{") + 2, receiveIp.length() - 1));
		} else {
			Artery.getItem("jqInputCReceiveFtpIp").set("hidden", true);
		}
		// Port, user name, password and root path follow the same placeholder rule for their own
		// fields.
		String receivePort = jszymap.get("端口");
		if (StringUtils.isNotBlank(receivePort) && receivePort.contains("@{")) {
			Artery.getItem("jqNumericNReceiveFtpPort").set("hidden", false);
			Artery.getItem("jqNumericNReceiveFtpPort").set("label",
					receivePort.substring(receivePort.indexOf("@{") + 2, receivePort.length() - 1));
		} else {
			Artery.getItem("jqNumericNReceiveFtpPort").set("hidden", true);
		}
		String receiveUsername = jszymap.get("用户名");
		if (StringUtils.isNotBlank(receiveUsername) && receiveUsername.contains("@{")) {
			Artery.getItem("jqInputCReceiveFtpUsername").set("hidden", false);
			Artery.getItem("jqInputCReceiveFtpUsername").set("label",
					receiveUsername.substring(receiveUsername.indexOf("@{") + 2, receiveUsername.length() - 1));
		} else {
			Artery.getItem("jqInputCReceiveFtpUsername").set("hidden", true);
		}
		String receivePassword = jszymap.get("密码");
		if (StringUtils.isNotBlank(receivePassword) && receivePassword.contains("@{")) {
			Artery.getItem("jqInputCReceiveFtpPassword").set("hidden", false);
			Artery.getItem("jqInputCReceiveFtpPassword").set("label",
					receivePassword.substring(receivePassword.indexOf("@{") + 2, receivePassword.length() - 1));
		} else {
			Artery.getItem("jqInputCReceiveFtpPassword").set("hidden", true);
		}
		String receivePath = jszymap.get("根目录");
		if (StringUtils.isNotBlank(receivePath) && receivePath.contains("@{")) {
			Artery.getItem("jqInput64d15").set("hidden", false);
			Artery.getItem("jqInput64d15").set("label",
					receivePath.substring(receivePath.indexOf("@{") + 2, receivePath.length() - 1));
		} else {
			Artery.getItem("jqInput64d15").set("hidden", true);
		}
	}

	/**
	 * Mirror of loadJszycs for the sending resource's fields.
	 */
	private void loadFszycs(JdcsclVo vo, List<Zycs> fszycs) {
		Map<String, String> fszymap = new HashMap<>();
		for (Zycs zycs : fszycs) {
			fszymap.put(zycs.getcCsmc(), zycs.getcCsz());
		}
		String sendip = fszymap.get("IP");
		if (StringUtils.isNotBlank(sendip) && sendip.contains("@{")) {
			Artery.getItem("jqInputCSendFtpIp").set("hidden", false);
			Artery.getItem("jqInputCSendFtpIp").set("label",
					sendip.substring(sendip.indexOf("@{") + 2, sendip.length() - 1));
		} else {
			Artery.getItem("jqInputCSendFtpIp").set("hidden", true);
		}
		String sendPort = fszymap.get("端口");
		if (StringUtils.isNotBlank(sendPort) && sendPort.contains("@{")) {
			Artery.getItem("jqNumericNSendFtpPort").set("hidden", false);
			Artery.getItem("jqNumericNSendFtpPort").set("label",
					sendPort.substring(sendPort.indexOf("@{") + 2, sendPort.length() - 1));
		} else {
			Artery.getItem("jqNumericNSendFtpPort").set("hidden", true);
		}
		String sendusername = fszymap.get("用户名");
		if (StringUtils.isNotBlank(sendusername) && sendusername.contains("@{")) {
			Artery.getItem("jqInputCSendFtpUsername").set("hidden", false);
			Artery.getItem("jqInputCSendFtpUsername").set("label",
					sendusername.substring(sendusername.indexOf("@{") + 2, sendusername.length() - 1));
		} else {
			Artery.getItem("jqInputCSendFtpUsername").set("hidden", true);
		}
		String sendPassword = fszymap.get("密码");
		if (StringUtils.isNotBlank(sendPassword) && sendPassword.contains("@{")) {
			Artery.getItem("jqInputCSendFtpPassword").set("hidden", false);
			Artery.getItem("jqInputCSendFtpPassword").set("label",
					sendPassword.substring(sendPassword.indexOf("@{") + 2, sendPassword.length() - 1));
		} else {
			Artery.getItem("jqInputCSendFtpPassword").set("hidden", true);
		}
		String sendPath = fszymap.get("根目录");
		if (StringUtils.isNotBlank(sendPath) && sendPath.contains("@{")) {
			Artery.getItem("jqInputf2026").set("hidden", false);
			Artery.getItem("jqInputf2026").set("label",
					sendPath.substring(sendPath.indexOf("@{") + 2, sendPath.length() - 1));
		} else {
			Artery.getItem("jqInputf2026").set("hidden", true);
		}
	}

	/**
	 * Unlike ds_rs1, this reads the stored detail through the service, and a whitespace-only
	 * number is not treated as absent.
	 */
	public Object ds_rs2(IQueryInfo qp) {
		String csclbh = ArteryParamUtil.getString("csclbh");//措施编号
		if (StringUtils.isEmpty(csclbh)) {
			return null;
		}
		return csclxqService.getJdcscl(csclbh);
	}

	/**
	 * The "rs" key is set only when the delete succeeds, so an empty map means it did not.
	 */
	public Object jqLinkd4062_onClickServer(Item item) {
		String id = ArteryParamUtil.getString("id");
		Map<String, Object> result = new HashMap<>();
		if (csclService.deleteCsclFtp(id)) {
			result.put("rs", RES_OK);
		}
		return result;
	}

	public Object jqSelectList59b51_onChangeServer(Item item) {
		String csclbh = ArteryParamUtil.getStringTrim("csclbh");
		JdcsclVo jdcsclXq = csclxqService.getJdcscl(csclbh);
		if (jdcsclXq == null) {
			return null;
		}
		return null;
	}

	public String jqFDCustom4a59c_getValueText(Item item, String value) {
		// Text shown for a mode code comes from JdcsclConsts.CSCL_CODEMAP.
		return (String) JdcsclConsts.CSCL_CODEMAP.get(value);
	}

	//判断当前阶段到目标阶段是否已有有效策略
	public Object jqSelectList5cdc6_onChangeServer(Item item) {
		String dqjd = ArteryParamUtil.getStringTrim("dqjd");
		String mdjd = ArteryParamUtil.getStringTrim("mdjd");

		// "ok" means no valid rule exists yet for this current and target stage; "no" means one
		// does.
		List yxcscl = csclxqService.getYxcscl(dqjd, mdjd);

		if (CollectionUtils.isEmpty(yxcscl)) {
			return RES_OK;
		}

		return RES_NO;
	}

	//当前阶段
	public void jqSelectList5cdc6_onShow(Item item) {
		String csclbh = ArteryParamUtil.getString("csclbh");//措施编号
		if (StringUtils.isBlank(csclbh)) {
			// New rule defaults: current stage "1", transfer mode ftp, valid flag YX.
			item.set("dataName", "1");
		}
	}

	//传输措施
	public void jqSelectList59b51_onShow(Item item) {
		String csclbh = ArteryParamUtil.getString("csclbh");//措施编号
		if (StringUtils.isBlank(csclbh)) {
			item.set("dataName", FTP);
		}
	}

	//是否有效
	public void jqRadiobox29e0b_onShow(Item item) {
		String csclbh = ArteryParamUtil.getString("csclbh");//措施编号
		if (StringUtils.isBlank(csclbh)) {
			item.set("dataName", YX);
		}
	}

	public List<Map<String, String>> jqFDCustom1f32d_getListData(Item item, String filter) {
		return getNbZy();
	}

	public List<Map<String, String>> jqFDCustom4c984_getListData(Item item, String filter) {
		return getNbZy();
	}

	/**
	 * Lists internal resources of the type that fits the chosen mode; returns null instead of an
	 * empty list when none exist.
	 */
	private List<Map<String, String>> getNbZy() {
		String csfs = ArteryParamUtil.getStringTrim("csfs");//传输方式
		Integer csfsInt = getCsfslx(csfs);
		List<Zy> zylist = nbZyService.getAllNbZy(csfsInt, ZYYT_NBZY);
		if (CollectionUtils.isEmpty(zylist)) {
			return null;
		}
		List<Map<String, String>> result = new ArrayList<>();

		for (Zy zy : zylist) {
			Map<String, String> cell = new HashMap<>();
			cell.put("value", zy.getcBh());
			cell.put("text", zy.getcZymc());
			cell.put("showtext", zy.getcZymc());
			result.add(cell);
		}
		return result;
	}

	/**
	 * A non-blank csfs is looked up directly. A blank one falls back to the stored rule's mode,
	 * e.g. a stored "ftp_gz" is not in csfsMap and so yields 6. With no rule number, the map
	 * lookup misses as well, and the result is ZYLX_FTP.
	 */
	private Integer getCsfslx(String changecsfs) {
		Integer csfsInt = null;
		if (StringUtils.isBlank(changecsfs)) {
			String csclbh = ArteryParamUtil.getString("csclbh");//措施编号
			if (!StringUtils.isBlank(csclbh)) {
				TXtJdcscl csclByBh = csclCacheLocal.getCsclByBh(csclbh);
				changecsfs = csclByBh.getCCscl();
			} else {
				csfsInt = ZYLX_FTP;
			}
		}
		csfsInt = csfsMap.get(changecsfs);
		if (null == csfsInt) {
			csfsInt = ZYLX_FTP;
		}
		return csfsInt;
	}

	//发送转换源编回填
	public void jqFDCustom1f32d_onShow(Item item) {
		String csclbh = ArteryParamUtil.getString("csclbh");//措施编号
		if (StringUtils.isEmpty(csclbh)) {
			return;
		}
		TXtJdcscl cscl = csclCacheLocal.getCsclByBh(csclbh);
		String fszybh = cscl.getCBhFszy();
		item.set("dataName", getZymcByZybh(fszybh, cscl));
	}

	//接收转换源编回填
	public void jqFDCustom4c984_onShow(Item item) {
		String csclbh = ArteryParamUtil.getString("csclbh");//措施编号
		if (StringUtils.isEmpty(csclbh)) {
			return;
		}
		TXtJdcscl cscl = csclCacheLocal.getCsclByBh(csclbh);
		String jszybh = cscl.getCBhJszy();
		item.set("dataName", getZymcByZybh(jszybh, cscl));
	}

	/**
	 * ftp and ftp_gz search FTP resources, local searches local ones, and any other mode keeps the
	 * FTP default; the name is found by a linear scan of the list.
	 */
	public String getZymcByZybh(String zybh, TXtJdcscl cscl) {
		if (StringUtils.isEmpty(zybh)) {
			return null;
		}
		int lx = ZYLX_FTP;
		if (StringUtils.equals(FTP, cscl.getCCscl()) || StringUtils.equals(FTP_GZ, cscl.getCCscl())) {
			lx = ZYLX_FTP;
		} else if (StringUtils.equals(LOCAL, cscl.getCCscl())) {
			lx = ZYLX_LOCAL;
		}
		List<Zy> zylist = nbZyService.getAllNbZy(lx, ZYYT_NBZY);
		for (Zy zy : zylist) {
			if (StringUtils.equals(zybh, zy.getcBh())) {
				return zy.getcZymc();
			}
		}
		return null;
	}

	//发送转换源回填
	public void jqSelectList108e7_onShow(Item item) {
		String csfs = ArteryParamUtil.getStringTrim("csfs");//传输方式
		String csclbh = ArteryParamUtil.getString("csclbh");//措施编号
		// Fills only the first display of an existing rule; once a mode is passed in, the
		// selection is left to the user.
		if (StringUtils.isNotBlank(csfs) || StringUtils.isBlank(csclbh)) {
			return;
		}
		TXtJdcscl csclByBh = csclCacheLocal.getCsclByBh(csclbh);
		if (null != csclByBh) {
			item.set("dataName", csclByBh.getCBhFszy());
		}

	}

	//接收转换源回填
	public void jqSelectList180f9_onShow(Item item) {
		String csfs = ArteryParamUtil.getStringTrim("csfs");//传输方式
		String csclbh = ArteryParamUtil.getString("csclbh");//措施编号
		if (StringUtils.isNotBlank(csfs) || StringUtils.isBlank(csclbh)) {
			return;
		}
		TXtJdcscl csclByBh = csclCacheLocal.getCsclByBh(csclbh);
		if (null != csclByBh) {
			item.set("dataName", csclByBh.getCBhJszy());
		}

	}

	/**
	 * "type" is true when any parameter value holds both "@{" and "}", and "data" carries every
	 * name-to-value pair; a blank zybh returns "type" false with no "data".
	 */
	public Object jqSelectList108e7_onChangeServer(Item item) {
		String zybh = ArteryParamUtil.getStringTrim("zybh");
		JSONObject json = new JSONObject();
		if (StringUtils.isBlank(zybh)) {
			json.put("type", false);
			return json;
		}
		List<Zycs> zycslist = nbZyService.getZycsByZybh(zybh);
		Map<String, String> valMap = new HashMap<>();
		boolean hasTpf = false;
		for (Zycs zycs : zycslist) {
			String value = zycs.getcCsz();
			valMap.put(zycs.getcCsmc(), zycs.getcCsz());
			if (value.contains("@{") && value.contains("}")) {
				hasTpf = true;
			}
		}
		json.put("type", hasTpf);
		json.put("data", valMap);
		return json;
	}

	/**
	 * Same check for the receiving resource selector.
	 */
	public Object jqSelectList180f9_onChangeServer(Item item) {
		String zybh = ArteryParamUtil.getStringTrim("zybh");
		JSONObject json = new JSONObject();
		if (StringUtils.isBlank(zybh)) {
			json.put("type", false);
			return json;
		}
		List<Zycs> zycslist = nbZyService.getZycsByZybh(zybh);
		Map<String, String> valMap = new HashMap<>();
		boolean hasTpf = false;
		for (Zycs zycs : zycslist) {
			String value = zycs.getcCsz();
			valMap.put(zycs.getcCsmc(), zycs.getcCsz());
			if (value.contains("@{") && value.contains("}")) {
				hasTpf = true;
			}
		}
		json.put("type", hasTpf);
		json.put("data", valMap);
		return json;
	}

}
