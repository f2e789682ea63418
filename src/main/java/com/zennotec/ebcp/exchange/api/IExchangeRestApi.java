package com.zennotec.ebcp.exchange.api;

/** 
 * <pre>
 * 描　　述：rest服务接口
 * </pre>
 */
public interface IExchangeRestApi {
	/**
	 * <pre>
	 * 描　　述：根据发送方和接收方获取数据传输路径
	 * </pre>
	 * 
	 * @param fsf 发送方
	 * @param jsf 接收方
	 * @return 数据传输路径
	 */
	public String getRoute(String fsf, String jsf);
	
	/**
	 * <pre>
	 * 描　　述：根据当前拓扑节点和目标拓扑节点获取下一个拓扑节点
	 * </pre>
	 * 
	 * @param currentNode 当前拓扑节点
	 * @param destNode 目标拓扑节点
	 * @return 下一个拓扑节点
	 */
	public String getNextNode(String currentNode, String destNode);
}
