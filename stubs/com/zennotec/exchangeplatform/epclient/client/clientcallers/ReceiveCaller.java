// Stand-in for the exchange-platform receive call: moves one stored package into the receive folder.
package com.zennotec.exchangeplatform.epclient.client.clientcallers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;

public class ReceiveCaller {

    private final String storeId;
    private final String receivePath;
    private File receiveFile;

    public ReceiveCaller(String storeId, String receivePath) {
        this.storeId = storeId;
        this.receivePath = receivePath;
    }

    public void call(File platform) throws IOException {
        File[] inboxes = platform.listFiles();
        for (int i = 0; inboxes != null && i < inboxes.length; i++) {
            File store = new File(inboxes[i], storeId);
            File[] packages = store.listFiles();
            if (packages != null && packages.length == 1) {
                File target = new File(receivePath, packages[0].getName());
                Files.move(packages[0].toPath(), target.toPath());
                FileUtils.deleteDirectory(store);
                receiveFile = target;
                return;
            }
        }
        throw new IOException("no package stored under " + storeId);
    }

    public File getReceiveFile() {
        return receiveFile;
    }
}
