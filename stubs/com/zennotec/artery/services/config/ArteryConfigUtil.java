// Stand-in for the artery form framework's settings: "artery.properties" at the classpath root (UTF-8),
// a JVM system property of the same key winning; no file means no settings.
package com.zennotec.artery.services.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class ArteryConfigUtil {

    private static final Properties PROPERTIES = load();

    private ArteryConfigUtil() {
    }

    private static Properties load() {
        Properties properties = new Properties();
        try (InputStream in = ArteryConfigUtil.class.getClassLoader().getResourceAsStream("artery.properties")) {
            if (in != null) {
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return properties;
    }

    public static String getProperty(String key) {
        String value = System.getProperty(key);
        return value != null ? value : PROPERTIES.getProperty(key);
    }

    public static String getProperty(String key, String defaultValue) {
        String value = getProperty(key);
        return value != null ? value : defaultValue;
    }

    /** True only when the setting is "true" (any case). */
    public static boolean getBoolProperty(String key) {
        return Boolean.parseBoolean(getProperty(key));
    }
}
