package com.zennotec.drsp.storage.unstructureddata;

import com.zennotec.cloud.storage.client.base.protocol.attribtues.IAttributes;
import com.zennotec.drsp.storage.exception.StoreSystemException;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Store for files. Storing returns a protocol string that names the stored file; the other
 * methods take that string.
 */
public interface IDataStorage {

    /**
     * The name the file was stored under, found from its protocol string.
     */
    String getStoreFileName(String protocol) throws UnsupportedEncodingException, StoreSystemException;

    /**
     * Takes the protocol string returned by store, not a file name.
     */
    InputStream getInputStream(String protocol) throws StoreSystemException;

    /** Stores the stream under a caller-chosen key (unified mode). */
    String store(InputStream in, String key) throws StoreSystemException;

    /** Stores the stream as fileName; callers pass "" for both group and path. */
    String store(InputStream in, String group, String path, String fileName) throws StoreSystemException;

    /**
     * The attributes of the file that the protocol string names.
     */
    IAttributes getAttrbutes(String protocol) throws StoreSystemException;
}
