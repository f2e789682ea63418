/*
 * Groups the DataObject records of one entity and keeps each record's entityId equal to its own.
 */
package com.zennotec.drsp.resource.dataengine.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个实体的数据集合
 */
public class DataSource {

    private String entityId;

    private final List<DataObject> objects = new ArrayList<DataObject>();

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
        // Setting the id after records are added pushes it to every record already held.
        for (DataObject object : objects) {
            object.setEntityId(entityId);
        }
    }

    public void addDataObject(DataObject object) {
        object.setEntityId(entityId);
        objects.add(object);
    }

    public List<DataObject> getObjects() {
        return objects;
    }
}
