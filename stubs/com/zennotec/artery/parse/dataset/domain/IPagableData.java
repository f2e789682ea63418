// Stand-in for the artery form framework's one page of a data set's rows.
package com.zennotec.artery.parse.dataset.domain;

import java.util.List;

public interface IPagableData {

    /** The rows of the page, each one rendered as a table row. */
    List<?> getRows();
}
