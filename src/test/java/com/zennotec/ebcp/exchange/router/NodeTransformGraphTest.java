/*
 * Checks the next-hop table NodeTransformGraph computes for five nodes and one-way lines, with and
 * without a must-pass entry.
 */
package com.zennotec.ebcp.exchange.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections.map.MultiKeyMap;
import org.junit.Test;

public class NodeTransformGraphTest {

    private static final List<String> NODES = Arrays.asList("A", "B", "C", "D", "E");

    // A->B->C->D, a direct A->C and A->E
    private static final List<Line> LINES = Arrays.asList(new Line("A", "B"), new Line("B", "C"),
            new Line("C", "D"), new Line("A", "C"), new Line("A", "E"));

    @Test
    public void nextHopFollowsTheShortestPathTheMustPassNodeAndNothingWhenUnreachable() {
        // The table maps a (from, to) pair to the next node; the direct line A to C beats A, B, C,
        // so D is reached from A via C.
        MultiKeyMap next = new NodeTransformGraph(NODES, LINES, new MultiKeyMap()).calAllNodePath();
        assertEquals("C", next.get("A", "C"));
        assertEquals("C", next.get("A", "D"));
        assertEquals("C", next.get("B", "D"));
        // Lines are one-way: nothing leads from C to A, and nothing leaves E.
        assertNull(next.get("C", "A"));
        assertNull(next.get("E", "D"));

        MultiKeyMap mustPass = new MultiKeyMap();
        mustPass.put("A", "D", "B");
        next = new NodeTransformGraph(NODES, LINES, mustPass).calAllNodePath();
        // Requiring B between A and D moves the first hop from C to B, while A to C keeps its
        // direct hop.
        assertEquals("B", next.get("A", "D"));
        assertEquals("C", next.get("A", "C"));
    }
}
