package com.zennotec.drsp.resource.dataengine;

/**
 * The data engine that stores and reads data sets.
 */
public interface IDataEngine {
}
