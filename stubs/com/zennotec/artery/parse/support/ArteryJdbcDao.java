// Stand-in for the artery form framework's JDBC DAO bean: a JdbcTemplate over the injected "dataSource" property.
package com.zennotec.artery.parse.support;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class ArteryJdbcDao extends JdbcDaoSupport {
}
