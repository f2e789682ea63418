/*
 * Converts the large-object members of a DataSet between storage-system protocol strings and files
 * in a working directory, then writes each stream-valued member out as its own file.
 * dealStorageData reads the directory and the direction from params. On export, each stored object
 * is downloaded under the directory and the member value becomes a relative path, possibly tagged
 * with its protocol and attributes. In any other direction, the named file is read from the
 * directory and stored, and the returned protocol replaces the value.
 */
package com.zennotec.ebcp.exchange.support.file;

import com.zennotec.artery.util.file.ArteryFileUtil;
import com.zennotec.cloud.storage.client.base.protocol.attribtues.IAttributes;
import com.zennotec.drsp.resource.dataengine.data.DataMember;
import com.zennotec.drsp.resource.dataengine.data.DataObject;
import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.drsp.resource.dataengine.data.DataSource;
import com.zennotec.drsp.storage.IStorage;
import com.zennotec.drsp.storage.exception.StoreSystemException;
import com.zennotec.drsp.storage.unstructureddata.IDataStorage;
import com.zennotec.ebcp.exchange.support.ExchangeConst;
import com.zennotec.ebcp.exchange.support.exception.ExchangeException;
import com.zennotec.ebcp.exchange.support.utils.ExchangeFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class StorageConverter {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Field-injected, so the converter works only as a Spring-managed bean; every storage call
     * reaches it through getDataStorage.
     */
    @Autowired
    private IStorage storage;

    /**
     * 处理大对象组件中的大对象协议<br/>
     * 参数根据业务扩展：
     * fileDir 业务数据存储目录
     * export 用于标记是导出操作还是导入操作
     *
     * @param dataSet 大对象集合
     * @param params  需要的参数集合
     * @throws ExchangeException 系统异常
     */
    public void dealStorageData(DataSet dataSet, Map<Object, Object> params) throws ExchangeException {
        File dir = (File) params.get(ExchangeConst.PARAMS_FILE_DIR);
        // The type entry must be present, since toString on a missing value throws
        // NullPointerException; any value other than the export constant is handled as an import.
        String type = params.get(ExchangeConst.PARAMS_FILE_TYPE).toString();
        List<DataMember> listDataMembers = ExchangeFileUtils.getDataMembers(dataSet);
        for (DataMember dataMember : listDataMembers) {
            // Members with no stored value are skipped with a warning and keep their null value.
            if (dataMember.getFieldValue() == null) {
                logger.warn("====大对象成员名称=[{}],成员编号=[{}],获取到的存储路径为空!请检查配置是否正确!======", dataMember.getMemberZxName(),
                        dataMember.getMemberId());
                continue;
            }
            // A failed conversion throws ExchangeException rather than returning null, so the
            // member's value is not overwritten with null.
            String convertFilePath = getConvertFilePath(dataMember, dir, type);
            dataMember.setFieldValue(convertFilePath);
        }
        // A second pass, separate from the first, covers every object of every data source:
        // members whose value is an InputStream are written to their own file in dir.
        List<DataSource> dataSources = dataSet.getDataSoures();
        for (DataSource ds : dataSources) {
            List<DataObject> objects = ds.getObjects();
            String entityId = ds.getEntityId();
            for (DataObject o : objects) {
                List<DataMember> dataMemberList = o.getDataMemberList();
                for (DataMember dm : dataMemberList) {
                    if (dm.getFieldValue() != null && dm.getFieldValue() instanceof InputStream) {
                        InputStream inputStream = (InputStream) dm.getFieldValue();
                        try {
                            // Called with null for this member before the stream is read,
                            // including when the stream turns out to be empty.
                            dataSet.addDataSetValue(entityId, dm.getMemberId(), null);
                            // An available() of zero is taken as an empty member: the stream is
                            // closed and no file is created.
                            if (inputStream.available() == 0) {
                                IOUtils.closeQuietly(inputStream);
                                continue;
                            }
                            // 每一个成员是一个文件来存储
                            StringBuilder filePath = new StringBuilder(dir.getAbsolutePath()).append(File.separator);
                            filePath.append(ExchangeConst.EBSM_MEMBER_FLAG_INPUTSTREAM).append(ExchangeConst.EBSM_MEMBER_SPLIT);
                            filePath.append(o.getEntityId()).append(ExchangeConst.EBSM_MEMBER_SPLIT);
                            filePath.append(dm.getMemberId());
                            FileUtils.copyInputStreamToFile(inputStream, new File(filePath.toString()));
                        } catch (IOException e) {
                            logger.error("parse stream object error!", e);
                            // One I/O failure aborts the whole pass, and files already written
                            // stay on disk.
                            throw new ExchangeException("parse stream object error!", e);
                        }

                    }
                }
            }
        }
    }


    private String getConvertFilePath(DataMember dataMember, File dir, String type) throws ExchangeException {
        String convertFilePath = null;
        // A member with no value yields null; dealStorageData never sends one here because it
        // skips such members first.
        if (dataMember != null && dataMember.getFieldValue() == null) {
            return null;
        }
        if (ExchangeConst.PARAMS_FILE_TYPE_EXPORT.equals(type)) {
            convertFilePath = getConvertRelativeFilePath(dataMember, dir);
        } else {
            convertFilePath = getConvertRemoteFilePath(dataMember, dir);
        }
        return convertFilePath;
    }

    private String getConvertRemoteFilePath(DataMember dataMember, File dir) throws ExchangeException {
        IDataStorage dataStorage = getDataStorage();
        String filePath = String.valueOf(dataMember.getFieldValue());
        FileInputStream fis = null;
        String protocol = null;
        try {
            // In unified mode, a value of the form path:[key] is split on ':[' and the trailing
            // ']' is dropped from the key. For example, 'rel/f.txt:[P:attributes[a:1]]' gives file
            // 'rel/f.txt' and key 'P:attributes[a:1]', which is the form addAttributes appends on
            // export. Otherwise the whole value is the file path, and the name is stored without
            // its leading relative directory.
            String[] split = filePath.split(":\\[");
            if (ExchangeFileUtils.isUnified() && split.length == 2) {
                // Both branches go through resolveInDir, so a value pointing outside dir fails
                // with IOException before anything is stored.
                File file = resolveInDir(dir, split[0]);
                fis = new FileInputStream(file);
                String key = split[1].substring(0, split[1].length() - 1);
                protocol = dataStorage.store(fis, key);
            } else {
                File file = resolveInDir(dir, filePath);
                fis = new FileInputStream(file);
                protocol = dataStorage.store(fis, "", "", removeFilePath(filePath));
            }
        } catch (StoreSystemException e) {
            logger.error("从存储系统获取文件出现异常!存储串[{}]", filePath, e);
            throw new ExchangeException("从存储系统获取文件出现异常!存储串[" + filePath + "]", e);
        } catch (IOException e) {
            logger.error("大对象组件保存文件出现异常!存储串[{}]", filePath, e);
            throw new ExchangeException("大对象组件保存文件出现异常!存储串[" + filePath + "]", e);
        } catch (Exception e) {
            logger.error("大对象组件保存文件出现异常!存储串[{}]", filePath, e);
            throw new ExchangeException("大对象组件保存文件出现异常!存储串[" + filePath + "]", e);
        } finally {
            // The stream is closed on every path, including store failures; errors are logged
            // and thrown as ExchangeException.
            IOUtils.closeQuietly(fis);
        }
        return protocol;
    }

    /**
     * Resolves path against dir and accepts it only if its canonical form is dir itself or lies
     * beneath it. With dir /data/in, 'a/b.txt' passes, while '../x' becomes /data/x and throws. A
     * null dir is checked against the canonical current directory.
     */
    private File resolveInDir(File dir, String path) throws IOException {
        File file = new File(dir, path);
        String base = (dir == null ? new File("") : dir).getCanonicalPath();
        String target = file.getCanonicalPath();
        // The separator is appended so that a sibling such as '../in2/y', which resolves to
        // /data/in2/y, does not pass the startsWith check against /data/in.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!target.equals(base) && !target.startsWith(prefix)) {
            throw new IOException("文件路径超出目录范围: " + path);
        }
        return file;
    }

    /**
     * Export direction: opens the stored object by its protocol and saves it under dir plus the
     * configured relative directory, using the store's file name. It returns that relative path
     * joined with '/' after passing it through addAttributes.
     */
    private String getConvertRelativeFilePath(DataMember dataMember, File dir) throws ExchangeException {
        IDataStorage dataStorage;
        String relativePath = null;
        String protocol = String.valueOf(dataMember.getFieldValue());
        try {
            dataStorage = getDataStorage();
            InputStream in = dataStorage.getInputStream(protocol);
            String fileName = ExchangeFileUtils.getStoreFileName(protocol, dataStorage);
            File filePath = new File(dir, ExchangeFileUtils.getRelativePath());
            ArteryFileUtil.saveFileData(in,
                    com.zennotec.drsp.common.utils.FileUtils.dealFilePath(filePath.getAbsolutePath(), fileName),
                    com.zennotec.drsp.common.utils.FileUtils.dealFileName(fileName));
            relativePath = ExchangeFileUtils.getRelativePath() + "/" + fileName;
            relativePath = addAttributes(protocol, relativePath);
        } catch (StoreSystemException e) {
            logger.error("根据大对象协议串获取文件出现异常!存储串[{}]", protocol, e);
            throw new ExchangeException("根据大对象协议串获取文件出现异常!存储串[" + protocol + "]", e);
        } catch (IOException e) {
            logger.error("文件下载到本地，写文件异常!存储串[{}]", protocol, e);
            throw new ExchangeException("文件下载到本地，写文件异常!存储串[" + protocol + "]", e);
        } catch (Exception e) {
            logger.error("大对象组件保存文件出现异常!存储串[{}]", protocol, e);
            throw new ExchangeException("大对象组件保存文件出现异常!存储串[" + protocol + "]", e);
        }
        return relativePath;
    }

    /**
     * Applies only in unified mode. If the store has attributes and the protocol carries none yet,
     * the protocol and its attributes are appended: protocol P with attributes a=1 and b=2 on path
     * rel/f.txt gives 'rel/f.txt:[P:attributes[a:1,b:2]]', with entries in the map's iteration
     * order. A protocol already containing 'attributes' is appended as is, and with no attributes
     * the path is returned unchanged.
     */
    private String addAttributes(String protocol, String relativePath) throws StoreSystemException {
        if (ExchangeFileUtils.isUnified()) {
            IAttributes attributes = getDataStorage().getAttrbutes(protocol);
            if (attributes != null && protocol.indexOf("attributes") == -1) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(protocol);
                buffer.append(":attributes[");
                Map<String, String> attrMap = attributes.asMap();
                for (Map.Entry<String, String> entry : attrMap.entrySet()) {
                    buffer.append(entry.getKey());
                    buffer.append(":");
                    buffer.append(entry.getValue());
                    buffer.append(",");
                }
                if (buffer.indexOf(",") != -1) {
                    buffer.deleteCharAt(buffer.length() - 1);
                }
                buffer.append("]");
                relativePath = relativePath + ":[" + buffer.toString() + "]";
            } else if (protocol.indexOf("attributes") != -1) {
                relativePath = relativePath + ":[" + protocol + "]";
            }
        }
        return relativePath;
    }

    /**
     * Cuts everything up to the last occurrence of the configured relative directory, plus one
     * following separator. With relative directory 'res', 'x/res/b/c.txt' becomes 'b/c.txt', and
     * values without it are returned unchanged.
     */
    private String removeFilePath(String filePath) {
        if (filePath.indexOf(ExchangeFileUtils.getRelativePath()) > -1) {
            filePath = StringUtils.substringAfterLast(filePath, ExchangeFileUtils.getRelativePath());
            if (filePath.startsWith("/")) {
                return StringUtils.substringAfter(filePath, "/");
            } else if (filePath.startsWith("\\")) {
                return StringUtils.substringAfter(filePath, "\\");
            } else {
                return filePath;
            }
        } else {
            return filePath;
        }
    }

    /**
     * Fetched from the injected storage on every call rather than cached.
     */
    private IDataStorage getDataStorage() {
        return storage.getunstructuredStorage();
    }

}
