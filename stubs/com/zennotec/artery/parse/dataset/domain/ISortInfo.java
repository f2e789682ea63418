// Stand-in for the artery form framework's sort column of a query.
package com.zennotec.artery.parse.dataset.domain;

public interface ISortInfo {

    String getColumn();

    void setColumn(String column);

    /** "ASC" or "DESC". */
    String getDir();

    void setDir(String dir);
}
