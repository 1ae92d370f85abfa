// Stand-in for Huawei push's PushReceiver (a push service, not rebuilt here): the receiver the push service
// would hand its token to through onToken; no push service runs here, so it is never called.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onToken(Context context, String token, Bundle extras) {
    }
}
