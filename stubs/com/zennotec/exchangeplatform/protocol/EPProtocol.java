// Stand-in for the exchange-platform protocol header: who a package goes to.
package com.zennotec.exchangeplatform.protocol;

public class EPProtocol {

    private final String receiver;

    /** The folder platform keeps no sender record, so the sender is not kept. */
    public EPProtocol(String sender, String receiver) {
        this.receiver = receiver;
    }

    public String getReceiver() {
        return receiver;
    }
}
