// Stand-in for the Hyphenate IM SDK (the IM cloud is a service that is not rebuilt here): see EMClient.
package com.hyphenate.chat;

public class EMLocationMessageBody extends EMMessageBody {
    private final String address;

    public EMLocationMessageBody(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
