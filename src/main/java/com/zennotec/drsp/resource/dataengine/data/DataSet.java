/*
 * Holds a list of entity DataSource objects, each with DataObject records of DataMember values and
 * nested DataSources, and turns the whole tree into a fastjson document and back. addDataSetValue
 * writes into the first record of an entity, creating entity, record and member as needed, while
 * the getters read across every record of every source with that entity id. toString and fromJSON
 * share one shape, {dataSources:[{entityId, objects:[{members:[{memberId, fieldName, value}],
 * dataSources:[...]}]}]}, recursing through sourcesToJson and sourcesFromJson.
 */
package com.zennotec.drsp.resource.dataengine.data;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 数据集:若干实体(DataSource),可与JSON互转。
 * 转JSON时 Map、集合等值写成JSON对象/数组,读回后为其JSON文本。
 */
public class DataSet {

    private final List<DataSource> dataSoures = new ArrayList<DataSource>();

    public List<DataSource> getDataSoures() {
        return dataSoures;
    }

    public void addDataSource(DataSource dataSource) {
        dataSoures.add(dataSource);
    }

    /**
     * 设置实体第一条数据中的成员值,实体或成员不存在时添加
     */
    public void addDataSetValue(String entityId, String memberId, Object value) {
        DataSource source = null;
        // The first source whose entityId equals the argument is used; entityId must not be null
        // here.
        for (DataSource ds : dataSoures) {
            if (entityId.equals(ds.getEntityId())) {
                source = ds;
                break;
            }
        }
        if (source == null) {
            source = new DataSource();
            source.setEntityId(entityId);
            addDataSource(source);
        }
        if (source.getObjects().isEmpty()) {
            source.addDataObject(new DataObject());
        }
        // Only the first record is written; later records of the same entity are left alone.
        DataObject object = source.getObjects().get(0);
        DataMember member = object.getMemberIdKeyDataMemberValueMap().get(memberId);
        if (member == null) {
            member = new DataMember();
            member.setMemberId(memberId);
            // A new member gets fieldName equal to memberId, as no other name is known here.
            member.setFieldName(memberId);
            object.addDataMember(member);
        }
        member.setFieldValue(value);
    }

    public List<DataMember> getDataMember(String entityId, String memberId) {
        List<DataMember> result = new ArrayList<DataMember>();
        for (DataSource ds : dataSoures) {
            if (!entityId.equals(ds.getEntityId())) {
                continue;
            }
            // Collects from every record of every matching source in list order; with records A
            // holding the member and B lacking it, the result has one element.
            for (DataObject object : ds.getObjects()) {
                DataMember member = object.getMemberIdKeyDataMemberValueMap().get(memberId);
                if (member != null) {
                    result.add(member);
                }
            }
        }
        return result;
    }

    public List<Object> getMemberValue(String entityId, String memberId) {
        List<Object> values = new ArrayList<Object>();
        for (DataMember member : getDataMember(entityId, memberId)) {
            values.add(member.getFieldValue());
        }
        return values;
    }

    public Object getSingleMemberValue(String entityId, String memberId) {
        List<Object> values = getMemberValue(entityId, memberId);
        // null both when no record has the member and when the first match holds a null value.
        return values.isEmpty() ? null : values.get(0);
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        json.put("dataSources", sourcesToJson(dataSoures));
        return json.toJSONString();
    }

    public static DataSet fromJSON(String json) {
        DataSet dataSet = new DataSet();
        // A document without a dataSources array gives an empty set, as sourcesFromJson treats
        // null as empty.
        dataSet.dataSoures.addAll(sourcesFromJson(JSON.parseObject(json).getJSONArray("dataSources")));
        return dataSet;
    }

    private static JSONArray sourcesToJson(List<DataSource> sources) {
        JSONArray array = new JSONArray();
        for (DataSource ds : sources) {
            JSONArray objects = new JSONArray();
            for (DataObject object : ds.getObjects()) {
                JSONArray members = new JSONArray();
                for (DataMember member : object.getDataMemberList()) {
                    JSONObject m = new JSONObject();
                    m.put("memberId", member.getMemberId());
                    m.put("fieldName", member.getFieldName());
                    Object value = member.getFieldValue();
                    // A nested DataSet is written through its own toString and parsed, so it nests
                    // as an object; other values go through JSON.toJSON, which turns beans, maps
                    // and collections into JSON objects and arrays.
                    m.put("value", value instanceof DataSet ? JSON.parse(value.toString()) : JSON.toJSON(value));
                    members.add(m);
                }
                JSONObject o = new JSONObject();
                o.put("members", members);
                o.put("dataSources", sourcesToJson(object.getDataSources()));
                objects.add(o);
            }
            JSONObject s = new JSONObject();
            s.put("entityId", ds.getEntityId());
            s.put("objects", objects);
            array.add(s);
        }
        return array;
    }

    private static List<DataSource> sourcesFromJson(JSONArray array) {
        List<DataSource> sources = new ArrayList<DataSource>();
        if (array == null) {
            return sources;
        }
        for (int i = 0; i < array.size(); i++) {
            JSONObject s = array.getJSONObject(i);
            DataSource ds = new DataSource();
            ds.setEntityId(s.getString("entityId"));
            JSONArray objects = s.getJSONArray("objects");
            // objects and members are not null-checked, so each source needs an objects array and
            // each record a members array.
            for (int j = 0; j < objects.size(); j++) {
                JSONObject o = objects.getJSONObject(j);
                DataObject object = new DataObject();
                JSONArray members = o.getJSONArray("members");
                for (int k = 0; k < members.size(); k++) {
                    JSONObject m = members.getJSONObject(k);
                    DataMember member = new DataMember();
                    member.setMemberId(m.getString("memberId"));
                    member.setFieldName(m.getString("fieldName"));
                    Object value = m.get("value");
                    // JSON objects and arrays come back as their text, so a map or nested DataSet
                    // does not return as its original type; strings and numbers stay as fastjson
                    // parsed them.
                    member.setFieldValue(value instanceof JSON ? ((JSON) value).toJSONString() : value);
                    object.addDataMember(member);
                }
                object.getDataSources().addAll(sourcesFromJson(o.getJSONArray("dataSources")));
                ds.addDataObject(object);
            }
            sources.add(ds);
        }
        return sources;
    }
}
