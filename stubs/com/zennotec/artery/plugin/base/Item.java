// Stand-in for the artery form framework's form item: keeps the properties the logic class sets on it.
package com.zennotec.artery.plugin.base;

import java.util.LinkedHashMap;
import java.util.Map;

public class Item {

    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    /** Sets a display property such as "hidden", "text", "label" or "dataName". */
    public void set(String name, Object value) {
        properties.put(name, value);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
