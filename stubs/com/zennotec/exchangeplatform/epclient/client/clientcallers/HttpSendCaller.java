// Stand-in for the exchange-platform send call: puts a package, under its own file name, into the
// receiver's inbox under a new store id.
package com.zennotec.exchangeplatform.epclient.client.clientcallers;

import com.zennotec.exchangeplatform.protocol.EPProtocol;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class HttpSendCaller {

    private final File file;
    private final EPProtocol protocol;

    /** The folder platform keeps no sender record, so the sender is not kept. */
    public HttpSendCaller(File file, EPProtocol protocol, String sender) {
        this.file = file;
        this.protocol = protocol;
    }

    public void call(File platform) throws IOException {
        String storeId = UUID.randomUUID().toString().replace("-", "");
        // Staged beside the inboxes, then moved in whole, so a receiver never sees half a package.
        File staging = new File(platform, storeId + ".sending");
        FileUtils.copyFileToDirectory(file, staging);
        File inbox = new File(platform, protocol.getReceiver());
        inbox.mkdirs();
        Files.move(staging.toPath(), new File(inbox, storeId).toPath());
    }
}
