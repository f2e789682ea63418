/*
 * Holder for one member of a record, keyed by memberId in DataObject; DataSet writes memberId,
 * fieldName and fieldValue to JSON and reads them back.
 */
package com.zennotec.drsp.resource.dataengine.data;

/**
 * 数据成员:成员编号、字段名与值
 */
public class DataMember {

    private String memberId;

    private String fieldName;

    /** 成员中文名 */
    private String memberZxName;

    /**
     * Typed Object so any value fits; DataSet.addDataSetValue overwrites it in place.
     */
    private Object fieldValue;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getMemberZxName() {
        return memberZxName;
    }

    public Object getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(Object fieldValue) {
        this.fieldValue = fieldValue;
    }
}
