// Stand-in for MobSDK (the ShareSDK maker's common SDK, a sharing service not rebuilt here): a page that runs inside a host activity,
// which calls its lifecycle methods.
package com.mob.tools;

import android.app.Activity;
import android.view.View;

public class FakeActivity {
    protected Activity activity;

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void setContentView(View view) {
        activity.setContentView(view);
    }
}
