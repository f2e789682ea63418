package com.zennotec.drsp.resource.dataengine;

// The data engine this module runs with: IDataEngine asks for no operations here.
public class DefaultDataEngine implements IDataEngine {
}
