// Stand-in for MobSDK (the ShareSDK maker's common SDK, a sharing service not rebuilt here): the SDK's context and the privacy-grant
// report, which has no server to go to.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    /** The application's context, found as the SDK finds it without an init call: from the running app. */
    public static synchronized Context getContext() {
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("No application is running", e);
            }
        }
        return context;
    }

    /** There is no policy server here: the report fails. */
    public static void submitPolicyGrantResult(boolean granted, Object policyInfo, OperationCallback<Void> callback) {
        if (callback != null) {
            callback.onFailure(new IllegalStateException("No policy server"));
        }
    }
}
