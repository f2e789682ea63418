// Stand-in for the artery form framework's data set access of the current form request.
package com.zennotec.artery.parse.dataset;

import com.zennotec.artery.parse.support.FormContext;

public final class DataSetManager {

    private DataSetManager() {
    }

    /** The row being rendered. */
    public static Object getCurrentData() {
        return FormContext.get().getCurrentData();
    }

    /** The data of the named data set of the current form. */
    public static Object getDataSet(String name) {
        return FormContext.get().getDataSets().apply(name);
    }
}
