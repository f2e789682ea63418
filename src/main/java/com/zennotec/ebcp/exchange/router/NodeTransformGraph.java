/*
 * Works out, for every ordered pair of nodes, which node to pass data to first on a shortest route
 * over the given directed lines. For each pair it rebuilds the weighted graph in the shared graph
 * field with buildGraph, runs Floyd–Warshall on it, and then expands the recorded intermediates
 * with findPath into a full route whose second entry is the next hop. These three calls must run
 * in that order for the same pair. nodeIndex lets path entries refer to intermediate nodes by
 * position.
 */
package com.zennotec.ebcp.exchange.router;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.TreeBidiMap;
import org.apache.commons.collections.map.MultiKeyMap;

/**
 * 基于Floyd算法计算全部节点最短路径
 */
public class NodeTransformGraph {

    private List<String>     nodes;
    private List<Line>       lines;
    /**
     * Maps (source, destination) to a node that the route between them should pass through.
     * buildGraph and calAllNodePath read it for each pair.
     */
    private final MultiKeyMap mustPassThroughNode;
    /**
     * Weight for pairs with no direct line. floyd refuses to relax through it, so two unreachable
     * distances are never added together.
     */
    private Integer          max          = Integer.MAX_VALUE;

    /**
     * Rebuilt by buildGraph for each pair and read by floyd, so the two must run back to back for
     * the same pair.
     */
    private MultiKeyMap graph        = null;
    /**
     * Maps a node id to its position in nodes and back again. floyd stores positions in path, and
     * findPath turns them back into ids.
     */
    private BidiMap          nodeIndex    = null;

    public NodeTransformGraph(List<String> nodes, List<Line> lines, MultiKeyMap mustPassThroughNode) {
        this.nodes = nodes;
        this.lines = lines;
        this.mustPassThroughNode = mustPassThroughNode;
        this.nodeIndex = new TreeBidiMap();
        createNodeIndex(nodes);
    }

    private void createNodeIndex(List<String> nodes) {
        for (int i = 0; i < nodes.size(); i++) {
            this.nodeIndex.put(nodes.get(i), i);
        }
    }

    /**
     * 计算所有节点两两之间的下一站(key1:起点,key2:终点,value:下一站)
     */
    public MultiKeyMap calAllNodePath() {
        MultiKeyMap transformGraph = new MultiKeyMap();
        MultiKeyMap dist = new MultiKeyMap();
        MultiKeyMap path = new MultiKeyMap();
        List<String> list = new ArrayList<>();
        // 计算两两节点之间的最短路径
        for (String start : nodes) {
            for (String end : nodes) {
                if (start.equals(end)) {
                    continue;
                }
                // The reused collections are emptied for each pair so that the previous pair's
                // route cannot leak into this one.
                clearTempCache(dist, path, list);
                // The full all-pairs run is repeated for every pair because the line weights
                // depend on that pair's must-pass node. With n nodes this means n(n−1) runs of an
                // n³ loop.
                this.buildGraph(start,end);
                floyd(dist, path);

                // The list becomes the whole route: start, then intermediates, then end. For A→M→B
                // it is [A, M, B] and list.get(1) is M; a direct line gives [A, B] and the next
                // hop is B.
                list.add(start);
                findPath(start, end, path, list);
                list.add(end);
                // 仅有下一站，没有最短路径的过程
                //直接使用必经节点或者这条链路是直接能到达的 则不需要去计算最短路径 直接选用这个
                if (mustPassThroughNode.get(start, end) == null && dist.get(start, end) != max && (Integer)dist.get(start, end) % 100 != 0) {
                    transformGraph.put(start, end, list.get(1));
                } else {
                    //可到达时取下一站，否则不可到达
                    if (dist.get(start, end) != max) {
                        transformGraph.put(start, end, list.get(1));
                    } else {
                        transformGraph.put(start, end, null);
                    }

                }
            }
        }
        return transformGraph;
    }

    /**
     * 构建初始图
     * 将所有的线路权重设置为100 然后将所有 和 指定节点相关的线路设置为1 这样计算的最短路径将仅为必经节点
     */
    private void buildGraph(String start , String end) {
        // This is null when the pair has no must-pass entry; then no line matches it and every
        // line weighs 100.
        String mustPassNode = (String) mustPassThroughNode.get(start, end);
        graph = new MultiKeyMap();
        for (Line line : lines) {
            String startNode = line.getStart();
            String endNode = line.getEnd();
            // 存在必须经过的节点时 将和该节点有关的线路权重尽量调小 默认是100
            if(endNode.equals(mustPassNode) || startNode.equals(mustPassNode)){
                graph.put(startNode, endNode, 1);
            }else{
                graph.put(startNode, endNode, 100);
            }
        }
        //将无法达到的线路设置为 Max 路径权重为整形最大值 从而在floyd算法中无法选择
        for (String startNode : nodes) {
            for (String endNode : nodes) {
                if (startNode.equals(endNode)) {
                    // A zero on the diagonal keeps a node's distance to itself from being replaced
                    // by a detour.
                    graph.put(startNode, endNode, 0);
                }
                // A pair that has neither a line nor a diagonal entry gets max, which floyd treats
                // as no edge.
                if (graph.get(startNode, endNode) == null) {
                    graph.put(startNode, endNode, this.max);
                }
            }
        }
    }

    private void clearTempCache(MultiKeyMap dist, MultiKeyMap path, List<String> list) {
        dist.clear();
        path.clear();
        list.clear();
    }

    private void findPath(String start, String end, MultiKeyMap path, List<String> list) {
        // path holds −1 when the best route from start to end is direct; otherwise it holds the
        // index of an intermediate node.
        Integer k = (Integer) path.get(start, end);
        if (k == -1) {
            return;
        }

        // The route is split at k and both halves are expanded recursively, with k added between
        // them so the list stays in travel order.
        String keyNode = (String) this.nodeIndex.getKey(k);
        findPath(start, keyNode, path, list);
        list.add(keyNode);
        findPath(keyNode, end, path, list);
    }

    private void floyd(MultiKeyMap dist, MultiKeyMap path) {
        for (String start : nodes) {
            for (String end : nodes) {
                // Every pair starts as direct (−1), with its distance copied from graph. A pair
                // missing from graph would get distance −1.
                path.put(start, end, -1);
                Object graphValue = graph.get(start, end);
                Integer distance = -1;
                if (graphValue != null) {
                    distance = (Integer) graphValue;
                }
                dist.put(start, end, distance);
            }
        }

        // With k as the outermost loop, after each k every dist(i, j) is the shortest route using
        // only the intermediates visited so far. path(i, j) keeps the last k that shortened it.
        for (String k : nodes) {
            for (String i : nodes) {
                for (String j : nodes) {
                    if (dist.get(i, k) != max && dist.get(k, j) != max && (Integer)dist.get(i, k) + (Integer) dist.get(k, j) < (Integer)dist.get(i, j)) {
                        dist.put(i, j, (Integer) dist.get(i, k) + (Integer) dist.get(k, j));
                        path.put(i, j, this.nodeIndex.get(k));
                    }
                }
            }
        }
    }
}
