// Stand-in for the artery form framework's access to the parameters of the current form request.
package com.zennotec.artery.util;

import com.alibaba.fastjson.JSON;
import com.zennotec.artery.parse.support.FormContext;

import org.apache.commons.lang.StringUtils;

public final class ArteryParamUtil {

    private ArteryParamUtil() {
    }

    /** The parameter's value, null when absent. */
    public static String getString(String name) {
        return FormContext.get().getParams().get(name);
    }

    public static String getStringTrim(String name) {
        return StringUtils.trim(getString(name));
    }

    /** The object the page sent as JSON under that parameter, null when absent or blank. */
    public static Object getPojo(Class<?> clazz, String name) {
        String json = getString(name);
        return StringUtils.isBlank(json) ? null : JSON.parseObject(json, clazz);
    }
}
