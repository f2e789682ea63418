package com.zennotec.ebcp.exchange.support.utils;

import com.zennotec.artery.util.ArterySpringUtil;

import java.util.Map;

/**
 * bean的工具类
 */
public class BeanUtil {

    /** 获取bean，防止外界扩展的属性中有和spring容器中相同的bean
     * @param beanName bean名称
     * @param map 外界扩展属性
     * @return 对应的bean实例
     */
    public static Object getObject(String beanName, Map<String, ?> map) {
        // Entries in map take precedence over Spring beans of the same name; a key present with a
        // null value returns null.
        if (map.containsKey(beanName)) {
            return map.get(beanName);
        } else if (containsBean(beanName)) {
            return ArterySpringUtil.getBean(beanName);
        } else {
            // When the name is neither in the map nor in the context, null is returned instead of
            // throwing.
            return null;
        }
    }

    /** 根据bean名称判断容器是否含有bean
     * @param beanName bean名称
     * @return 是否含有bean
     */
    public static boolean containsBean(String beanName) {
        return ArterySpringUtil.getApplicationContext().containsBean(beanName);
    }

}
