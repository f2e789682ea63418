/*
 * Serves both receiving servlets from an embedded Jetty on a free port, then runs node A's http
 * line against it; the class comment describes the node setup. Each test builds a fresh context
 * through startA, choosing the sender bean and proxy URL, and @After closes it. send runs an
 * ExchangeTask synchronously and checks that the local and remote copies of the result agree. The
 * last test posts malformed requests straight to the servlets.
 */
package com.zennotec.ebcp.exchange.transfer.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.TestNode;
import com.zennotec.ebcp.exchange.processor.task.ExchangeTask;
import com.zennotec.ebcp.exchange.support.exception.SendException;
import com.zennotec.ebcp.exchange.transfer.http.support.JSONUtils;
import com.zennotec.ebcp.exchange.transfer.httpzip.HttpZipDataExchangeHandleServlet;

/**
 * Node A sends over its "http" line to B, whose address is the embedded Jetty serving both receiving servlets
 * under /ebcp; the one context plays both nodes, the example module answering on the receiving side.
 */
public class HttpExchangeTest {

    private static Server jetty;
    private static int port;
    /**
     * One context per test, closed by close(), so each test can boot with its own sender
     * properties.
     */
    private ClassPathXmlApplicationContext context;

    @BeforeClass
    public static void serve() throws Exception {
        System.setProperty("exchange.remote.extenal.impl.name", "resultExternalImpl");
        // Port 0 lets Jetty pick a free port, which is read back from the first connector after
        // start.
        jetty = new Server(0);
        ServletContextHandler web = new ServletContextHandler();
        web.setContextPath("/ebcp");
        web.addServlet(HttpDataExchangeHandleServlet.class, "/httpExchange");
        web.addServlet(HttpZipDataExchangeHandleServlet.class, "/httpZipExchange");
        jetty.setHandler(web);
        jetty.start();
        port = ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
        // Also clears the two properties that startA sets.
        System.clearProperty("exchange.remote.extenal.impl.name");
        System.clearProperty("exchange.http.sender");
        System.clearProperty("exchange.http.remote.proxyurl");
    }

    @After
    public void close() {
        if (context != null) {
            context.close();
        }
    }

    private void startA(String sender, String proxyurl) {
        // Set before TestNode.start so the new context reads them.
        System.setProperty("exchange.http.sender", sender);
        System.setProperty("exchange.http.remote.proxyurl", proxyurl);
        context = TestNode.start("A");
        TestNode.node("A", "a");
        TestNode.node("B", "b");
        TestNode.line("A", "B", "http", null, "ebcp");
        // With no where clause, every line detail row is pointed at the local Jetty port.
        TestNode.jdbc().update("update db_xtypt.t_xt_jdcscl_xq set c_receive_ip = '127.0.0.1', n_receive_port = ?", port);
        TestNode.reload();
    }

    private static Map<?, ?> send(DataSet dataSet) throws Exception {
        // The nanoTime suffix gives each call its own id.
        new ExchangeTask(dataSet, "http" + System.nanoTime(), "B", new HashMap<Object, Object>()).exchangeWork();
        Map<?, ?> result = (Map<?, ?>) dataSet.getSingleMemberValue("EBSM", "result");
        DataSet remote = (DataSet) dataSet.getSingleMemberValue("EBSM", "remoteExecutorResult");
        // The result on the local DataSet must equal the one inside the remote DataSet, with
        // status 200.
        assertEquals(result, remote.getSingleMemberValue("EBSM", "result"));
        assertEquals(200, result.get("status"));
        return result;
    }

    @Test
    public void jsonSenderBringsBackTheResultMapAndTheRemoteDataSet() throws Exception {
        startA("httpDataSender", "/httpExchange");
        DataSet dataSet = new DataSet();
        dataSet.addDataSetValue("EBSM", "msg", "hello");
        assertTrue(send(dataSet).get("received").toString().contains("\"value\":\"hello\""));
    }

    @Test
    public void zipSenderBringsBackTheResultMapAndAStreamArrivesAsAStream() throws Exception {
        startA("httpZipDataSender", "/httpZipExchange");
        DataSet dataSet = new DataSet();
        // An InputStream member that the zip sender must carry. The result's "streams" maps the
        // member name to its text.
        dataSet.addDataSetValue("EBSM", "file", new ByteArrayInputStream("attached".getBytes("UTF-8")));
        assertEquals(Collections.singletonMap("file", "attached"), send(dataSet).get("streams"));
    }

    @Test
    public void refusesToSendWithoutDeployname() throws Exception {
        startA("httpDataSender", "/httpExchange");
        DataSet dataSet = new DataSet();
        // The expected message shows deployname null and the configured proxy URL.
        dataSet.addDataSetValue("EBSM", "_ebcp_exchange_subsystem_", "NONE");
        try {
            send(dataSet);
            fail();
        } catch (SendException e) {
            assertEquals("配置有误, exchange.http.remote.deployname=null，exchange.http.remote.proxyurl=/httpExchange", e.getMessage());
        }
    }

    @Test
    public void servletsAnswerAMalformedBodyWith500AndADataIdLeavingTheTempFolderWith400() throws IOException {
        // The JSON servlet reports the parse error inside a DataSet body, with a status of 500 in
        // the result. The zip servlet answers a dataId leaving its temp folder with HTTP status
        // 400.
        String reply = post("/httpExchange", null).getResponseBodyAsString();
        Map<String, Object> result = JSONUtils.translateJSONStringToMap((String) DataSet.fromJSON(reply).getSingleMemberValue("EBSM", "result"));
        assertEquals(500, result.get("response_status"));
        assertTrue(result.get("response_body").toString().startsWith("JSONException: "));
        assertEquals(400, post("/httpZipExchange", "../escaped").getStatusCode());
    }

    /**
     * Always posts the same non-JSON body, adding the dataId header only when it is given. The
     * executed method is returned so the caller can read the status or the body.
     */
    private static PostMethod post(String path, String dataId) throws IOException {
        PostMethod post = new PostMethod("http://127.0.0.1:" + port + "/ebcp" + path);
        post.setRequestEntity(new StringRequestEntity("not a data set", "application/json", "UTF-8"));
        if (dataId != null) {
            post.addRequestHeader("dataId", dataId);
        }
        new HttpClient().executeMethod(post);
        return post;
    }
}
