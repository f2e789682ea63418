/*
 * Collects the shared strings of the exchange module: parameter names for building and reading
 * packages, lock key prefixes, configuration keys, dataset member names and subsystem codes. The
 * nested enums wrap some of these strings so that callers can pass a typed value and read the
 * string back through lName(), key() or desc().
 */
package com.zennotec.ebcp.exchange.support;

/**
 * 平台交换常量类
 *
 */
public class ExchangeConst {

	//解析文件所需参数 文件路径
	public static final String PARAMS_FILE_DIR = "fileDir";
	/**
	 * DataSetConvertFile and FileConvertDataSet put this into their parameter map as the key, with
	 * PARAMS_FILE_TYPE_EXPORT or PARAMS_FILE_TYPE_IMPORT as the value.
	 */
	public static final String PARAMS_FILE_TYPE = "export";
	//解析文件所需参数 导出文件类型
	public static final String PARAMS_FILE_TYPE_EXPORT = "export";
	//解析文件所需参数  导入文件类型
	public static final String PARAMS_FILE_TYPE_IMPORT = "import";
	//ZIP的后缀名
	public static final String FILE_SUFFIX_ZIP = ".zip";

	//平台内部交换
	public static final String INNER_EXCHANGE_RECALL = "_exchange_recall_";
	//模块标识常量
	public static final String MODULE_EBSM = "EBSM";
	//消息交换参数转数据交换参数常量
	public static final int LOBPARAMTRAMSFER = 1;
	//消息交换参数转数据交换参数常量
	public static final int LOBTRAMSFERPARAM = 2;
	//远程命令接收结果
	public static final String REMOTE_EXECUTOR_RESULT = "remoteExecutorResult";
	//接受处理数据锁定key值前缀
	public static final String TRANSFER_RECEIVE_LOCK_PRIFIX = "ebcp.exchange.taskTrigger.lock.";
	//接收处理数据锁定key值默认值
	public static final String TRANSFER_RECEIVE_LOCK_DEFAULT = "defaultDataReceiverLock";
	//文件传输到下级平台的存储路径
	public static final String EXCHANGE_FTP_UPLOAD_FOLDER_DESTTPJG_INDIVIDUAL = "exchange.ftp.upload.folder.destTpjg.individual";

	//--------数据集常量start-----
	//数据集ENTITYID常量 ·EBSM·
	@Deprecated
	public static final String DATASET_ENTITY_ID_EBSM = "EBSM";
	//数据集成员常量  ·远程节点·
	public static final String DATASET_MEMBER_ID_REMOTE_NODE = "_ebcp_exchange_remote_node_";
	//数据集成员常量  ·远程节点名称·
	public static final String DATASET_MEMBER_ID_REMOTE_NODENAME = "_ebcp_exchange_remote_nodename_";
	//数据集成员常量  ·请求的外部接口标识·
	public static final String DATASET_MEMBER_ID_EXTERNAL_INTERFACE = "_ebcp_exchange_extenal_interface_";
	//数据集成员常量  ·所属的子系统·
	public static final String DATASET_MEMBER_ID_SUBSYSTEM = "_ebcp_exchange_subsystem_";
	//数据集成员常量  ·所属的子系统：EBSM消息中心·
	public static final String DATASET_MEMBER_ID_SUBSYSTEM_EBSM = "EBSM";
	//数据集成员常量  ·所属的子系统：高清直播通讯中心·
	public static final String DATASET_MEMBER_ID_SUBSYSTEM_SYNC = "SYNC";
	//数据集成员常量  ·所属的子系统：自助开庭子系统·
	public static final String DATASET_MEMBER_ID_SUBSYSTEM_MONITOR = "MONITOR";
	//数据集成员常量  ·http传输方式模糊查询的后缀·
	public static final String EXCHANGE_HTTP_REMOTE_PLATFORM_POSTFIX = "平台";

	//服务暴露方式·输入流·
	public static final String EBSM_STREAM = "EBSM_STREAM";
	//服务暴露方式·消息中心暴露入参前缀·
	public static final String EBSM_MEMBER_FLAG_INPUTSTREAM = EBSM_STREAM;
	//服务暴露方式·消息中心暴露入参前缀分隔符·
	public static final String EBSM_MEMBER_SPLIT = "###";

	//平台消息同步异步处理标识
	public static final String EXCHANGE_TASK_ASYNC_FLAG = "_ebcp_exchange_async_";

	/**
	 * 传输类型
	 */
	public enum TransferType {
		/**
		 * Each constant carries its lower-case transport name, which lName() returns.
		 */
		EP("ep"),
		FTP("ftp"),
		HTTP("http");

		private String lName;

		TransferType(String lName) {
			this.lName = lName;
		}

		public String lName() {
			return this.lName;
		}
	}

	/**
	 * 数据集的实体ID
	 *
	 */
	public static enum DataSetEntity {
		/**
		 * These constants carry no field, so their names are the entity ids; DataSetConvertFile
		 * checks whether a data id starts with LOG.name() to choose the plain log file path.
		 */
		EBSM,
		MSG,
		LOG,
		SYNDATA
	}

	/**
	 * 数据集的成员
	 *
	 */
	public static enum DataSetMember {
		/**
		 * Seven members reuse the DATASET_MEMBER_ID constants above, so the enum and the string
		 * constants cannot drift apart, while RESULT uses a literal key.
		 */
		REMOTE_NODE(DATASET_MEMBER_ID_REMOTE_NODE),
		REMOTE_NODENAME(DATASET_MEMBER_ID_REMOTE_NODENAME),
		EXTERNAL_INTERFACE(DATASET_MEMBER_ID_EXTERNAL_INTERFACE),
		RESULT("result"),
		SUBSYS(DATASET_MEMBER_ID_SUBSYSTEM),
		SUBSYS_EBSM(DATASET_MEMBER_ID_SUBSYSTEM_EBSM),
		SUBSYS_SYNC(DATASET_MEMBER_ID_SUBSYSTEM_SYNC),
		SUBSYS_MONITOR(DATASET_MEMBER_ID_SUBSYSTEM_MONITOR);

		private String key;

		DataSetMember(String key) {
			this.key = key;
		}

		public String key() {
			return this.key;
		}
	}

	/**
	 * 提供给外部使用的常量
	 *
	 */
	public static enum ExchageOuterKey {
		//发送端接收结果超时时间的key
		WAIT_RETURN_TIMEOUT("exchange.remote.service.return.timeout", "发送端接收结果超时时间的key 供外部使用的key"),
		//需要响应结果
		NEED_RESPONSE("_ebcp_exchange_need_response", "需要响应结果"),
		/**
		 * The lone semicolon ends the constant list so that the fields and constructor can follow;
		 * new keys go before it.
		 */
		;
		private String key;
		private String desc;

		/**
		 * desc only holds a readable description; lookups go through key().
		 */
		ExchageOuterKey(String key, String desc) {
			this.key = key;
			this.desc = desc;
		}

		public String key() {
			return this.key;
		}

		public String desc() {
			return this.desc;
		}
	}
}
