// Stand-in for the artery form framework's query of a data set (sorting asked for by the page).
package com.zennotec.artery.parse.dataset.domain;

import java.util.List;

public interface IQueryInfo {

    /** The sort columns in order of precedence; the list may be added to. */
    List<ISortInfo> getSortList();
}
