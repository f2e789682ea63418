// Stand-in for the artery form framework's plain sort column.
package com.zennotec.artery.parse.dataset.domain.impl;

import com.zennotec.artery.parse.dataset.domain.ISortInfo;

public class DefaultSortInfo implements ISortInfo {

    private String column;
    private String dir;

    @Override
    public String getColumn() {
        return column;
    }

    @Override
    public void setColumn(String column) {
        this.column = column;
    }

    @Override
    public String getDir() {
        return dir;
    }

    @Override
    public void setDir(String dir) {
        this.dir = dir;
    }
}
