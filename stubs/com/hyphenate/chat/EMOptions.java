// Stand-in for the Hyphenate IM SDK (the IM cloud is a service that is not rebuilt here): see EMClient.
// The options only configure the cloud connection and the push services, which are not rebuilt.
package com.hyphenate.chat;

public class EMOptions {

    public void setAppKey(String appKey) {
    }

    public void setAcceptInvitationAlways(boolean value) {
    }

    public void setAutoLogin(boolean autoLogin) {
    }

    public void setMipushConfig(String appId, String appKey) {
    }
}
