// Stand-in for the Hyphenate help desk SDK (the customer-service cloud is not rebuilt here): see ChatClient.
package com.hyphenate.helpdesk.callback;

import com.hyphenate.EMCallBack;

public interface Callback extends EMCallBack {
}
