/*
 * Wraps a file's input stream so that closing it also deletes the file. Because the parent class
 * closes the stream at end of input, reading a file to the end removes it. An I/O error while
 * reading also closes and deletes before the error is rethrown.
 */
package com.zennotec.ebcp.exchange.support.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.AutoCloseInputStream;
import org.apache.commons.io.input.ClosedInputStream;

public class AutoCloseDeleteInputStream extends AutoCloseInputStream {

    private String filePath;

    public AutoCloseDeleteInputStream(InputStream in, String filePath) {
        super(in);
        this.filePath = filePath;
    }

    public static AutoCloseDeleteInputStream of(String filePath) throws FileNotFoundException {
        return new AutoCloseDeleteInputStream(new FileInputStream(filePath), filePath);
    }

    public static AutoCloseDeleteInputStream of(File file) throws FileNotFoundException {
        return new AutoCloseDeleteInputStream(new FileInputStream(file), file.getAbsolutePath());
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public void close() throws IOException {
        // Swapping in a ClosedInputStream makes later reads return end of stream, and each close
        // call attempts the deletion again, quietly.
        IOUtils.closeQuietly(in);
        in = new ClosedInputStream();
        FileUtils.deleteQuietly(new File(filePath));
    }

    @Override
    protected void handleIOException(IOException e) throws IOException {
        close();
        throw e;
    }
}
