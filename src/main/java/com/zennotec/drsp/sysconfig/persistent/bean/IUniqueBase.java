package com.zennotec.drsp.sysconfig.persistent.bean;

/**
 * A stored object with a unique identification (its primary key).
 */
public interface IUniqueBase {

    /**
     * The primary key as a string, unique among rows of the type.
     */
    String getUniqueIdentification();
}
