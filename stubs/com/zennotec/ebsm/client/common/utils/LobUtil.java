// Stand-in for the message-centre client's LobUtil: turns LOB call parameters into text that survives the
// data set's JSON, and back. Binary values (byte[], Blob, InputStream) travel as Base64, a Clob as its text.
package com.zennotec.ebsm.client.common.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.Base64;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

import org.apache.commons.io.IOUtils;

public class LobUtil {

    /** Receiving side: the transferred text back to a value of the parameter's declared type. */
    public static Object lobParamTramsfer(Class<?> type, Object value) {
        if (!(value instanceof String)) {
            return value;
        }
        String text = (String) value;
        try {
            if (type == byte[].class) {
                return Base64.getDecoder().decode(text);
            }
            if (Blob.class.isAssignableFrom(type)) {
                return new SerialBlob(Base64.getDecoder().decode(text));
            }
            if (InputStream.class.isAssignableFrom(type)) {
                return new ByteArrayInputStream(Base64.getDecoder().decode(text));
            }
            if (Clob.class.isAssignableFrom(type)) {
                return new SerialClob(text.toCharArray());
            }
            return value;
        } catch (SQLException e) {
            throw new IllegalStateException("cannot rebuild a " + type.getName() + " parameter", e);
        }
    }

    /** Sending side: a LOB value to text; other values, text included, stay as they are. */
    public static Object lobTramsferParam(Class<?> type, Object value) {
        try {
            if (value instanceof byte[]) {
                return Base64.getEncoder().encodeToString((byte[]) value);
            }
            if (value instanceof Blob) {
                Blob blob = (Blob) value;
                return Base64.getEncoder().encodeToString(blob.getBytes(1, (int) blob.length()));
            }
            if (value instanceof InputStream) {
                try (InputStream in = (InputStream) value) {
                    return Base64.getEncoder().encodeToString(IOUtils.toByteArray(in));
                }
            }
            if (value instanceof Clob) {
                Clob clob = (Clob) value;
                return clob.getSubString(1, (int) clob.length());
            }
            return value;
        } catch (SQLException | IOException e) {
            throw new IllegalStateException("cannot read a " + type.getName() + " parameter", e);
        }
    }
}
