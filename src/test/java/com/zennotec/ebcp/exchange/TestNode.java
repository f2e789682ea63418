package com.zennotec.ebcp.exchange;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import com.zennotec.artery.util.ArterySpringUtil;
import com.zennotec.drsp.sysconfig.SysConfigCache;
import com.zennotec.ebcp.exchange.router.RouterManager;
import com.zennotec.ebcp.exchange.xtpz.cache.JdcsclCache;

/**
 * Starts the module's Spring context as node {@code id} over an in-memory database, the way the web app does.
 */
public final class TestNode {

    /**
     * Only static helpers; no instances.
     */
    private TestNode() {
    }

    public static ClassPathXmlApplicationContext start(String id) {
        // a fresh database for each start, so test classes do not see each other's rows
        System.setProperty("db.url", "jdbc:h2:mem:" + id + System.nanoTime() + ";DB_CLOSE_DELAY=-1");
        // The context reads the node id when it starts, so it is set before the context is built.
        System.setProperty("exchange.current.node", id);
        return new ClassPathXmlApplicationContext("applicationContext.xml");
    }

    public static JdbcTemplate jdbc() {
        return new JdbcTemplate((javax.sql.DataSource) ArterySpringUtil.getBean("dataSource"));
    }

    /** Inserts a topology node owned by the unit {@code corp}. */
    public static void node(String id, String corp) {
        // n_sswx is always 1 for nodes made here.
        jdbc().update("insert into db_xtypt.t_xt_tpjg (c_bh, c_jdmc, c_ssdw, n_sswx) values (?, ?, ?, 1)", id, "node " + id, corp);
    }

    /** Inserts a valid strategy of type {@code cscl} from {@code from} to {@code to} with its detail row. */
    public static void line(String from, String to, String cscl, String sendPath, String receivePath) {
        // The strategy number is from followed by to, e.g. "D1" + "D2" = "D1D2", and its detail
        // row is "D1D2_xq". Both ends and the type are stored as given.
        String bh = from + to;
        jdbc().update("insert into db_xtypt.t_xt_jdcscl (c_bh, c_dqjd, c_mdjd, c_cscl, n_yx) values (?, ?, ?, ?, 1)", bh, from, to, cscl);
        jdbc().update("insert into db_xtypt.t_xt_jdcscl_xq (c_bh, c_bh_jdcscl, c_send_path, c_receive_path, n_dd) values (?, ?, ?, ?, 0)",
                bh + "_xq", bh, sendPath, receivePath);
    }

    /** Reloads the topology and strategy caches and the route table, as the admin forms' reload does. */
    public static void reload() {
        ((SysConfigCache) ArterySpringUtil.getBean("sysConfigCache")).init();
        ((JdcsclCache) ArterySpringUtil.getBean("jdcsclCache")).init();
        ((RouterManager) ArterySpringUtil.getBean("routerManager")).init();
    }
}
