/*
 * Callback taking Android Message objects; implementers decide how each one is handled.
 */
package com.altemex.edu.oraleval.sdk.sep15.intf;

import android.os.Message;

public interface MessageReceiver {
    void dispatch(Message message);
}
