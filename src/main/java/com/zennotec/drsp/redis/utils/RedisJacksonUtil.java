/*
 * Static helpers that borrow one Jedis connection from the pool per call and return it through
 * try-with-resources, even when the command fails. Hash values pass through a shared Jackson
 * ObjectMapper: writes turn objects into JSON, and reads turn JSON back into the requested class.
 * Set commands, field names and key deletion pass strings straight through. Jackson errors surface
 * as UncheckedIOException, so callers need not declare IOException.
 */
package com.zennotec.drsp.redis.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.util.Pool;

/**
 * Redis hash and set access through a Jedis pool. Hash values are stored as JSON; hash fields and
 * set members are stored as plain strings.
 */
public final class RedisJacksonUtil {

    /**
     * Shared by every call, since a configured ObjectMapper is thread-safe; with
     * FAIL_ON_UNKNOWN_PROPERTIES off, JSON fields the target class lacks are ignored instead of
     * failing the read.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private RedisJacksonUtil() {
    }

    public static <T> Map<String, T> getAll(Pool<Jedis> pool, String key, Class<T> clazz) {
        Map<String, String> raw;
        // The connection goes back to the pool before parsing, so slow or failing JSON conversion
        // does not hold it.
        try (Jedis jedis = pool.getResource()) {
            raw = jedis.hgetAll(key);
        }
        // LinkedHashMap keeps the order hgetAll returned; a missing key gives an empty map.
        Map<String, T> result = new LinkedHashMap<String, T>();
        for (Map.Entry<String, String> entry : raw.entrySet()) {
            result.put(entry.getKey(), fromJson(entry.getValue(), clazz));
        }
        return result;
    }

    public static void putAll(Pool<Jedis> pool, String key, Map<String, ?> values) {
        // All values are serialized before a connection is taken, so a serialization failure
        // writes nothing.
        Map<String, String> raw = new LinkedHashMap<String, String>();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            raw.put(entry.getKey(), toJson(entry.getValue()));
        }
        try (Jedis jedis = pool.getResource()) {
            jedis.hmset(key, raw);
        }
    }

    public static void put(Pool<Jedis> pool, String key, String hashKey, Object value) {
        try (Jedis jedis = pool.getResource()) {
            jedis.hset(key, hashKey, toJson(value));
        }
    }

    /**
     * The value under hashKey, or null when there is none.
     */
    public static <T> T get(Pool<Jedis> pool, String key, String hashKey, Class<T> clazz) {
        String json;
        try (Jedis jedis = pool.getResource()) {
            json = jedis.hget(key, hashKey);
        }
        // hget gives null for a missing key or field; that null is passed on rather than parsed.
        return json == null ? null : fromJson(json, clazz);
    }

    public static void delete(Pool<Jedis> pool, String key, String... hashKeys) {
        try (Jedis jedis = pool.getResource()) {
            jedis.hdel(key, hashKeys);
        }
    }

    public static void deleteKey(Pool<Jedis> pool, String... keys) {
        try (Jedis jedis = pool.getResource()) {
            jedis.del(keys);
        }
    }

    public static Set<String> smembers(Pool<Jedis> pool, String key) {
        try (Jedis jedis = pool.getResource()) {
            // The set is already fetched when the connection goes back to the pool on return.
            return jedis.smembers(key);
        }
    }

    /**
     * The values under the given hash keys; keys with no value are left out.
     */
    public static <T> List<T> hmget(Pool<Jedis> pool, String key, Collection<String> hashKeys, Class<T> clazz) {
        List<String> raw;
        try (Jedis jedis = pool.getResource()) {
            // The reply has one slot per requested field in order, null where the field has no
            // value.
            raw = jedis.hmget(key, hashKeys.toArray(new String[hashKeys.size()]));
        }
        List<T> result = new ArrayList<T>();
        for (String json : raw) {
            // Dropping nulls means the result can be shorter than hashKeys and its positions no
            // longer match the requested fields.
            if (json != null) {
                result.add(fromJson(json, clazz));
            }
        }
        return result;
    }

    public static void srem(Pool<Jedis> pool, String key, String... members) {
        try (Jedis jedis = pool.getResource()) {
            jedis.srem(key, members);
        }
    }

    public static void sadd(Pool<Jedis> pool, String key, String... members) {
        try (Jedis jedis = pool.getResource()) {
            jedis.sadd(key, members);
        }
    }

    private static String toJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return MAPPER.readValue(json, clazz);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
