/*
 * Fills one JqSTNode through chained setters that each return the builder; build returns that same
 * instance, not a copy.
 */
package com.zennotec.drsp.artery.builder;

import com.zennotec.artery.plugin.jquery.form.data.JqSTNode;

/**
 * Builds a select-tree node step by step: inst().id(..).name(..).open(..).parent(..).build().
 */
public final class JqSTNodeBuilder {

    /**
     * One node per builder, so setters called after build still change the node already returned.
     */
    private final JqSTNode node = new JqSTNode();

    private JqSTNodeBuilder() {
    }

    /**
     * Each call starts a fresh builder and so a fresh node.
     */
    public static JqSTNodeBuilder inst() {
        return new JqSTNodeBuilder();
    }

    public JqSTNodeBuilder id(String id) {
        node.setId(id);
        return this;
    }

    public JqSTNodeBuilder name(String name) {
        node.setName(name);
        return this;
    }

    public JqSTNodeBuilder open(boolean open) {
        node.setOpen(open);
        return this;
    }

    public JqSTNodeBuilder parent(boolean parent) {
        node.setParent(parent);
        return this;
    }

    public JqSTNode build() {
        return node;
    }
}
