// Stand-in for the artery form framework's general helpers.
package com.zennotec.artery.util;

import java.util.UUID;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

public final class ArteryUtil {

    private ArteryUtil() {
    }

    /** A random UUID as 32 hex digits. */
    public static String getUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A JdbcTemplate for the bean of that name, which is a JdbcTemplate or a DataSource. */
    public static JdbcTemplate getJdbcTemplate(String name) {
        Object bean = ArterySpringUtil.getBean(name);
        return bean instanceof DataSource ? new JdbcTemplate((DataSource) bean) : (JdbcTemplate) bean;
    }
}
