package com.zennotec.drsp.sysconfig.persistent;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the persistence bean configured under a name, e.g. "drsp.common". The map is set on this
 * bean by Spring and kept statically.
 */
public class DataPersistenceAccessor {

    private static final Map<String, IDataPersistence> ACCESSORS = new HashMap<String, IDataPersistence>();

    public void setAccessors(Map<String, IDataPersistence> accessors) {
        // Adds to the static map, shared by all instances. A name set again replaces its earlier
        // bean, and names are never removed.
        ACCESSORS.putAll(accessors);
    }

    public static IDataPersistence getAccessor(String name) {
        // null for a name that was never set.
        return ACCESSORS.get(name);
    }
}
