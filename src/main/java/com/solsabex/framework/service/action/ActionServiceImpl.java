/*
 * Delivers named actions, each with a Bundle of arguments, to an ordered chain of interceptors;
 * the first interceptor that returns true ends delivery. Interceptors are called directly, and a
 * global broadcast receiver is registered, only in the process whose name matches processName,
 * which defaults to the package name. A dispatch from any other process, or a forced one, is sent
 * as that broadcast, and the receiver in the matching process unpacks the action and Bundle and
 * runs the same chain.
 */
package com.solsabex.framework.service.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.utils.MsgCenter;
import com.solsabex.framework.utils.ProcessUtils;

import java.util.ArrayList;
import java.util.List;

public class ActionServiceImpl implements ActionService {

    private final static String ACTION_SRV = "com.solsabex.framework.process_srv";
    private final static String ARGS_ACTION = "args_action";
    private final static String ARGS_BUNDLE = "args_bundle";

    /**
     * Set once in the constructor; it decides both direct delivery and whether the receiver is
     * registered and later unregistered.
     */
    private boolean mainProcess = false;

    public ActionServiceImpl(Context context) {
        this(context, context.getPackageName());
    }

    public ActionServiceImpl(Context context, String processName) {
        // Field initializers such as receiver run before this constructor body, so the receiver
        // already exists when it is registered.
        mainProcess = isSameProcess(context, processName);
        if(mainProcess) {
            MsgCenter.registerGlobalReceiver(receiver, new IntentFilter(ACTION_SRV));
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
			VdsAgent.onBroadcastReceiver(this, context, intent);
            if (TextUtils.equals(ACTION_SRV, intent.getAction())) {
                String action = intent.getStringExtra(ARGS_ACTION);
                Bundle bundle = intent.getBundleExtra(ARGS_BUNDLE);
                notifyInterceptors(action, bundle);
            }
        }
    };

    private List<ActionInterceptor> interceptors;

    public void dispatch(String action, Bundle extra) {
        dispatchInternal(false, action, extra);
    }

    /**
     * When forceBroadcast is true, the broadcast is sent even from the matching process, so
     * delivery then goes through the receiver.
     */
    public void dispatchInternal(boolean forceBroadcast, String action, Bundle extra) {
        if(!forceBroadcast && mainProcess) {
            notifyInterceptors(action, extra);
        } else {
            Intent intent = new Intent(ACTION_SRV);
            intent.putExtra(ARGS_ACTION, action);
            intent.putExtra(ARGS_BUNDLE, extra);
            MsgCenter.sendBroadcast(intent);
        }
    }

    @Override
    public void addInterceptor(ActionInterceptor interceptor) {
        if (interceptors == null) {
            interceptors = new ArrayList<ActionInterceptor>();
        }
        if (!interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
        }
    }

    @Override
    public void removeInterceptor(ActionInterceptor interceptor) {
        if (interceptors != null) {
            interceptors.remove(interceptor);
        }
    }

    @Override
    public void releaseAll() {
        if(mainProcess) {
            MsgCenter.unregisterGlobalReceiver(receiver);
        }
    }

    /**
     * Returns without doing anything if no interceptor has ever been added.
     */
    private void notifyInterceptors(String action, Bundle extra) {
        if (interceptors == null) {
            return;
        }

        // stop at the first interceptor that handles the action
        for (int i = 0; i < interceptors.size(); i++) {
            if (interceptors.get(i).onAction(action, extra)) {
                break;
            }
        }
    }

    private boolean isSameProcess(Context context, String processName) {
        // TextUtils.equals treats two nulls as equal, and treats null and a non-null name as
        // different.
        if(TextUtils.equals(ProcessUtils.getCurrentProcessName(context), processName)) {
            return true;
        }

        return false;
    }
}
