// Stand-in for the summer utility library's FtpInfo: where and as whom to log in to an FTP server.
package com.zennotec.summer.component.pool.ftp;

public class FtpInfo {

    private String host;
    private int port;
    private String userName;
    private String passWord;

    public FtpInfo() {
    }

    public FtpInfo(String host, int port, String userName, String passWord) {
        this.host = host;
        this.port = port;
        this.userName = userName;
        this.passWord = passWord;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    @Override
    public String toString() {
        return userName + "@" + host + ":" + port;
    }
}
