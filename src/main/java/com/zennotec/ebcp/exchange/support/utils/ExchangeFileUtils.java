/*
 * Supplies exchange-file settings from the Artery configuration and helpers that read file-path
 * members from a DataSet. Import and export directories are passed through FileUtil.tmpDirStrAdd
 * before use. getDataMembers gathers members for each id listed in FILE_CFLJ_MEMBERIDS through
 * DataSetUtils.
 */
package com.zennotec.ebcp.exchange.support.utils;

import com.zennotec.artery.services.config.ArteryConfigUtil;
import com.zennotec.artery.util.ArteryWebUtil;
import com.zennotec.drsp.resource.dataengine.data.DataMember;
import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.drsp.storage.exception.StoreSystemException;
import com.zennotec.drsp.storage.unstructureddata.IDataStorage;
import com.zennotec.ebcp.exchange.support.ExchangeConst;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ExchangeFileUtils  {
    public static String getFilePathMemberId() {
        return getProperty("metadata.file.path.memberid");
    }
    public static String getFilePathEntityId() {
        return getProperty("metadata.file.path.entityid");
    }
    public static String getFilePathMemberEntityId() {
        return getProperty("metadata.file.path.memberentityid");
    }
    public static String getRelativePath() {
        return getProperty("exchange.file.relative.path");
    }
    public static String getImportFileDir() {
        // The configured import path is adjusted by FileUtil.tmpDirStrAdd rather than returned
        // raw, and the export path is handled the same way.
        return FileUtil.tmpDirStrAdd(getProperty("exchange.file.exchangeplatform.importpath"));
    }
    public static String getWebPath(){
        return ArteryWebUtil.getWebPath();
    }
    public static String getExportFileDir() {
        return FileUtil.tmpDirStrAdd(getProperty("exchange.file.exchangeplatform.exportpath"));
    }
    public static String getProperty(String key) {
        return ArteryConfigUtil.getProperty(key);
    }
    public static boolean isCrypt() {
        // Boolean.valueOf treats only "true", in any case, as true, so any other configured text
        // disables encryption.
        String crypt = ArteryConfigUtil.getProperty("exchange.file.exchangeplatform.crypt","false");
        return Boolean.valueOf(crypt);
    }
    public static boolean isUnified() {
        String unified = ArteryConfigUtil.getProperty("exchange.storage.unified","false");
        return Boolean.valueOf(unified);
    }
    public static String getSecretKey() {
        return ArteryConfigUtil.getProperty("exchange.file.exchangeplatform.secretkey","<secret-key>");
    }
    public static String getAlgorithm() {
        // Defaults to "DES" when the property is absent.
        return  ArteryConfigUtil.getProperty("exchange.file.exchangeplatform.algorithm","DES");
    }
    /**
     * 获取dataset中配置的文件存放路径属性对应的值对象
     * 
     * @param dataSet
     * @return
     */
    public static List<DataMember> getDataMembers(DataSet dataSet) {
        List<DataMember> dataMembers = new ArrayList<>();
        String fileMemberIds = ArteryConfigUtil.getProperty("FILE_CFLJ_MEMBERIDS");
        // Ids are separated by ";". Each id's matches are appended in order, so a repeated id
        // yields its members twice.
        String[] fileMemberIdArray = fileMemberIds.split(";");
        for(String s: fileMemberIdArray){
            dataMembers.addAll(DataSetUtils.getDataMembers(dataSet, s));
        }
        return dataMembers;
    }
    public static String getStoreFileName(String protocol, IDataStorage dataStorage) throws UnsupportedEncodingException, StoreSystemException {
        return  dataStorage.getStoreFileName(protocol);
    }

    public static boolean isEbsmFile(String fileName) {
        // A name counts as an EBSM file unless it starts with the MSG or LOG entity name. The test
        // is case-sensitive, and an empty name counts as EBSM.
        boolean isMSG = fileName.startsWith(ExchangeConst.DataSetEntity.MSG.name());
        boolean isLOG = fileName.startsWith(ExchangeConst.DataSetEntity.LOG.name());
        return !isMSG && !isLOG;
    }
}
