/*
 * An immutable pair of node ids naming a transfer line from a start node to an end node.
 */
package com.zennotec.ebcp.exchange.router;

/**
 * 节点间的传输线路(起点到终点)
 */
public class Line {

    private final String start;

    private final String end;

    public Line(String start, String end) {
        this.start = start;
        this.end = end;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
