/*
 * Runs node A against a transfer platform that is only a folder on disk; the class comment
 * describes the node setup. A probe handler, registered after the context starts, records every
 * DataSet handed on into HANDLED. pollAsB makes the context act as B for one receive, then returns
 * it to A. Tests check what the probe received and the last DefaultMsgHandler outcome. That
 * outcome has a success flag and a direction, 1 for the sending side and 2 for the receiving side.
 */
package com.zennotec.ebcp.exchange.transfer.exchangeplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.alibaba.fastjson.JSONObject;
import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.IDataExchange;
import com.zennotec.ebcp.exchange.TestNode;
import com.zennotec.ebcp.exchange.external.IExtenalIface;
import com.zennotec.ebcp.exchange.support.exception.ExchangeException;
import com.zennotec.ebcp.exchange.support.exception.SendException;
import com.zennotec.ebcp.exchange.transfer.DefaultMsgHandler;

/** Nodes A and B share a platform folder; C has no platform name. The test switches the current node around send and poll. */
public class EPExchangeTest {

    /**
     * The first five keys are set by index in start. All of them are cleared in stop.
     */
    private static final String[] KEYS = {"exchange.file.exchangeplatform.url", "exchange.file.exchangeplatform.userid",
        "exchange.file.exchangeplatform.importpath", "exchange.file.exchangeplatform.exportpath",
        "exchange.remote.extenal.impl.name", "exchange.current.node", "db.url"};
    /**
     * Static and shared across tests. A test that expects a delivery clears it at its end; the
     * others assert it is empty.
     */
    private static final List<DataSet> HANDLED = new ArrayList<DataSet>();
    private static ClassPathXmlApplicationContext context;
    private static File dir;

    @BeforeClass
    public static void start() throws Exception {
        // A unique temp directory. The platform URL is a file: URL into it, while import and
        // export are given by the directory's name.
        dir = Files.createTempDirectory("ep").toFile();
        System.setProperty(KEYS[0], "file:" + dir + "/platform");
        System.setProperty(KEYS[1], "B");
        System.setProperty(KEYS[2], dir.getName() + "/import");
        System.setProperty(KEYS[3], dir.getName() + "/export");
        System.setProperty(KEYS[4], "probe");
        context = TestNode.start("A");
        // Registered after start under the name set in KEYS[4], so it is found by that name when
        // data is handed on. It always returns null.
        context.getBeanFactory().registerSingleton("probe", new IExtenalIface() {
            public DataSet handleDataSet(DataSet dataSet) {
                HANDLED.add(dataSet);
                return null;
            }

            public DataSet sendFilePath(List<JSONObject> jsons) {
                return null;
            }
        });
        TestNode.node("A", "a");
        TestNode.node("B", "b");
        TestNode.node("C", "c");
        // Gives every node but C a platform name equal to its code, which leaves C without one.
        TestNode.jdbc().update("update db_xtypt.t_xt_tpjg set c_csjhmc = c_bh where c_bh <> 'C'");
        TestNode.line("A", "B", "ep", null, null);
        TestNode.line("A", "C", "ep", null, null);
        // Reloads so the context picks up the node, row and line changes.
        TestNode.reload();
    }

    @AfterClass
    public static void stop() {
        context.close();
        for (String key : KEYS) {
            System.clearProperty(key);
        }
        FileUtils.deleteQuietly(dir);
    }

    private static DataSet dataSet() {
        DataSet dataSet = new DataSet();
        dataSet.addDataSetValue("EBSM", "msg", "hello");
        return dataSet;
    }

    private static List<DefaultMsgHandler.Outcome> outcomes() {
        return context.getBean("msgHandler", DefaultMsgHandler.class).getOutcomes();
    }

    /** B's poll: the platform inbox of user B into B's import folder, then on. */
    private static void pollAsB() {
        System.setProperty("exchange.current.node", "B");
        try {
            context.getBean("epDataReceiver", EPDataReceiver.class).receiveData();
        } finally {
            System.setProperty("exchange.current.node", "A");
        }
    }

    @Test
    public void sendsOverTheEpLineAndTheReceiverHandsTheDataSetOn() throws Exception {
        // Sent as A. The loop then waits up to 10 s for the package in user B's platform inbox.
        context.getBean("ebcpDataExchange", IDataExchange.class).exchangeData(dataSet(), "EBSM_rt", "B", null);
        File inbox = new File(dir, "platform/B");
        for (int i = 0; i < 100 && !(inbox.isDirectory() && inbox.list().length > 0); i++) {
            Thread.sleep(100);
        }
        pollAsB();
        assertEquals(1, HANDLED.size());
        assertEquals("hello", HANDLED.get(0).getSingleMemberValue("EBSM", "msg"));
        DefaultMsgHandler.Outcome last = outcomes().get(outcomes().size() - 1);
        assertTrue(last.success);
        // Direction 2 marks the receipt.
        assertEquals(2, last.direction);
        HANDLED.clear();
    }

    @Test
    public void aDestinationWithoutPlatformNameFailsAndIsReported() throws Exception {
        try {
            context.getBean("epDataSender", EPDataSender.class).sendData(dataSet(), "EBSM_c", "C", null);
            fail();
        } catch (SendException e) {
            // The sender wraps the original error, so the message is read from the cause.
            assertEquals("【传输交换平台】接收端的名称为空!", e.getCause().getMessage());
        }
        DefaultMsgHandler.Outcome last = outcomes().get(outcomes().size() - 1);
        assertFalse(last.success);
        // Direction 1 marks the failed send.
        assertEquals(1, last.direction);
    }

    @Test
    public void aStorageMemberThatCannotBeConvertedFailsTheSendOrTheReceipt() throws Exception {
        DataSet missingFile = dataSet();
        missingFile.addDataSetValue("EBSM", "file", "files/missing.txt");
        // A plain member naming a missing file still sends without error.
        context.getBean("epDataSender", EPDataSender.class).sendData(missingFile, "EBSM_nofile", "B", null);
        System.setProperty("FILE_CFLJ_MEMBERIDS", "file");
        try {
            DataSet missingStored = dataSet();
            missingStored.addDataSetValue("EBSM", "file", "folder://missing/x.txt");
            try {
                context.getBean("epDataSender", EPDataSender.class).sendData(missingStored, "EBSM_nostore", "B", null);
                fail("nothing stored under that protocol");
            } catch (SendException expected) {
                assertTrue(expected.getCause() instanceof ExchangeException);
            }
            // B's poll then meets the earlier package. Nothing is handed on, and the last outcome
            // is a failure.
            pollAsB();
        } finally {
            System.clearProperty("FILE_CFLJ_MEMBERIDS");
        }
        assertTrue(HANDLED.isEmpty());
        assertFalse(outcomes().get(outcomes().size() - 1).success);
    }

    @Test
    public void aPackageOfAnUnknownModuleIsSkipped() throws Exception {
        // The id's module part is not a known module. The poll must empty B's inbox without
        // recording an outcome or handing anything on.
        context.getBean("epDataSender", EPDataSender.class).sendData(dataSet(), "nomodule_1", "B", null);
        int before = outcomes().size();
        pollAsB();
        assertEquals(0, new File(dir, "platform/B").list().length);
        assertEquals(before, outcomes().size());
        assertTrue(HANDLED.isEmpty());
    }
}
