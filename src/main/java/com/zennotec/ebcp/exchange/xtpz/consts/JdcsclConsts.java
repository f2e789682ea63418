/*
 * Holds shared constants for transfer strategies: a read-only two-way map from four strategy codes
 * to display labels, the schema name used to qualify tables in SQL, and the status value marking a
 * strategy effective.
 */
package com.zennotec.ebcp.exchange.xtpz.consts;

import com.zennotec.artery.services.config.ArteryConfigUtil;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.SortedBidiMap;
import org.apache.commons.collections.bidimap.DualTreeBidiMap;
import org.apache.commons.collections.bidimap.UnmodifiableSortedBidiMap;

public class JdcsclConsts {
	
	public static final BidiMap CSCL_CODEMAP ;
	static{
		SortedBidiMap cscl = new DualTreeBidiMap();
		cscl.put(CsclEnum.FTP.getName(), "ftp传输");
		cscl.put(CsclEnum.FTP_GZ.getName(), "ftp关闸传输");
		cscl.put(CsclEnum.EP.getName(), "传输交换平台");
		cscl.put(CsclEnum.LOCAL.getName(), "本地传输");
		// Decorating makes the map read-only, so later puts through CSCL_CODEMAP fail; lookups
		// work by code or by label.
		CSCL_CODEMAP = UnmodifiableSortedBidiMap.decorate(cscl);
	}
	
	/**
	 * Read from the configuration key ebcp.schema.ebcp, with db_xtypt passed as the default.
	 */
	public static String XTYPT_SCHEMA = ArteryConfigUtil.getProperty("ebcp.schema.ebcp", "db_xtypt");
	
	public static final int STATUS_YX = 1;
}
