/*
 * Drives the topology and strategy admin forms through FormServlet.run on one node context started
 * for the whole class. It checks the form answers and also the table rows, caches and routes that
 * the forms change. The shared in-memory database keeps every test's rows, so each test works on
 * its own node numbers. Setup adds a send resource and a receive resource that the local-strategy
 * form draws paths and a receive IP from. Most tests create nodes through nodes, which then
 * reloads the caches and route table so the forms and the router see them.
 */
package com.zennotec.ebcp.eform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.zennotec.artery.parse.dataset.domain.IPagableData;
import com.zennotec.artery.parse.support.FormServlet;
import com.zennotec.artery.util.ArterySpringUtil;
import com.zennotec.drsp.platformcommunication.bean.TXtJdcscl;
import com.zennotec.drsp.platformcommunication.bean.TXtJdcsclFtp;
import com.zennotec.drsp.sysconfig.ISysConfig;
import com.zennotec.drsp.sysconfig.bean.TXtTpjg;
import com.zennotec.ebcp.exchange.TestNode;
import com.zennotec.ebcp.exchange.router.RouterManager;

/** The admin forms run through the form engine stand-in against the started context. */
public class AdminFormsTest {

    /**
     * Package prefixes of the form logic classes; call is given the prefix joined with a class
     * name.
     */
    private static final String TPJG = "com.zennotec.ebcp.eform.xtpz.tpjg.";
    private static final String CSCL = "com.zennotec.ebcp.exchange.xtpz.jdcscl.";
    private static final String DRSP = "com.zennotec.drsp.platformcommunication.eform.jdcscl.";

    private static ClassPathXmlApplicationContext context;

    @BeforeClass
    public static void start() {
        context = TestNode.start("A");
        // a send and a receive directory resource; the receive directory is entered on the form
        TestNode.jdbc().update("insert into db_xtypt.t_si_zy (c_bh, n_lx, c_zymc, n_zyyt) values ('ZS', 5, 's', 1), ('ZR', 5, 'r', 1)");
        TestNode.jdbc().update("insert into db_xtypt.t_si_zycs (c_bh, c_bh_zy, c_csmc, c_csz) values"
                + " ('S1', 'ZS', '根目录', '/out'), ('R1', 'ZR', '根目录', '@{接收目录}'), ('R2', 'ZR', 'IP', '10.0.0.2')");
    }

    @AfterClass
    public static void stop() {
        context.close();
    }

    /** The return value of a form method called with the given parameter name/value pairs. */
    private static Object call(String logicClass, String method, String... params) throws Exception {
        // Parameters are flat name/value pairs: call(X, m, "nodeId", "L1") runs m with {nodeId=L1}
        // and returns the result entry of the answer.
        return FormServlet.run(logicClass, method, map(params)).get("result");
    }

    private static Map<String, String> map(String... pairs) {
        Map<String, String> map = new HashMap<String, String>();
        // Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException on
        // the last name; map() with no arguments gives the empty map a failed delete answers.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static List<?> rows(Object page) {
        // List data sources answer a page; any other return type fails this cast.
        return ((IPagableData) page).getRows();
    }

    private static void nodes(String... ids) {
        for (String id : ids) {
            // Each node's unit is its number in lower case, so node L1 belongs to unit l1.
            TestNode.node(id, id.toLowerCase());
        }
        // One reload after all the inserts, so caches and routes pick up every new node at once.
        TestNode.reload();
    }

    private static String saveLocal(String from, String to, int yx) throws Exception {
        // Posts a local strategy between the two nodes over ZS and ZR with receive path /in/<to>,
        // and returns the res entry of the form's answer: ok, repeat or valid in these tests.
        return (String) ((Map<?, ?>) call(CSCL + "Xzjdcscl", "jqButton82ff4_onClickServer", "jdcsclVo", "{\"dqjd\":\"" + from
                + "\",\"mdjd\":\"" + to + "\",\"cscl\":\"local\",\"yx\":" + yx + ",\"CBhFszy\":\"ZS\",\"CBhJszy\":\"ZR\","
                + "\"receivePath\":\"/in/" + to + "\",\"dd\":0}")).get("res");
    }

    private static String nextNode(String from, String to) {
        // Next node from one node towards another, or null when the router has no route.
        return ((RouterManager) ArterySpringUtil.getBean("routerManager")).getNextTpjg(from, to);
    }

    @Test
    public void bjtpjgSavesANewTopNodeAndAChild() throws Exception {
        // A top node is posted with the text null as pNodeId, and the answer echoes a real null;
        // the child's answer echoes its parent T1.
        assertEquals(map("rs", "OK", "pNodeId", null), call(TPJG + "Bjtpjg", "jqButtonSave_onClickServer", "_type", "insert", "pNodeId", "null",
                "tpjg", "{\"cBh\":\"T1\",\"cJdmc\":\"top\"}"));
        assertEquals(map("rs", "OK", "pNodeId", "T1"), call(TPJG + "Bjtpjg", "jqButtonSave_onClickServer", "_type", "insert",
                "pNodeId", "T1", "tpjg", "{\"cBh\":\"T2\",\"cJdmc\":\"child\"}"));
        assertEquals("T1", ((ISysConfig) ArterySpringUtil.getBean("sysConfig")).getTpjgOf("T2").getCSjjdbh());
    }

    @Test
    public void tpjglbListsTheChildrenOfANode() throws Exception {
        nodes("L1", "L2");
        // Makes L2 a child of L1, so the list for L1 holds exactly that one row.
        TestNode.jdbc().update("update db_xtypt.t_xt_tpjg set c_sjjdbh = 'L1' where c_bh = 'L2'");
        List<?> rows = rows(call(TPJG + "Tpjglb", "ds_rs_getTpjgLists", "nodeId", "L1"));
        assertEquals(1, rows.size());
        assertEquals("L2", ((TXtTpjg) rows.get(0)).getCBh());
    }

    @Test
    public void tpjgpzDeletesALeaf() throws Exception {
        nodes("P1");
        // P1 has no children and no node info, so the delete succeeds and sysConfig no longer
        // finds it.
        assertEquals(map("rs", "OK", "pNodeId", null), call(TPJG + "Tpjgpz", "jqImageDelete_onClickServer", "nodeId", "P1"));
        assertNull(((ISysConfig) ArterySpringUtil.getBean("sysConfig")).getTpjgOf("P1"));
    }

    @Test
    public void bjjdxxSavesTheNodeInfoOfANode() throws Exception {
        assertEquals(map("rs", "OK", "nodeId", "J1"), call("com.zennotec.ebcp.exchange.xtpz.tpjg.Bjjdxx",
                "jqButtonSave_onClickServer", "_type", "insert", "nodeId", "J1", "jdxx", "{\"cBsmc\":\"exchange\"}"));
        assertEquals("exchange", ((ISysConfig) ArterySpringUtil.getBean("sysConfig")).getJdxx("J1", "exchange").getCBsmc());
    }

    @Test
    public void topologyFormsRefuseATakenOrBlankNumberAndDeletingANodeInUse() throws Exception {
        nodes("R1", "R2");
        TestNode.jdbc().update("update db_xtypt.t_xt_tpjg set c_sjjdbh = 'R1' where c_bh = 'R2'");
        // Node info on R2 marks it as in use.
        TestNode.jdbc().update("insert into db_xtypt.t_xt_jdxx (c_bh, c_jdbh) values ('X1', 'R2')");
        assertEquals("exist", call(TPJG + "Bjtpjg", "jqInputCBh_onValidServer", "_type", "insert", "bh", "R1"));
        // A blank number gets the same exist answer as a taken one.
        assertEquals("exist", call(TPJG + "Bjtpjg", "jqInputCBh_onValidServer", "_type", "insert", "bh", " "));
        // R2 is a leaf with node info, answered hasjdxx with its parent R1; R1 has a child,
        // answered notleaf with no parent.
        assertEquals(map("hasjdxx", "OK", "pNodeId", "R1"), call(TPJG + "Tpjglb", "jqLinkDelete_onClickServer", "nodeId", "R2"));
        assertEquals(map("notleaf", "OK", "pNodeId", null), call(TPJG + "Tpjglb", "jqLinkDelete_onClickServer", "nodeId", "R1"));
    }

    @Test
    public void xzjdcsclSavesAStrategyWithItsResourcesAndTheRouteFollows() throws Exception {
        nodes("S1", "S2");
        assertEquals("ok", saveLocal("S1", "S2", 1));
        // H2 reports column labels in upper case, hence the upper-case map keys.
        assertEquals(map("C_SEND_PATH", "/out", "C_RECEIVE_PATH", "/in/S2", "C_RECEIVE_IP", "10.0.0.2"), TestNode.jdbc().queryForMap(
                "select c_send_path, c_receive_path, c_receive_ip from db_xtypt.t_xt_jdcscl_xq x join db_xtypt.t_xt_jdcscl c"
                + " on x.c_bh_jdcscl = c.c_bh where c_dqjd = 'S1'"));
        // No reload here: the save alone puts S1 to S2 into the route table.
        assertEquals("S2", nextNode("S1", "S2"));
    }

    @Test
    public void jdcscllbListsNewestFirst() throws Exception {
        nodes("N1", "N2", "N3");
        saveLocal("N1", "N2", 2);
        saveLocal("N2", "N3", 2);
        // N2 to N3 was saved last, so it must be the first row.
        TXtJdcscl first = (TXtJdcscl) rows(call(CSCL + "Jdcscllb", "ds_rs1")).get(0);
        assertEquals("N2", first.getCDqjd());
    }

    @Test
    public void jdcscllbDeletesAStrategyAndTheRouteDropsIt() throws Exception {
        nodes("D1", "D2");
        TestNode.line("D1", "D2", "local", "/s", "/r");
        // The strategy went straight into the table, so the router learns D1 to D2 only after this
        // reload.
        TestNode.reload();
        assertEquals("D2", nextNode("D1", "D2"));
        // D1D2 is the number TestNode.line built; deleting it through the form also drops the
        // route, without a reload.
        assertEquals(map("rs", "OK"), call(CSCL + "Jdcscllb", "jqHtmlArea386f7_onClickServer", "csclbh", "D1D2"));
        assertNull(nextNode("D1", "D2"));
    }

    @Test
    public void anFtpEntrySavedOnThePlatformFormOpensInTheTransferForm() throws Exception {
        nodes("F1", "F2");
        // The platform form takes bean-style keys such as cDqjd and nYx, where the exchange form
        // takes dqjd and yx.
        assertEquals(map("rs", "OK"), call(DRSP + "Xzjdcscl", "jqButton82ff4_onClickServer",
                "jdcscl", "{\"cDqjd\":\"F1\",\"cMdjd\":\"F2\",\"cCscl\":\"ftp\",\"nYx\":1}"));
        // Strategy and FTP numbers are made on save, so they are read back by source node and by
        // strategy number.
        String cscl = TestNode.jdbc().queryForObject("select c_bh from db_xtypt.t_xt_jdcscl where c_dqjd = 'F1'", String.class);
        assertEquals(map("rs", "OK"), call(DRSP + "Xzjdcsclftppz", "jqButton82ff4_onClickServer",
                "csclFtp", "{\"cBhJdcscl\":\"" + cscl + "\",\"cSendFtpIp\":\"10.0.0.9\"}"));
        String ftp = TestNode.jdbc().queryForObject("select c_bh from db_xtypt.t_xt_jdcscl_ftp where c_bh_jdcscl = ?", String.class, cscl);
        // The exchange form's ds_rs1 opens the entry the platform form saved, with the IP given
        // there.
        TXtJdcsclFtp opened = (TXtJdcsclFtp) call(CSCL + "Xzjdcsclftppz", "ds_rs1", "bh", ftp, "csclbh", cscl);
        assertEquals("10.0.0.9", opened.getCSendFtpIp());
    }

    @Test
    public void platformListDeletesAStrategyWithItsFtpEntries() throws Exception {
        nodes("G1", "G2");
        TestNode.jdbc().update("insert into db_xtypt.t_xt_jdcscl (c_bh, c_dqjd, c_mdjd, c_cscl, n_yx) values ('G', 'G1', 'G2', 'http', 1)");
        TestNode.jdbc().update("insert into db_xtypt.t_xt_jdcscl_ftp (c_bh, c_bh_jdcscl) values ('GF', 'G')");
        // The list's reload runs first so the rows inserted by SQL are loaded before the form
        // deletes G.
        call(DRSP + "Jdcscllb", "jqImageReload_onClickServer");
        assertEquals(map("rs", "OK"), call(DRSP + "Jdcscllb", "jqHtmlArea386f7_onClickServer", "csclbh", "G"));
        // The strategy delete also removed its FTP entry GF, and G is gone from the list.
        assertEquals(0, (int) TestNode.jdbc().queryForObject("select count(*) from db_xtypt.t_xt_jdcscl_ftp where c_bh = 'GF'", Integer.class));
        for (Object row : rows(call(DRSP + "Jdcscllb", "ds_rs1"))) {
            assertFalse("G".equals(((TXtJdcscl) row).getCBh()));
        }
    }

    @Test
    public void jdcscllbDisablesAnEffectiveStrategy() throws Exception {
        nodes("E1", "E2");
        assertEquals("ok", saveLocal("E1", "E2", 1));
        String bh = TestNode.jdbc().queryForObject("select c_bh from db_xtypt.t_xt_jdcscl where c_dqjd = 'E1'", String.class);
        assertEquals("ok", call(CSCL + "Jdcscllb", "jqHtmlArea1e1fc_onClickServer", "clbh", bh, "dqjd", "E1", "mdjd", "E2"));
        assertEquals(2, (int) TestNode.jdbc().queryForObject("select n_yx from db_xtypt.t_xt_jdcscl where c_bh = ?", Integer.class, bh));
    }

    @Test
    public void platformReloadKeepsTheFtpEntriesWhenOneHasNoStrategy() throws Exception {
        nodes("H1", "H2");
        TestNode.jdbc().update("insert into db_xtypt.t_xt_jdcscl (c_bh, c_dqjd, c_mdjd, c_cscl, n_yx) values ('H', 'H1', 'H2', 'ftp', 1)");
        // HN points at no strategy; the reload must still succeed and keep HF under H.
        TestNode.jdbc().update("insert into db_xtypt.t_xt_jdcscl_ftp (c_bh, c_bh_jdcscl) values ('HN', null), ('HF', 'H')");
        try {
            call(DRSP + "Jdcscllb", "jqImageReload_onClickServer");
        } finally {
            // HN is removed even when the reload throws, so it does not disturb later tests in the
            // shared database.
            TestNode.jdbc().update("delete from db_xtypt.t_xt_jdcscl_ftp where c_bh = 'HN'");
        }
        // ds_rs2 lists the FTP entries of strategy H, HF first.
        assertEquals("HF", ((TXtJdcsclFtp) ((List<?>) call(DRSP + "Xzjdcscl", "ds_rs2", "csclbh", "H")).get(0)).getCBh());
    }

    @Test
    public void platformListReportsAFailedFtpEntryDeleteAsFailure() throws Exception {
        nodes("K1", "K2");
        TestNode.jdbc().update("insert into db_xtypt.t_xt_jdcscl (c_bh, c_dqjd, c_mdjd, c_cscl, n_yx) values ('K', 'K1', 'K2', 'http', 1)");
        TestNode.jdbc().update("insert into db_xtypt.t_xt_jdcscl_ftp (c_bh, c_bh_jdcscl) values ('KF', 'K')");
        call(DRSP + "Jdcscllb", "jqImageReload_onClickServer");
        // another session holds the FTP entry, so deleting it fails
        try (Connection other = TestNode.jdbc().getDataSource().getConnection()) {
            // With autocommit off, this update keeps the lock on KF until rollback, so the form's
            // delete of KF fails.
            other.setAutoCommit(false);
            other.createStatement().executeUpdate("update db_xtypt.t_xt_jdcscl_ftp set c_send_ftp_ip = '10.0.0.1' where c_bh = 'KF'");
            // A failed delete answers an empty map with no rs entry.
            assertEquals(map(), call(DRSP + "Jdcscllb", "jqHtmlArea386f7_onClickServer", "csclbh", "K"));
            other.rollback();
        }
    }

    @Test
    public void strategyFormsRefuseRepeatsSecondValidOnesAndSamePairs() throws Exception {
        nodes("V1", "V2");
        assertEquals("ok", saveLocal("V1", "V2", 1));
        // A second local strategy for the same pair is refused as repeat, even with a different
        // yx.
        assertEquals("repeat", saveLocal("V1", "V2", 2));
        // A different type for the same pair with yx 1 is refused as valid while the first
        // strategy, saved with yx 1, stands.
        assertEquals(map("res", "valid"), call(CSCL + "Xzjdcscl", "jqButton82ff4_onClickServer",
                "jdcsclVo", "{\"dqjd\":\"V1\",\"mdjd\":\"V2\",\"cscl\":\"ftp\",\"yx\":1}"));
        // queryForObject throws on more than one row, so this also shows the refused saves stored
        // nothing.
        String valid = TestNode.jdbc().queryForObject("select c_bh from db_xtypt.t_xt_jdcscl where c_dqjd = 'V1'", String.class);
        assertEquals("dycl", call(CSCL + "Jdcscllb", "jqHtmlAreac65bc_onClickServer", "clbh", valid, "dqjd", "V1", "mdjd", "V2"));
        // Source and destination are both V1, answered same; the replace turns the destination
        // into V2, a pair that already has a strategy, answered duplicate.
        String same = "{\"cDqjd\":\"V1\",\"cMdjd\":\"V1\",\"cCscl\":\"http\",\"nYx\":1}";
        assertEquals(map("rs", "same"), call(DRSP + "Xzjdcscl", "jqButton82ff4_onClickServer", "jdcscl", same));
        assertEquals(map("rs", "duplicate"), call(DRSP + "Xzjdcscl", "jqButton82ff4_onClickServer", "jdcscl", same.replace("\"V1\",\"cCscl", "\"V2\",\"cCscl")));
    }
}
