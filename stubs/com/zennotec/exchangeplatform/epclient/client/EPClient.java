// Stand-in for the exchange-platform client: runs each caller against the platform folder, where
// <folder>/<user>/<store id>/<file name> is a package waiting in that user's inbox.
package com.zennotec.exchangeplatform.epclient.client;

import com.zennotec.exchangeplatform.epclient.callers.v_1_x.GetDataListCaller;
import com.zennotec.exchangeplatform.epclient.client.clientcallers.HttpSendCaller;
import com.zennotec.exchangeplatform.epclient.client.clientcallers.ReceiveCaller;
import com.zennotec.exchangeplatform.service.call.ServiceAddress;

import java.io.IOException;

public class EPClient {

    private final ServiceAddress address;

    public EPClient(ServiceAddress address) {
        this.address = address;
    }

    public void call(GetDataListCaller caller) {
        caller.call(address.getFolder());
    }

    public void call(ReceiveCaller caller) throws IOException {
        caller.call(address.getFolder());
    }

    public void call(HttpSendCaller caller) throws IOException {
        caller.call(address.getFolder());
    }
}
