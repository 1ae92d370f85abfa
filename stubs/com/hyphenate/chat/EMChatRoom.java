// Stand-in for the Hyphenate IM SDK (the IM cloud is a service that is not rebuilt here): see EMClient.
package com.hyphenate.chat;

import java.util.LinkedHashSet;
import java.util.Set;

public class EMChatRoom {
    final Set<String> members = new LinkedHashSet<>();

    public int getMemberCount() {
        return members.size();
    }
}
