/*
 * Runs one registration with the values held in the login service's shared builder and, on
 * success, signs the new user in. The caller sets registerListener and loginService before running
 * it; registerListener may be null. Success writes currentUser and its UserTable row, calls
 * onRegisterSuccess and then notifies observers. Failure passes an ErrorManager hint to
 * onRegisterFailed. Each run logs a registration analytics event with the result and the elapsed
 * seconds.
 */
package com.cyvorio.rc.teacher.modules.services.loginregist;

import android.text.TextUtils;

import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.error.ErrorManager;
import com.cyvorio.rc.teacher.modules.beans.OnlineLoginInfo;
import com.cyvorio.rc.teacher.modules.database.tables.UserTable;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

import java.util.HashMap;
import java.util.Map;

class RegisterRunnable implements Runnable {
    RegisterListener registerListener;
    LoginServiceImpl loginService;

    @Override
    public void run() {
        Map<String, String> umengMap = new HashMap<String, String>();
        long startTime = System.currentTimeMillis();
        if (null != registerListener) {
            registerListener.onRegisterStart();
        }
        OnlineLoginInfo result = null;
        // This request blocks whichever thread runs this Runnable.
        result = loginService.getRegistUserInfoBuilder().register();
        if (result.isAvailable()) {
            umengMap.put(UmengUtils.result, UmengUtils.success);
            loginService.currentUser = result.userItem;
            // Unlike completeLogin, this does not check the table for null and does not cache
            // classes or books afterwards.
            DataBaseManager.getInstance().getTable(UserTable.class).insertOrUpdate(loginService.currentUser);
            if (null != registerListener) {
                registerListener.onRegisterSuccess(result);
            }

            loginService.getUserStateObserver().notifyUserLogin(loginService.currentUser);
        } else {
            if (null != registerListener) {
                registerListener.onRegisterFailed(ErrorManager.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription()));
            }

            StringBuilder sb = new StringBuilder();
            sb.append("(statusCode = ").append(result.getStatusCode());
            if (!TextUtils.isEmpty(result.getRawResult())) {
                sb.append(" , rawCode = ").append(result.getRawResult()).append(")");
            } else {
                sb.append(")");
            }

            umengMap.put(UmengUtils.result, UmengUtils.fail);
        }

        long endTime = System.currentTimeMillis();
        long totalTime = endTime - startTime;

        double sec = totalTime / 1000.0;
        umengMap.put(UmengUtils.reqTime, "" + sec);

        UmengUtils.logEvent(UmengUtils.regist, umengMap);
    }
}
