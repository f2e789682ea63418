/*
 * Starts an embedded FTP server and a Spring context, then drives the exchange between nodes A, B
 * and C through real files. The FTP server runs on a free port, with one writable user whose home
 * is ROOT/ftp. The context is booted as node A, with local lines A↔B through folders under ROOT
 * and FTP lines A↔C whose rows point at that server. Tests call senders and receivers directly and
 * use await to poll the file system for packages. They judge handling by DefaultMsgHandler's
 * outcome list, recording its size first and then reading the entry at that index. System
 * properties are global state: each test clears what it sets, and ROOT and the context are shared
 * by all tests in the class.
 */
package com.zennotec.ebcp.exchange.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.zennotec.artery.util.ArterySpringUtil;
import com.zennotec.drsp.common.utils.ZipUtils;
import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.IDataExchange;
import com.zennotec.ebcp.exchange.TestNode;
import com.zennotec.ebcp.exchange.processor.post.LogProcessor;
import com.zennotec.ebcp.exchange.processor.task.ExchangeTask;
import com.zennotec.ebcp.exchange.support.ExchangeConst;
import com.zennotec.ebcp.exchange.support.exception.SendException;
import com.zennotec.ebcp.exchange.timertask.DeleteFileTask;
import com.zennotec.ebcp.exchange.transfer.ftp.FtpDataReceiver;
import com.zennotec.ebcp.exchange.transfer.ftp.FtpDataSender;
import com.zennotec.ebcp.exchange.transfer.ftp.FtpServiceFileContainer;
import com.zennotec.ebcp.exchange.transfer.ftp.support.FtpDataCommon;
import com.zennotec.ebcp.exchange.transfer.local.LocalDataReceiver;
import com.zennotec.ebcp.exchange.transfer.local.LocalDataSender;
import com.zennotec.ebcp.sjcxjk.bean.TLogGzxx;
import com.zennotec.ebcp.sjcxjk.service.IXtsjjkService;

/**
 * Node A exchanges with B over local folders and with C over an embedded FTP server (strategy details as the
 * FTP configuration); the one context plays each node in turn by switching exchange.current.node.
 */
public class FileExchangeTest {

    /**
     * A fixed name under the system temp folder. It holds the line folders, the FTP home and
     * scratch files, and is wiped both before and after the class.
     */
    private static final File ROOT = new File(FileUtils.getTempDirectory(), "ebcp-file-exchange-test");
    /**
     * The FTP user's home. Tests check uploads by looking at files here directly rather than
     * through FTP.
     */
    private static final File FTP = new File(ROOT, "ftp");
    /**
     * The properties cleared after the class. exchange.current.node is among them because as()
     * sets it.
     */
    private static final String[] SETTINGS = {"exchange.ftp.config", "exchange.ftp.download.folder",
        "exchange.remote.extenal.impl.name", "exchange.current.node"};
    private static FtpServer ftpServer;
    private static ClassPathXmlApplicationContext context;

    @BeforeClass
    public static void start() throws Exception {
        // Removes leftovers from an earlier run, since ROOT's name does not change between runs.
        FileUtils.deleteQuietly(ROOT);
        FTP.mkdirs();
        int port;
        // Binding to port 0 lets the system pick a free port. The socket is closed at once, and
        // its number is reused for the FTP listener and the line rows.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("ebcp");
        user.setPassword("ebcp");
        user.setHomeDirectory(FTP.getAbsolutePath());
        // The write permission lets senders upload and receivers delete packages in the user's
        // home.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        ftpServer = factory.createServer();
        ftpServer.start();

        // These are set before TestNode.start so the context reads them when it boots.
        System.setProperty("exchange.ftp.config", "database");
        System.setProperty("exchange.ftp.download.folder", "EBSM");
        System.setProperty("exchange.remote.extenal.impl.name", "resultExternalImpl");
        // Nodes and lines are written after the context starts. reload comes last so it sees the
        // port written by the update below.
        context = TestNode.start("A");
        TestNode.node("A", "a");
        TestNode.node("B", "b");
        TestNode.node("C", "c");
        // Each local direction uses one folder, given as both path arguments, so what A writes for
        // B is where B reads.
        TestNode.line("A", "B", "local", new File(ROOT, "AB").getPath(), new File(ROOT, "AB").getPath());
        TestNode.line("B", "A", "local", new File(ROOT, "BA").getPath(), new File(ROOT, "BA").getPath());
        TestNode.line("A", "C", "ftp", null, "/");
        TestNode.line("C", "A", "ftp", null, "/");
        // Fills the AC and CA line rows with this server's host, the free port and the ebcp user;
        // the port is the only bound parameter.
        TestNode.jdbc().update("update db_xtypt.t_xt_jdcscl_xq set c_receive_ip = 'localhost', n_receive_port = ?,"
                + " c_receive_username = 'ebcp', c_receive_password = 'ebcp' where c_bh_jdcscl in ('AC', 'CA')", port);
        TestNode.reload();
    }

    @AfterClass
    public static void stop() {
        // The context is closed before the server stops, then the properties are cleared and ROOT
        // is deleted.
        context.close();
        ftpServer.stop();
        for (String key : SETTINGS) {
            System.clearProperty(key);
        }
        FileUtils.deleteQuietly(ROOT);
    }

    /**
     * Switches which node the single context acts as. The setting is global and lasts until the
     * next call.
     */
    private static void as(String node) {
        System.setProperty("exchange.current.node", node);
    }

    /** Waits for a file that a sender writes, until it has content. */
    private static File await(File file) throws InterruptedException {
        // A missing file also has length 0, so this waits for both creation and first content: up
        // to 200 × 100 ms, about 20 s. The extra 300 ms gives the writer time to finish after the
        // first bytes appear.
        for (int i = 0; i < 200 && file.length() == 0; i++) {
            Thread.sleep(100);
        }
        assertTrue("expected " + file, file.length() > 0);
        Thread.sleep(300);
        return file;
    }

    private static DataSet request(String text) {
        DataSet dataSet = new DataSet();
        dataSet.addDataSetValue("EBSM", "msg", text);
        return dataSet;
    }

    /**
     * A mutable map, so callers can add further keys such as WAIT_RETURN_TIMEOUT.
     */
    private static Map<Object, Object> needResponse(boolean need) {
        Map<Object, Object> params = new HashMap<Object, Object>();
        params.put(ExchangeConst.ExchageOuterKey.NEED_RESPONSE.key(), need);
        return params;
    }

    /**
     * Unzips into a folder named after the zip under ROOT, then reads the given entry as UTF-8.
     */
    private static String zipText(File zip, String entry) throws Exception {
        File dir = new File(ROOT, "unzipped-" + zip.getName());
        ZipUtils.unZip(zip.getAbsolutePath(), dir.getAbsolutePath());
        return FileUtils.readFileToString(new File(dir, entry), "UTF-8");
    }

    /**
     * The handler bean keeps every outcome in order. Reading the index equal to the earlier size
     * gives the first outcome of the action under test.
     */
    private static List<DefaultMsgHandler.Outcome> outcomes() {
        return ((DefaultMsgHandler) ArterySpringUtil.getBean("msgHandler")).getOutcomes();
    }

    @Test
    public void localLineCarriesAMessageToBAndTheReplyBackToA() throws Exception {
        IDataExchange exchange = (IDataExchange) ArterySpringUtil.getBean("ebcpDataExchange");
        LocalDataReceiver receiver = (LocalDataReceiver) ArterySpringUtil.getBean("localFileReceiver");
        as("A");
        exchange.exchangeData(request("hello B"), "MSG_l1", "B", needResponse(true));
        // A's send writes the package into the AB folder, under B's node folder and MSG.
        await(new File(ROOT, "AB/node B/MSG/MSG_l1.zip"));

        as("B");
        // Acting as B, the receiver handles the request and writes the reply package into BA for
        // node A.
        receiver.receiveData();
        File reply = await(new File(ROOT, "BA/node A/EBSM/RETURN_MSG_l1.zip"));
        // The reply entry holds the data set as JSON inside a string, so its quotes appear
        // backslash-escaped.
        assertTrue(zipText(reply, "RETURN_MSG_l1").contains("\\\"msg\\\",\\\"value\\\":\\\"hello B\\\""));

        as("A");
        int before = outcomes().size();
        // Back as A, the receiver takes the reply. The first new outcome must be a success, and
        // the reply file must be gone.
        receiver.receiveData();
        DefaultMsgHandler.Outcome last = outcomes().get(before);
        assertTrue(last.success);
        assertFalse(reply.exists());
    }

    @Test
    public void localLineFailuresAreReportedAndKeepTheScannedFile() throws Exception {
        // export and import folders below a plain file cannot be made
        File blocker = new File(ROOT, "blocker");
        FileUtils.writeStringToFile(blocker, "x", "UTF-8");
        // The import setting is read as a path relative to the working directory, so it is
        // computed as the relative path from there to blocker/import.
        String importPath = new File("").getAbsoluteFile().toPath().relativize(new File(blocker, "import").toPath()).toString();
        as("A");
        int before = outcomes().size();
        // Set only around the send and cleared in finally, so later tests use the default export
        // folder.
        System.setProperty("exchange.file.exchangeplatform.exportpath", ROOT.getName() + "/blocker/export");
        try {
            ((LocalDataSender) ArterySpringUtil.getBean("localDataSender")).sendData(request("x"), "MSG_l2", "B", null);
            fail("no send file");
        } catch (SendException expected) {
            // A failed send still records a failed outcome before the exception reaches the
            // caller.
            assertFalse(outcomes().get(before).success);
        } finally {
            System.clearProperty("exchange.file.exchangeplatform.exportpath");
        }

        // A fake package with non-zip content in A's inbound folder. A receive with a blocked
        // import folder must leave it in place.
        File scanned = new File(ROOT, "BA/node A/MSG/MSG_l3.zip");
        FileUtils.writeStringToFile(scanned, "x", "UTF-8");
        System.setProperty("exchange.file.exchangeplatform.importpath", importPath);
        try {
            ((LocalDataReceiver) ArterySpringUtil.getBean("localFileReceiver")).receiveData();
            assertTrue("kept for the next scan", scanned.exists());
        } finally {
            System.clearProperty("exchange.file.exchangeplatform.importpath");
            FileUtils.deleteQuietly(scanned);
        }
    }

    @Test
    public void ftpLineCarriesAnEncryptedRequestToCAndTheSenderWaitsForTheReply() throws Exception {
        IDataExchange exchange = (IDataExchange) ArterySpringUtil.getBean("ebcpDataExchange");
        // Sender and receiver run in one JVM, so the same crypt flag and key apply to both; they
        // stay set until A has the reply.
        System.setProperty("exchange.file.exchangeplatform.crypt", "true");
        System.setProperty("exchange.file.exchangeplatform.secretkey", "test-key");
        as("A");
        DataSet dataSet = request("hello C");
        exchange.exchangeData(dataSet, "f1_A_A", "C", needResponse(true));
        try {
            // A ZipException on unzip shows the uploaded bytes are not a plain zip.
            ZipUtils.unZip(await(new File(FTP, "EBSM/f1_A_A.zip")).getAbsolutePath(), new File(ROOT, "f1").getPath());
            fail("the package travels encrypted");
        } catch (java.util.zip.ZipException expected) {
            // not readable as a zip
        }

        as("C");
        ((FtpDataReceiver) ArterySpringUtil.getBean("ftpDataReceiver")).receiveData();
        await(new File(FTP, "EBSM_RETURN/RETURN_f1_A_A.zip"));

        as("A");
        // exchangeData returned before the reply came, so the waiting happens in the background.
        // This polls up to 20 s for the reply DataSet to appear on the original dataSet.
        for (int i = 0; i < 200 && dataSet.getSingleMemberValue("EBSM", "remoteExecutorResult") == null; i++) {
            Thread.sleep(100);
        }
        System.clearProperty("exchange.file.exchangeplatform.crypt");
        System.clearProperty("exchange.file.exchangeplatform.secretkey");
        DataSet reply = (DataSet) dataSet.getSingleMemberValue("EBSM", "remoteExecutorResult");
        // The result map comes from the remote handler: status 200, and "received" echoes the
        // request text.
        Map<?, ?> result = (Map<?, ?>) reply.getSingleMemberValue("EBSM", "result");
        assertEquals(200, result.get("status"));
        assertTrue(((String) result.get("received")).contains("hello C"));
    }

    @Test
    public void ftpReceiverTakesAPackageWhoseNameHasTwoParts() throws Exception {
        IDataExchange exchange = (IDataExchange) ArterySpringUtil.getBean("ebcpDataExchange");
        as("A");
        // No response is requested, and the id "p_q" has two underscore parts instead of the three
        // in the other FTP ids.
        exchange.exchangeData(request("two parts"), "p_q", "C", needResponse(false));
        await(new File(FTP, "EBSM/p_q.zip"));

        as("C");
        int before = outcomes().size();
        ((FtpDataReceiver) ArterySpringUtil.getBean("ftpDataReceiver")).receiveData();
        // After the receive, no file named p_q.zip may remain anywhere under the FTP home.
        for (File left : FileUtils.listFiles(FTP, null, true)) {
            assertFalse("left on the FTP: " + left, left.getName().equals("p_q.zip"));
        }
        // The outcome may be recorded after receiveData returns, so this polls up to 10 s for it.
        for (int i = 0; i < 100 && outcomes().size() == before; i++) {
            Thread.sleep(100);
        }
        assertTrue(outcomes().size() > before && outcomes().get(before).success);
    }

    @Test
    public void logRecordsAreSavedAtTheirDestinationAndForwardedOtherwise() throws Exception {
        IXtsjjkService xtsjjk = (IXtsjjkService) ArterySpringUtil.getBean("xtsjjkService");
        LogProcessor logProcessor = (LogProcessor) ArterySpringUtil.getBean("logProcessor");
        as("A");
        // A record with level 2 and the remark "log test" is sent to B, which should put a LOG
        // file into B's EBSM folder on the AB line.
        TLogGzxx record = xtsjjk.addGzxxLog(request("tracked"), 2, "log test");
        xtsjjk.sendGzxxList(Collections.singletonList(record), "B");
        File dir = new File(ROOT, "AB/node B/EBSM");
        // Polls up to 10 s for the folder to exist and be non-empty, then takes its first file.
        for (int i = 0; i < 100 && (!dir.exists() || dir.list().length == 0); i++) {
            Thread.sleep(100);
        }
        File log = await(dir.listFiles()[0]);
        assertTrue(log.getName().startsWith("LOG"));
        String sql = "select count(*) from db_xtypt.t_log_gzxx where c_bz = 'log test'";
        // The row count after sending, expected again after each replay below.
        int recorded = TestNode.jdbc().queryForObject(sql, Integer.class);

        // at A the LOG file is meant for B: it is forwarded (and kept)
        File copy = new File(ROOT, log.getName());
        // The LOG file is moved out of the line folder and its rows deleted. Processing it as A
        // must write it back to B's folder and bring the row count back to recorded.
        FileUtils.moveFile(log, copy);
        TestNode.jdbc().update("delete from db_xtypt.t_log_gzxx where c_bz = 'log test'");
        logProcessor.endProcess(copy);
        await(new File(dir, log.getName()));
        assertEquals(recorded, (int) TestNode.jdbc().queryForObject(sql, Integer.class));

        // at B it is saved
        as("B");
        TestNode.jdbc().update("delete from db_xtypt.t_log_gzxx where c_bz = 'log test'");
        // As B, the returned DataSet names B as the destination, and the deleted rows are saved
        // again.
        DataSet saved = logProcessor.endProcess(new File(dir, log.getName()));
        assertEquals("B", saved.getSingleMemberValue("EBSM", "_ebcp_exchage_dest_tpjg"));
        assertEquals(recorded, (int) TestNode.jdbc().queryForObject(sql, Integer.class));
    }

    @Test
    public void sendErrorsEndInSendException() throws Exception {
        as("A");
        // FTP upload set from the settings, with no server named there
        FtpDataCommon ftpDataCommon = (FtpDataCommon) ArterySpringUtil.getBean("ftpDataCommon");
        // Switches the FTP details to properties with an empty host and port, and init() re-reads
        // them. The finally block restores the database mode and re-inits, so later tests reach
        // the embedded server again.
        System.setProperty("exchange.ftp.config", "prop");
        System.setProperty("exchange.ftp.upload.host", "");
        System.setProperty("exchange.ftp.upload.port", "");
        ftpDataCommon.init();
        try {
            ((FtpDataSender) ArterySpringUtil.getBean("ftpDataSender")).sendData(request("x"), "e1_A_A", "C", null);
            fail("no FTP upload configuration");
        } catch (SendException expected) {
            // Only a fragment of the message is checked.
            assertTrue(expected.getMessage().contains("上传失败"));
        } finally {
            System.setProperty("exchange.ftp.config", "database");
            System.clearProperty("exchange.ftp.upload.host");
            System.clearProperty("exchange.ftp.upload.port");
            ftpDataCommon.init();
        }
        // the package cannot be built: its export folder lies under a plain file
        File blocked = new File(ROOT, "blocked");
        FileUtils.writeStringToFile(blocked, "x", "UTF-8");
        // With the export folder under a plain file, no local package can be written, so the send
        // fails with this exact message.
        System.setProperty("exchange.file.exchangeplatform.exportpath", ROOT.getName() + "/blocked/export");
        try {
            ((FtpDataSender) ArterySpringUtil.getBean("ftpDataSender")).sendData(request("x"), "e3_A_A", "C", null);
            fail("no package");
        } catch (SendException expected) {
            assertEquals("生成本地临时文件失败", expected.getMessage());
        } finally {
            System.clearProperty("exchange.file.exchangeplatform.exportpath");
        }
        // a package of the same name still waits on the server, so the upload cannot take the name
        File waiting = new File(FTP, "EBSM/e3_A_A.zip");
        // A package already waits under the target name, so the upload must fail. The finally
        // block removes the .tmp file the upload leaves beside it.
        FileUtils.writeStringToFile(waiting, "older", "UTF-8");
        try {
            ((FtpDataSender) ArterySpringUtil.getBean("ftpDataSender")).sendData(request("x"), "e3_A_A", "C", null);
            fail("target name taken");
        } catch (SendException expected) {
            assertTrue(expected.getMessage().contains("上传失败"));
        } finally {
            new File(FTP, "EBSM/e3_A_A.zip.tmp").delete();
        }
        // The waiting package keeps its content and is then removed for later tests.
        assertEquals("older", FileUtils.readFileToString(waiting, "UTF-8"));
        assertTrue(waiting.delete());
        // C never answers
        Map<Object, Object> params = needResponse(true);
        // A 1000 ms timeout makes the case with no answer from C fail quickly. exchangeWork runs
        // synchronously and throws the receive failure.
        params.put(ExchangeConst.ExchageOuterKey.WAIT_RETURN_TIMEOUT.key(), 1000L);
        try {
            new ExchangeTask(request("x"), "e2_A_A", "C", params).exchangeWork();
            fail("no reply");
        } catch (SendException expected) {
            assertEquals("接收响应结果失败!", expected.getMessage());
        }
        // Deleting the uploaded request both cleans up and checks that it was uploaded.
        assertTrue(new File(FTP, "EBSM/e2_A_A.zip").delete());
    }

    @Test
    public void aReplyWhoseStreamCannotBeRestoredFailsTheSend() throws Exception {
        // A reply is placed in EBSM_RETURN in advance. Its EBSM_STREAM entry's content does not
        // name an entity and member, so restoring the stream fails when the sender picks up the
        // reply.
        File reply = new File(ROOT, "RETURN_s1_A_A");
        FileUtils.writeStringToFile(new File(reply, "RETURN_s1_A_A"), request("reply").toString(), "UTF-8");
        FileUtils.writeStringToFile(new File(reply, "EBSM_STREAM"), "no entity and member in the name", "UTF-8");
        new File(FTP, "EBSM_RETURN").mkdirs();
        ZipUtils.zip(reply.getAbsolutePath(), new File(FTP, "EBSM_RETURN/RETURN_s1_A_A.zip").getAbsolutePath());
        as("A");
        try {
            ((FtpDataSender) ArterySpringUtil.getBean("ftpDataSender")).sendData(request("x"), "s1_A_A", "C", needResponse(true));
            fail("the reply's stream is lost");
        } catch (SendException expected) {
            assertEquals("接收响应结果失败!", expected.getMessage());
        } finally {
            // Asserts that the request was uploaded, even when the send fails as expected.
            assertTrue(new File(FTP, "EBSM/s1_A_A.zip").delete());
        }
    }

    @Test
    public void aPackageThatFailsInThePostProcessorGoesToTheFailureFolder() throws Exception {
        // Not a zip, so post-processing of this package at C fails.
        File bad = new File(FTP, "EBSM/bad_A_A.zip");
        FileUtils.writeStringToFile(bad, "not a zip", "UTF-8");
        // received packages stay in the download folder, which is the success folder
        System.setProperty("exchange.file.tempDataPack.dir.success",
                new File(FileUtils.getTempDirectory(), "ebcp-exchange/A/ftp-download").getAbsolutePath());
        // Failed packages are expected to land in ROOT/false.
        System.setProperty("exchange.file.tempDataPack.dir.false", new File(ROOT, "false").getAbsolutePath());
        as("C");
        int before = outcomes().size();
        try {
            ((FtpDataReceiver) ArterySpringUtil.getBean("ftpDataReceiver")).receiveData();
            await(new File(ROOT, "false/bad_A_A.zip"));
        } finally {
            System.clearProperty("exchange.file.tempDataPack.dir.success");
            System.clearProperty("exchange.file.tempDataPack.dir.false");
        }
        // A failed package records no outcome and gets no reply upload.
        assertEquals(before, outcomes().size());
        assertFalse(new File(FTP, "EBSM_RETURN/RETURN_bad_A_A.zip").exists());
    }

    @Test
    public void deleteTaskDeletesQueuedPathsAndKeepsThoseItCannotDelete() throws Exception {
        File done = new File(ROOT, "done-dir");
        FileUtils.writeStringToFile(new File(done, "f"), "x", "UTF-8");
        // Queues a real directory and a system file that the task cannot delete.
        FtpServiceFileContainer.addDeleteFile(done.getAbsolutePath());
        FtpServiceFileContainer.addDeleteFile("/proc/version");
        DeleteFileTask task = new DeleteFileTask();
        // Without the isopen property the task deletes nothing.
        task.executeTask();
        assertTrue(done.exists());

        System.setProperty("ebcp.exchange.taskTrigger.delete.isopen", "true");
        try {
            task.executeTask();
        } finally {
            System.clearProperty("ebcp.exchange.taskTrigger.delete.isopen");
        }
        // With the property on, the directory goes and the container forgets it when looked up by
        // name. The undeletable path stays queued as the only entry.
        assertFalse(done.exists());
        assertNull(FtpServiceFileContainer.getDeleteFilePath("done-dir"));
        assertEquals(Collections.singletonList("/proc/version"), FtpServiceFileContainer.getAllDeleteFilePath());
    }
}
