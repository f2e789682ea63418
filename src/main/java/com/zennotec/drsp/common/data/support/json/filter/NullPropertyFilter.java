/*
 * Decides for json-lib which properties to skip: apply returns true, dropping the property, when
 * the value is null, has an empty toString, prints as "[]", or is an empty List or Map; every
 * other value is kept.
 */
package com.zennotec.drsp.common.data.support.json.filter;

import java.util.List;
import java.util.Map;

import net.sf.json.util.PropertyFilter;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

public class NullPropertyFilter implements PropertyFilter {

    public boolean apply(Object source, String name, Object value) {
        if (value == null || StringUtils.isEmpty(value.toString()) || String.valueOf(value).equals("[]")) {
            return true;
        } else if(value instanceof List) {
            return CollectionUtils.isEmpty((List<?>)value);
        } else if (value instanceof Map) {
            return MapUtils.isEmpty((Map<?, ?>)value);
        } else {
            return false;
        }
    }

}
