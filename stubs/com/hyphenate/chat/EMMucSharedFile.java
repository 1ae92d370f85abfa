// Stand-in for the Hyphenate IM SDK (the IM cloud is a service that is not rebuilt here): see EMClient.
// A file shared in a group; only named by the group listener.
package com.hyphenate.chat;

public class EMMucSharedFile {
}
