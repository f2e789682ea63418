// Stand-in for the artery form framework's per-request state: the form request the current thread serves.
// The servlet that runs a form fills it before calling the logic class and clears it afterwards.
package com.zennotec.artery.parse.support;

import com.zennotec.artery.plugin.base.Item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public final class FormContext {

    private static final ThreadLocal<FormContext> CURRENT = new ThreadLocal<FormContext>();

    private Map<String, String> params = new HashMap<String, String>();
    private String runTimeType;
    private Map<String, Item> items = new HashMap<String, Item>();
    private Object currentData;
    private Function<String, Object> dataSets = name -> null;

    /** The context of the current thread, created empty on first use. */
    public static FormContext get() {
        FormContext context = CURRENT.get();
        if (context == null) {
            context = new FormContext();
            CURRENT.set(context);
        }
        return context;
    }

    public static void clear() {
        CURRENT.remove();
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /** "insert" or "update". */
    public String getRunTimeType() {
        return runTimeType;
    }

    public void setRunTimeType(String runTimeType) {
        this.runTimeType = runTimeType;
    }

    public Map<String, Item> getItems() {
        return items;
    }

    public void setItems(Map<String, Item> items) {
        this.items = items;
    }

    /** The data row being rendered. */
    public Object getCurrentData() {
        return currentData;
    }

    public void setCurrentData(Object currentData) {
        this.currentData = currentData;
    }

    /** Answers a data set's data by the data set's name. */
    public Function<String, Object> getDataSets() {
        return dataSets;
    }

    public void setDataSets(Function<String, Object> dataSets) {
        this.dataSets = dataSets;
    }
}
