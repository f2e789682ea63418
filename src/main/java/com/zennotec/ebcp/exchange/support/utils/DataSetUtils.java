/*
 * Reads and writes members of a nested DataSet tree and resolves topology nodes for an
 * organisation. Member lookups walk each DataSource, its DataObjects and their child DataSources
 * depth-first. The proxy route and the destination topology id are stored as members of the EBSM
 * entity, and the corp id is read from COMMONVARIABLE. getTpjgByCorpId reads topology nodes from
 * the "sysConfigCache" cache. It tries a node owned directly by the corp, then a configured
 * default keyed by the initials of the unit-type name (looked up through JDBC), then nodes owned
 * by units on the corp's organisation path.
 */
package com.zennotec.ebcp.exchange.support.utils;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.zennotec.artery.service.organ.IBaseOrgan;
import com.zennotec.artery.service.organ.util.ArteryOrganUtil;
import com.zennotec.artery.services.config.ArteryConfigUtil;
import com.zennotec.artery.util.ArteryUtil;
import com.zennotec.drsp.resource.dataengine.data.DataMember;
import com.zennotec.drsp.resource.dataengine.data.DataObject;
import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.drsp.resource.dataengine.data.DataSource;
import com.zennotec.drsp.sysconfig.SysConfigCache;
import com.zennotec.drsp.sysconfig.bean.TXtTpjg;
import com.zennotec.ebcp.exchange.support.ExchangeConst;
import com.zennotec.ebcp.exchange.support.exception.ReceiveException;
import com.zennotec.summer.util.cache.CacheManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class DataSetUtils {

    /**
     * 基础系统平台表名
     */
    private static final String EBCPSCHEMA = ArteryConfigUtil.getProperty(
			"ebcp.schema.ebsm",
			"DB_XTYPT");
	
	private static final Logger LOG = LoggerFactory.getLogger(DataSetUtils.class);

	/**
	 * 代理路由分隔符
	 */
	private static final String ROUTER_SPLIT = "###";
	/**
	 * 代理路由实体属性名
	 */
	private static final String PROXY_ROUTER = "_ebcp_exchange_proxy_router_";
	
	/**
	 * 目的拓扑结构id
	 * 保存在DataSet中的目的拓扑结构
	 * 跨平台模式下使用
	 */
	
	private static final String DEST_TPJG = "_ebcp_exchage_dest_tpjg";

	/**
	 * 平台公共变量实体属性名
	 */
	private static final String COMMONVARIABLE = "COMMONVARIABLE";
	/**
	 * corpid属性名
	 */
	public static final String CORP_ID = "CorpId";

	public static void addDataSetValue(DataSet dataSet, String entityId,
			String memberId, Object value) {

		// The lookup also searches nested child sources, so a matching source found deep in the
		// tree receives the member.
		DataSource source = getDataSource(dataSet.getDataSoures(), entityId);

		DataMember dm = new DataMember();
		dm.setFieldName(memberId);
		dm.setFieldValue(value);
		dm.setMemberId(memberId);

		// A new source gets exactly one DataObject, and an existing source always takes the member
		// on its first object, so the method relies on objects.get(0) being present.
		if (source == null) {
			source = new DataSource();
			source.setEntityId(entityId);
			DataObject dataObject = new DataObject();
			source.addDataObject(dataObject);
			dataSet.addDataSource(source);
			dataObject.addDataMember(dm);
		} else {
			source.getObjects().get(0).addDataMember(dm);
		}
	}

	/**
	 * Depth-first search by entity id, with only the stored id trimmed. It does not stop at the
	 * first hit: later matches overwrite earlier ones, so the last match in traversal order is
	 * returned. Children of a source are searched only when that source itself does not match. It
	 * returns null for a null or empty list.
	 */
	public static DataSource getDataSource(List<DataSource> sourceList,
			String entityId) {
		DataSource ds = null;
		if (sourceList != null && sourceList.size() > 0) {
			for (DataSource data : sourceList) {
				if (data.getEntityId().trim().equals(entityId)) {
					ds = data;
				} else {
					List<DataObject> dataObjectList = data.getObjects();
					for (DataObject dataObject : dataObjectList) {
						List<DataSource> dList = dataObject.getDataSources();
						DataSource found = getDataSource(dList, entityId);
						if (found != null) {
							ds = found;
						}
					}

				}
			}
		}

		return ds;
	}

	/**
	 * 获取dataset中值对象
	 * 
	 * @param dataSet
	 * @param memberId
	 * @return
	 */
	public static String getDataValue(DataSet dataSet, String memberId) {
		List<DataMember> listDataMembers = getDataMembers(dataSet, memberId);
		DataMember dataMember = null;
		if (CollectionUtils.isEmpty(listDataMembers)) {
			return null;
		} else {
			// The first member in pre-order wins: an outer object's member comes before those of
			// its child entities. A non-null value is converted with String.valueOf, so a number 5
			// comes back as "5".
			dataMember = listDataMembers.get(0);
			return dataMember.getFieldValue() == null ? null : String.valueOf(dataMember.getFieldValue());
		}
	}

	/**
	 * 获取DataSet中的明细值
	 * 
	 * @param dataSet
	 * @param memberId
	 * @return
	 */
	public static List<DataMember> getDataMembers(DataSet dataSet,
			String memberId) {
		// Every match is collected, including duplicates from different objects or nesting levels,
		// in pre-order. The result is empty, never null, when nothing matches.
		List<DataMember> listDataMembers = new ArrayList<DataMember>();
		List<DataSource> listDataSources = dataSet.getDataSoures();
		for (DataSource dataSource : listDataSources) {
			for (DataObject dataObject : dataSource.getObjects()) {
				addDataMembers(memberId, listDataMembers, dataObject);
			}
		}
		return listDataMembers;
	}
	
	
	/**
	 * 添加memberId的记录到listDataMembers中
	 * 递归法，如果子实体下有明细
	 * 或者子实体下有子子实体
	 * @param memberId
	 * @param listDataMembers
	 * @param parentDataObject
	 */
	private static void addDataMembers(String memberId,
			List<DataMember> listDataMembers, DataObject parentDataObject) {
		// The object's own member is added before recursing, which gives the pre-order that
		// getDataValue relies on.
		addDataMember(memberId,listDataMembers,parentDataObject);
		addFromEntity(memberId,listDataMembers,parentDataObject);
	}

	/**
	 * 递归向子实体取明细值
	 * @param memberId
	 * @param listDataMembers
	 * @param parentDataObject
	 */
	private static void addFromEntity(String memberId,List<DataMember> listDataMembers,DataObject parentDataObject) {
		List<DataSource> listDataSources = parentDataObject.getDataSources();
		if(CollectionUtils.isEmpty(listDataSources)){
			//没有子实体对象
			return;
		}
		for (DataSource dataSource : listDataSources) {
			List<DataObject> childDataObjects = dataSource.getObjects();
			for (DataObject childDataObject : childDataObjects) {
				addDataMembers(memberId,listDataMembers,childDataObject);
			}
		}
	}

	/**
	 * 添加当前实体属性的值
	 * @param memberId
	 * @param listDataMembers
	 * @param parentDataObject
	 */
	private static void addDataMember(String memberId,
			List<DataMember> listDataMembers, DataObject parentDataObject) {
		Map<String, DataMember> mapMembers = parentDataObject.getMemberIdKeyDataMemberValueMap();
		// The containsKey check means a member whose stored value is null is still added.
		if(! mapMembers.containsKey(memberId)){
			//如果当前实体中没有当前属性，则返回
			return;
		}
		DataMember dataMember = mapMembers.get(memberId);
		listDataMembers.add(dataMember);
	}
	
	public static DataSet getDataSetFromJsonOld(JSONObject jsonObject) {
		try {
			// Any parse failure is logged only at debug level and becomes null, so callers must
			// check for null.
			return DataSet.fromJSON(jsonObject.toString());
		} catch (Exception e) {
			LOG.debug("从json解析DataSet失败", e);
			return null;
		}
	}

	/**
	 * 将当前代理记录到DataSet中
	 * 
	 * @param dataSet
	 * @param current
	 */
	public static void pushProxyRouter(DataSet dataSet, String current) {
		// The route is a flat string in which each hop is prefixed by "###". Pushing "a" and then
		// "b" yields "###a###b".
		String router = (String) dataSet.getSingleMemberValue(ExchangeConst.DataSetEntity.EBSM.name(), PROXY_ROUTER);
		/*如果没有，开始一个路由*/
		if(router == null){
			router = ROUTER_SPLIT+current;
		}else{
			router = router+ROUTER_SPLIT+current;
		}
		dataSet.addDataSetValue(ExchangeConst.DataSetEntity.EBSM.name(), PROXY_ROUTER,router);
		LOG.debug("router: {}",router);
	}

	/**
	 * 从DataSet中弹出最后clientId
	 * 
	 * @param dataSet
	 * @return
	 * @throws ReceiveException 
	 */
	public static String popProxyRouter(DataSet dataSet) throws ReceiveException {
		String router = (String) dataSet.getSingleMemberValue(ExchangeConst.DataSetEntity.EBSM.name(), PROXY_ROUTER);
		LOG.debug("router: {}",router);
		if(router == null){
			throw new ReceiveException("no valid router to send back result");
		}
		// Returns the text after the last separator, for example "b" from "###a###b". The stored
		// route is left unchanged.
		return StringUtils.substringAfterLast(router, ROUTER_SPLIT);
	}
	
	/**
	 * 获取单值
	 * @param dataSet
	 * @param entityId
	 * @param memberId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getSingleValue(DataSet dataSet,String entityId,String memberId){
		if(dataSet == null){
			return null;
		}
		// The unchecked cast means a wrong T surfaces as a ClassCastException at the caller's
		// assignment, not here.
		return (T) dataSet.getSingleMemberValue(entityId, memberId);
	}

	/**
	 * 将目的拓扑结构全路由代码记录到DataSet中
	 * @param dataSet
	 * @param destTpjg
	 */
	public static void pushDestTpjg(DataSet dataSet, String destTpjg) {
		dataSet.addDataSetValue(ExchangeConst.DataSetEntity.EBSM.name(), DEST_TPJG, destTpjg);
		LOG.debug("【ebcp-exchange】 destTpjg: {}",destTpjg);
	}
	
	/**
	 * 从DataSet中获取destTpjg
	 * 当目的拓扑结构存在话，表示跨平台
	 * @param dataSet
	 * @return
	 */
	public static String popDestTpjg(DataSet dataSet) {
		// Reads the value without removing it. A non-null result marks a cross-platform exchange.
		return (String) dataSet.getSingleMemberValue(ExchangeConst.DataSetEntity.EBSM.name(), DEST_TPJG);
	}
	
	/**
	 * 从缓存中根据corpid获取拓扑结构对象,
	 * 有可能用到跨平台的交换传送也可能不存在，因此考虑本平台已定义的缺省拓扑结构
	 * @param corpId
	 * @return
	 */
	public static TXtTpjg getTpjgByCorpId(String corpId) {
		SysConfigCache cache = (SysConfigCache) CacheManager.getCache("sysConfigCache");
		Map<String, TXtTpjg> mapTpjgs = cache.getMapTpjgs();
		Collection<TXtTpjg> tpjgs = mapTpjgs.values();
		TXtTpjg tempNode = getCurrentTpjg(tpjgs, corpId);
		if (tempNode != null) {
			return tempNode;
		}
		LOG.debug("【{}】对应拓扑结构非本平台,从配置文件查找默认拓扑结构", corpId);
		// The stage order is a direct owner match, then the configured default for the unit type,
		// then a search along the corp path.
		Boolean isDefaultTpjg = ArteryConfigUtil.getBoolProperty("cscl.defaulttpjg.exist");
		if (isDefaultTpjg) {
			String dwlxjp = getDwlxByCorpId(corpId);
			// The key is "defaulttpjg_" plus the lowercase initials from getDwlxByCorpId. A blank
			// or missing property, or a number absent from the cache, falls through to the path
			// search.
			String defaultTpjgBh = ArteryConfigUtil.getProperty("defaulttpjg_" + dwlxjp);
			if (StringUtils.isNotBlank(defaultTpjgBh)) {
				defaultTpjgBh = defaultTpjgBh.trim();
			}
			tempNode = mapTpjgs.get(defaultTpjgBh);
			if (defaultTpjgBh != null && tempNode != null) {
				LOG.debug("获取到【{}】对应的拓扑结构编号为【{}】", corpId, defaultTpjgBh);
				return tempNode;
			}
		}
		LOG.debug("【{}】对应拓扑结构未在配置文件配置或配置为不读配置文件！", corpId);

		// 选取corpId对应单位树上的拓扑结构
		tempNode = getParentTpjg(tpjgs, corpId);
		if (tempNode == null) {
			LOG.debug("未获取到【{}】对应的拓扑结构", corpId);
		} else {
			LOG.debug("获取到【{}】对应的拓扑结构编号为【{}】", corpId, tempNode.getCBh());
		}

		return tempNode;
	}

	/**
	 * 根据单位编号获取单位类型名称的拼音简拼
	 * @param corpId
	 * @return
	 */
	public static String getDwlxByCorpId(String corpId) {

		// The subquery maps the unit number to its type code, and the outer query returns that
		// type's name.
		String sql = "SELECT c_dwlx_mc dwlxmc from " + EBCPSCHEMA + ".t_si_dwlx where c_bh = (SELECT c_dwlx FROM "
				+ EBCPSCHEMA + ".t_si_dw WHERE c_bh_dw=?)";
		JdbcTemplate jdbcTemplate = ArteryUtil.getJdbcTemplate("dataSource");
		List<String> dwlxmc = jdbcTemplate.queryForList(sql, new Object[] { corpId }, String.class);

		// When there is no row or the initials cannot be built, the result is null, which the
		// caller then uses in the property key.
		if (CollectionUtils.isEmpty(dwlxmc)) {
			LOG.error("根据单位编号【{}】未获取到单位类型名称", corpId);
			return null;
		}
		try {
			return getPinYin(dwlxmc.get(0));
		} catch (Exception e) {
			LOG.error("根据单位类型名称【{}】获取单位类型简拼失败！", dwlxmc.get(0), e);
			return null;
		}
	}

	/**
	 * 汉字转化为拼音首字母（小写）
	 * @param text
	 * @return
	 * @throws Exception
	 */
	public static String getPinYin(String text) throws Exception {
		StringBuilder str = new StringBuilder();
		try {
			String[] pinyins = null;
			HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
			format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			format.setVCharType(HanyuPinyinVCharType.WITH_V);
			// Each Han character in U+4E00 to U+9FA5 becomes its first pinyin reading, without
			// tone and with "v" for ü, capitalised. Other characters are capitalised as they are.
			// Removing every lowercase letter then keeps only initials. Two characters read "fa"
			// and "yuan" give "FaYuan", then "FY", then "fy". Digits and uppercase letters
			// survive, and lowercase ASCII letters survive because they were capitalised first.
			char[] input = StringUtils.trimToEmpty(text).toCharArray();
			for (char c : input) {
				if (Character.toString(c).matches("[\\u4E00-\\u9FA5]+")) {
					pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
					str.append(StringUtils.capitalize(pinyins[0]));
				} else {
					str.append(StringUtils.capitalize(Character.toString(c)));
				}
			}
		} catch (Exception e) {
			throw new Exception("获取汉字拼音失败!", e);
		}
		return org.apache.commons.lang3.StringUtils.replacePattern(str.toString(), "[a-z]", "").toLowerCase();
	}

	/**
	 * 获取本平台已定义的拓扑结构
	 * @param tpjgs
	 * @param corpId
	 * @return
	 */
	public static TXtTpjg getCurrentTpjg(Collection<TXtTpjg> tpjgs, String corpId) {
		TXtTpjg node = null;
		// Among the nodes owned by corpId, the first with NSswx equal to 1 is returned at once.
		// Otherwise the last owned node in iteration order is returned, or null.
		for (TXtTpjg entryNode : tpjgs) {
			if (entryNode.getCSsdw().equals(corpId)) {
				node = entryNode;
				if (node.getNSswx() != null && 1 == node.getNSswx()) {
					return node;
				}
			}
		}
		return node;
	}

	/**
	 * 获取corpId对应单位路径上的拓扑结构，从路径末端向前查找
	 * 
	 * @param tpjgs
	 *            拓扑结构集合
	 * @param corpId
	 *            单位id
	 * @return 单位路径上的拓扑结构
	 */
	public static TXtTpjg getParentTpjg(Collection<TXtTpjg> tpjgs, String corpId) {
		// In the first pass, any node on the path with NSswx equal to 1 wins immediately. Other
		// matches are kept as candidates.
		List<IBaseOrgan> listOrgan = ArteryOrganUtil.getCorpPath(corpId);
		TXtTpjg node = null;
		List<TXtTpjg> tempList = Lists.newArrayList();
		for (TXtTpjg entryNode : tpjgs) {
			for (IBaseOrgan iBaseOrgan : listOrgan) {
				if (entryNode.getCSsdw().equals(iBaseOrgan.getId())) {
					node = entryNode;
					if (node.getNSswx() != null && 1 == node.getNSswx()) {
						return node;
					}
					tempList.add(entryNode);
				}
			}
		}

		// The second pass walks the path from its last element to its first and returns the first
		// candidate whose owner matches. Every candidate matched some path unit, so this pass
		// returns whenever tempList is non-empty. The final return is reached only with no
		// candidates, and node is then null.
		int size = listOrgan.size() - 1;
		for (int j = size; j >= 0; j--) {
			IBaseOrgan iBaseOrgan = listOrgan.get(j);
			for (TXtTpjg entryNode : tempList) {
				if (entryNode.getCSsdw().equals(iBaseOrgan.getId())) {
					node = entryNode;
					return node;
				}
			}
		}
		return node;
	}

	/**
	 * <p>
	 * 方法说明：从DataSet中取出CorpId字段的值
	 * </p>
	 * 
	 * @param dataSet
	 * @return
	 */
	public static String popCorpId(DataSet dataSet) {
		// Reads the CorpId member of the COMMONVARIABLE entity without removing it.
		return (String) dataSet.getSingleMemberValue(COMMONVARIABLE, CORP_ID);
	}
	
	/**
	 * 获取拓扑结构节点对应的单位id
	 * 
	 * @param tpjgid
	 *            拓补结构编号
	 * @return tpjgid对应的单位id
	 */
	public static String getCorpidByTpjgid(String tpjgid) {
		SysConfigCache cache = (SysConfigCache) CacheManager.getCache("sysConfigCache");
		Map<String, TXtTpjg> mapTpjgs = cache.getMapTpjgs();
		Iterator<Map.Entry<String, TXtTpjg>> tpjgs = mapTpjgs.entrySet().iterator();
		// Nodes are matched on their CBh value by scanning the entries, not by map key.
		String corpid = getCurrentCorpid(tpjgs, tpjgid);
		// A blank owner id is reported as null, the same as no match.
		if (StringUtils.isBlank(corpid)) {
			return null;
		}
		return corpid;
	}

	/**
	 * 获取本平台中与拓补结构节点对应的corpid
	 * 
	 * @param tpjgs
	 * @param tpjgid
	 * @return
	 */
	public static String getCurrentCorpid(Iterator<Map.Entry<String, TXtTpjg>> tpjgs, String tpjgid) {
		while(tpjgs.hasNext()){
			Map.Entry<String, TXtTpjg> entry = tpjgs.next();
			TXtTpjg entryNode = entry.getValue();
			// Returns the owner of the first node in iteration order whose number equals tpjgid.
			if (StringUtils.equals(entryNode.getCBh(),tpjgid)) {
				return entryNode.getCSsdw();
			}
		}
		return null;
	}
}
