// Stand-in for the exchange-platform client's ServiceAddress: here the platform is a shared folder,
// given as a file: URL or a plain path.
package com.zennotec.exchangeplatform.service.call;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class ServiceAddress {

    private final File folder;

    private ServiceAddress(File folder) {
        this.folder = folder;
    }

    public static ServiceAddress valueOf(String address) throws MalformedURLException {
        if (address == null || address.isEmpty()) {
            throw new MalformedURLException("no exchange platform address");
        }
        if (!address.startsWith("file:")) {
            return new ServiceAddress(new File(address));
        }
        try {
            return new ServiceAddress(new File(new URL(address).toURI()));
        } catch (URISyntaxException | IllegalArgumentException e) {
            throw new MalformedURLException(address + ": " + e.getMessage());
        }
    }

    public File getFolder() {
        return folder;
    }
}
