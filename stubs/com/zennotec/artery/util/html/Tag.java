// Stand-in for the artery form framework's HTML tag of a rendered table cell.
package com.zennotec.artery.util.html;

public class Tag {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
