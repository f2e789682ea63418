/*
 * Checks the Redis-backed strategy cache on a node context started with the redis profile. Before
 * each test every drsp:sys:* key is deleted, then the test writes through the cache or loads table
 * rows into it and reads them back. The first test empties the tables after the reload, so its
 * reads can only be answered from Redis. The second follows a strategy whose destination changes
 * and whose delete must leave no key behind. The context and cache are static, built once before
 * all tests and closed after them.
 */
package com.zennotec.drsp.platformcommunication.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.zennotec.drsp.platformcommunication.bean.TXtJdcscl;
import com.zennotec.drsp.platformcommunication.bean.TXtJdcsclFtp;
import com.zennotec.ebcp.exchange.TestNode;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Runs against the redis-server on the port of the setting redis.port (.ci/run starts one and passes -Dredis.port).
 */
public class CsclCacheRedisTest {

    private static ClassPathXmlApplicationContext context;
    /**
     * Fetched from the context by type, so exactly one CsclCacheRedis bean must exist under the
     * redis profile.
     */
    private static CsclCacheRedis cache;

    @BeforeClass
    public static void start() {
        // Both properties are set before TestNode.start so the context sees them while it starts.
        System.setProperty("spring.profiles.active", "redis");
        System.setProperty("cscl.redis.initcache", "true");
        context = TestNode.start("A");
        cache = context.getBean(CsclCacheRedis.class);
    }

    @AfterClass
    public static void stop() {
        context.close();
        // Cleared only after close, so the redis profile does not carry over into test classes
        // that run later in the same JVM.
        System.clearProperty("spring.profiles.active");
        System.clearProperty("cscl.redis.initcache");
    }

    @Before
    public void clearRedis() {
        // Redis outlives each test, so keys left by the other test would change what getCscl and
        // redisKeys report.
        Set<String> keys = redisKeys();
        // Redis refuses DEL with no keys, hence the guard on an empty set.
        if (!keys.isEmpty()) {
            try (Jedis jedis = context.getBean("jedispool", JedisPool.class).getResource()) {
                jedis.del(keys.toArray(new String[keys.size()]));
            }
        }
    }

    @Test
    public void loadsTheTablesAndAnswersReadsFromRedis() {
        // Strategy X to Y exists only in Redis, not in the table; the reload must drop it, which
        // the assertNull on X, Y checks.
        cache.saveOrUpdateCscl(cscl("OLD", "X", "Y"));
        TestNode.line("A", "B", "ftp", "/s", "/r");
        // F1 hangs on strategy AB, the number TestNode.line builds by joining A and B.
        TestNode.jdbc().update("insert into db_xtypt.t_xt_jdcscl_ftp (c_bh, c_bh_jdcscl, c_send_ftp_ip, n_send_ftp_port)"
                + " values (?, ?, ?, ?)", "F1", "AB", "10.0.0.1", 21);
        cache.reloadJdcscl();
        // the rows are gone from the database, so what follows is answered from Redis
        TestNode.jdbc().update("delete from db_xtypt.t_xt_jdcscl");
        TestNode.jdbc().update("delete from db_xtypt.t_xt_jdcscl_ftp");
        assertNull(cache.getCscl("X", "Y"));
        assertEquals("ftp", cache.getCscl("A", "B").getCCscl());
        // Only the A to B strategy survived the reload, so the list has one entry.
        assertEquals(1, cache.getJdcscl().size());
        assertEquals("10.0.0.1", cache.getCsclFtps("AB").iterator().next().getCSendFtpIp());
        assertEquals(Integer.valueOf(21), cache.getCsclFtpByBh("F1").getNSendFtpPort());
        // a reload of a strategy table with no rows drops them from Redis
        cache.reloadJdcscl();
        assertNull(cache.getCscl("A", "B"));
        assertNull(cache.getCsclFtpByBh("F1"));
    }

    @Test
    public void saveMovesTheFromToKeyAndDeleteTakesTheFtpEntries() {
        TXtJdcscl s1 = cscl("S1", "A", "B");
        cache.saveOrUpdateCscl(s1);
        cache.saveOrUpdateCsclFtp(ftp("F1", "S1"));
        cache.saveOrUpdateCsclFtp(ftp("F2", "S1"));
        // The same object is saved again with destination C, so the A, B key must go while A, C
        // finds S1.
        s1.setCMdjd("C");
        cache.saveOrUpdateCscl(s1);
        assertNull(cache.getCscl("A", "B"));
        assertEquals("S1", cache.getCscl("A", "C").getCBh());
        assertEquals(2, cache.getCsclFtps("S1").size());
        // Deleting S1 must also remove both of its FTP entries, so not one drsp:sys:* key is left.
        cache.deleteCscl("S1");
        assertEquals(Collections.emptySet(), redisKeys());
    }

    /**
     * KEYS scans the whole keyspace; the pooled connection goes back to the pool when
     * try-with-resources closes it.
     */
    private static Set<String> redisKeys() {
        try (Jedis jedis = context.getBean("jedispool", JedisPool.class).getResource()) {
            return jedis.keys("drsp:sys:*");
        }
    }

    /**
     * Builds a strategy with only its number, source node and destination node set.
     */
    private static TXtJdcscl cscl(String bh, String from, String to) {
        TXtJdcscl cscl = new TXtJdcscl();
        cscl.setCBh(bh);
        cscl.setCDqjd(from);
        cscl.setCMdjd(to);
        return cscl;
    }

    /**
     * Builds an FTP entry with only its number and the number of its strategy.
     */
    private static TXtJdcsclFtp ftp(String bh, String csclBh) {
        TXtJdcsclFtp ftp = new TXtJdcsclFtp();
        ftp.setCBh(bh);
        ftp.setCBhJdcscl(csclBh);
        return ftp;
    }
}
