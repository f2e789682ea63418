/*
 * One record of an entity: members in insertion order under their member id, plus nested
 * DataSource lists for sub-entities. The owning DataSource sets entityId through the
 * package-private setter when the record is added.
 */
package com.zennotec.drsp.resource.dataengine.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 实体的一条数据:按成员编号保存的成员,以及下级实体
 */
public class DataObject {

    private String entityId;

    private final Map<String, DataMember> members = new LinkedHashMap<String, DataMember>();

    private final List<DataSource> dataSources = new ArrayList<DataSource>();

    public String getEntityId() {
        return entityId;
    }

    void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    /**
     * 同一成员编号只保留最后加入的成员
     */
    public void addDataMember(DataMember member) {
        members.put(member.getMemberId(), member);
    }

    /**
     * Returns the live map, so puts made through it skip addDataMember but still change this
     * record.
     */
    public Map<String, DataMember> getMemberIdKeyDataMemberValueMap() {
        return members;
    }

    public List<DataMember> getDataMemberList() {
        return new ArrayList<DataMember>(members.values());
    }

    public List<DataSource> getDataSources() {
        return dataSources;
    }
}
