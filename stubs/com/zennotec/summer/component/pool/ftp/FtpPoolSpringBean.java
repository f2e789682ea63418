// Stand-in for the summer utility library's FTP client pool: hands out a new connected client per call.
package com.zennotec.summer.component.pool.ftp;

import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FtpPoolSpringBean {

    private static final FtpPoolSpringBean INSTANCE = new FtpPoolSpringBean();

    public static FtpPoolSpringBean getInstance() {
        return INSTANCE;
    }

    /** A logged-in client in passive binary mode; the caller disconnects it. */
    public FTPClient getFTPClietProxy(FtpInfo info) throws IOException {
        FTPClient client = new FTPClient();
        client.connect(info.getHost(), info.getPort());
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())
                || !client.login(info.getUserName(), info.getPassWord())) {
            String reply = client.getReplyString();
            client.disconnect();
            throw new IOException("FTP login to " + info + " refused: " + reply);
        }
        client.enterLocalPassiveMode();
        client.setFileType(FTP.BINARY_FILE_TYPE);
        return client;
    }
}
