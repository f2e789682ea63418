package com.zennotec.drsp.sysconfig.persistent;

import com.zennotec.drsp.sysconfig.persistent.exception.DataTypeUnpublishedException;

import java.io.Serializable;
import java.util.List;

/**
 * Reads and writes the system's configuration tables.
 */
public interface IDataPersistence {

    /**
     * All rows of the type, in a new list the caller may change.
     */
    <T> List<T> select(Class<T> clazz);

    /**
     * The row with the id, or null when there is none.
     */
    <T> T get(Class<T> clazz, Serializable id) throws DataTypeUnpublishedException;

    /**
     * Inserts or updates by the object's key. No checked exception is declared, so any failure
     * surfaces as an unchecked exception.
     */
    void saveOrUpdate(Object obj);

    /**
     * Removes the row of the type with the id.
     */
    void delete(Class<?> clazz, Serializable id);
}
