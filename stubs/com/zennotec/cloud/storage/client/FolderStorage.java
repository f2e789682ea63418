// Stand-in for the cloud storage client: stored files are kept in a folder (setting storage.folder,
// default <java.io.tmpdir>/ebcp-storage) and named by protocol strings "folder://<id>/<fileName>".
package com.zennotec.cloud.storage.client;

import com.zennotec.artery.services.config.ArteryConfigUtil;
import com.zennotec.artery.util.ArteryUtil;
import com.zennotec.cloud.storage.client.base.protocol.attribtues.IAttributes;
import com.zennotec.drsp.storage.IStorage;
import com.zennotec.drsp.storage.exception.StoreSystemException;
import com.zennotec.drsp.storage.unstructureddata.IDataStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class FolderStorage implements IStorage, IDataStorage {

    private static final String PREFIX = "folder://";

    @Override
    public IDataStorage getunstructuredStorage() {
        return this;
    }

    @Override
    public String getStoreFileName(String protocol) {
        return StringUtils.substringAfter(path(protocol), "/");
    }

    @Override
    public InputStream getInputStream(String protocol) throws StoreSystemException {
        try {
            return new FileInputStream(file(protocol));
        } catch (IOException e) {
            throw new StoreSystemException("读取存储文件失败: " + protocol, e);
        }
    }

    /** The key is the protocol the sending node's storage gave, so the file keeps its address. */
    @Override
    public String store(InputStream in, String key) throws StoreSystemException {
        return save(in, path(key));
    }

    @Override
    public String store(InputStream in, String group, String path, String fileName) throws StoreSystemException {
        return save(in, ArteryUtil.getUuid() + "/" + fileName);
    }

    @Override
    public IAttributes getAttrbutes(String protocol) {
        File file = file(protocol);
        final Map<String, String> attributes = new LinkedHashMap<String, String>();
        attributes.put("name", file.getName());
        attributes.put("size", String.valueOf(file.length()));
        return () -> attributes;
    }

    private String save(InputStream in, String path) throws StoreSystemException {
        try {
            FileUtils.copyInputStreamToFile(in, new File(folder(), path));
        } catch (IOException e) {
            throw new StoreSystemException("保存存储文件失败: " + path, e);
        }
        return PREFIX + path;
    }

    /** "<id>/<fileName>" of a protocol string, without any ":attributes[...]" part. */
    private static String path(String protocol) {
        return StringUtils.substringBefore(StringUtils.removeStart(protocol, PREFIX), ":attributes[");
    }

    private static File file(String protocol) {
        return new File(folder(), path(protocol));
    }

    private static File folder() {
        return new File(ArteryConfigUtil.getProperty("storage.folder",
                System.getProperty("java.io.tmpdir") + File.separator + "ebcp-storage"));
    }
}
