// Stand-in for the artery form framework's node of a lazily loaded select tree.
package com.zennotec.artery.plugin.jquery.form.data;

public class JqSTNode {

    private String id;
    private String name;
    private boolean open;
    private boolean parent;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /** True when the node can have children to load. */
    public boolean isParent() {
        return parent;
    }

    public void setParent(boolean parent) {
        this.parent = parent;
    }
}
