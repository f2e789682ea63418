/*
 * Checks the REST route answers over a chain of local strategies A to B to C whose nodes belong to
 * units a, b and c.
 */
package com.zennotec.ebcp.exchange.api;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.zennotec.ebcp.exchange.TestNode;
import com.zennotec.ebcp.exchange.api.impl.ExchangeRestApiImpl;

public class ExchangeRestApiTest {

    private static ClassPathXmlApplicationContext context;

    @BeforeClass
    public static void start() {
        context = TestNode.start("A");
        TestNode.node("A", "a");
        TestNode.node("B", "b");
        TestNode.node("C", "c");
        TestNode.line("A", "B", "local", "/tmp/s", "/tmp/r");
        TestNode.line("B", "C", "local", "/tmp/s", "/tmp/r");
        // One reload after both lines, so the router knows the whole chain.
        TestNode.reload();
    }

    @AfterClass
    public static void stop() {
        context.close();
    }

    @Test
    public void answersTheRouteAndTheNextNode() {
        ExchangeRestApiImpl api = new ExchangeRestApiImpl();
        // getRoute takes unit names, answered as fsf and jsf with the node numbers along the way;
        // parsing both sides compares content, not key order.
        assertEquals(JSON.parse("{\"fsf\":\"a\",\"jsf\":\"c\",\"nodes\":[\"A\",\"B\",\"C\"]}"), JSON.parse(api.getRoute("a", "c")));
        assertEquals("{\"node\":\"B\"}", api.getNextNode("A", "C"));
        // No line leads from C back to A, so the answer is an empty object.
        assertEquals("{}", api.getNextNode("C", "A"));
    }
}
