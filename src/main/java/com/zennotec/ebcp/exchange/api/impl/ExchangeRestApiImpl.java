package com.zennotec.ebcp.exchange.api.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennotec.artery.util.ArterySpringUtil;
import com.zennotec.ebcp.exchange.api.IExchangeRestApi;
import com.zennotec.ebcp.exchange.router.RouterManager;
import com.zennotec.ebcp.exchange.support.utils.DataSetUtils;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * <pre>
 * 描　　述：rest服务实现类
 * </pre>
 */
@Path("/service/exchange")
public class ExchangeRestApiImpl implements IExchangeRestApi {

	/**
	 * The router bean is looked up once when this resource is built, not injected.
	 */
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	private RouterManager routerManager = (RouterManager)ArterySpringUtil.getBean("routerManager");
	
	/** 
	 * <pre>
	 * 描　　述：根据发送方和接收方获取数据传输路径
	 * </pre>
	 * 
	 * @param fsf 发送方
	 * @param jsf 接收方
	 * @return 数据传输路径
	 */
	@Override
	@GET
	@Path("getRoute")
	@Produces("text/plain;charset=utf-8")
	public String getRoute(@QueryParam(value = "fsf") String fsf, @QueryParam(value = "jsf") String jsf) {
		JSONObject message = new JSONObject();
		//拓扑节点JSONArray
		JSONArray ptNodeJsonArray = new JSONArray();
		//源拓扑节点
		String startNode = DataSetUtils.getTpjgByCorpId(fsf).getCBh();
		//目标拓扑节点
		String destNode = DataSetUtils.getTpjgByCorpId(jsf).getCBh();
		ptNodeJsonArray.add(startNode);
		//递归
		getNextNode(ptNodeJsonArray, startNode, destNode);
		// False only when the walk met a node twice and cleared the path.
		if (ptNodeJsonArray.size() > 0) {
			logger.debug("【exchange_REST接口服务】查询从发送方[{}]到接收方[{}]的传输路径成功!", fsf, jsf);
		} else {
			logger.debug("【exchange_REST接口服务】未查询到从发送方[{}]到接收方[{}]的传输路径!", fsf, jsf);
		}
		message.put("fsf", fsf);
		message.put("jsf", jsf);
		message.put("nodes", ptNodeJsonArray);
		return message.toJSONString();
	}

	/**
	 * <pre>
	 * 描　　述：根据当前拓扑节点和目标拓扑节点获取下一个拓扑节点
	 * </pre>
	 * 
	 * @param currentNode 当前拓扑节点
	 * @param endNode 目标拓扑节点
	 * @return 下一个拓扑节点
	 */
	@Override
	@GET
	@Path("getNextNode")
	@Produces("text/plain;charset=utf-8")
	public String getNextNode(@QueryParam(value = "currentNode") String currentNode, @QueryParam(value = "endNode") String endNode) {
		JSONObject nextNodeJsonObject = new JSONObject();
		String nextNode = routerManager.getNextTpjg(currentNode, endNode);
		if (StringUtils.isBlank(nextNode)) {
			logger.debug("【exchange_REST接口服务】未查询到当前拓扑节点[{}]的下一个节点", currentNode);
			return nextNodeJsonObject.toJSONString();
		}
		// Checked after the blank test, so a same-node query still needs a routed answer to return
		// the end node.
		if (StringUtils.equals(currentNode, endNode)) {
			logger.debug("【exchange_REST接口服务】查询的当前拓扑节点[{}]和目的节点一样,返回该节点", currentNode);
			nextNode = endNode;
		}
		logger.debug("【exchange_REST接口服务】查询当前拓扑节点[{}]的下一个节点成功！", currentNode);
		nextNodeJsonObject.put("node", nextNode);
		return nextNodeJsonObject.toJSONString();
	}
	
	/**
	 * <pre>
	 * 描　　述：递归遍历拓扑节点查询器，查询路由
	 * </pre>
	 * 
	 * @param ptNodeJsonArray 拓扑节点JSONArray
	 * @param currentNode 当前拓扑节点
	 * @param destNode 目标拓扑节点
	 */
	private void getNextNode(JSONArray ptNodeJsonArray, String currentNode, String destNode) {
		// Blank input ends the walk; a blank next node from the router also stops here after being
		// added to the path.
		if (StringUtils.isBlank(currentNode) || StringUtils.isBlank(destNode)) {
			return;
		}
		// 获取下一个节点信息
		String nextNode = routerManager.getNextTpjg(currentNode, destNode);

		// Recurses until the router returns the destination; a loop in routing data clears the
		// path, as no route exists. Example: A to C via B gives [A, B, C].
		if (!StringUtils.equals(nextNode, destNode)) {
			if (ptNodeJsonArray.contains(nextNode)) {
				ptNodeJsonArray.clear();
				return;
			}
			// 继续递归
			ptNodeJsonArray.add(nextNode);
			getNextNode(ptNodeJsonArray, nextNode, destNode);
		} else {
			// 目标节点插入
			ptNodeJsonArray.add(destNode);
		}
	}
}
