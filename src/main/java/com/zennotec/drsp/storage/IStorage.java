package com.zennotec.drsp.storage;

import com.zennotec.drsp.storage.unstructureddata.IDataStorage;

/** The storage system; large objects (files) go to its unstructured-data store. */
public interface IStorage {

    /**
     * The store for files, addressed by the protocol strings it returns.
     */
    IDataStorage getunstructuredStorage();
}
