/*
 * Callback pair that LoginServiceObserver calls after sign-in and sign-out.
 */
package com.cyvorio.rc.teacher.modules.services.loginregist;

import com.cyvorio.rc.teacher.modules.database.bean.UserItem;

public interface UserStateChangeListener {

    public void onUserLogin(UserItem newUser);

    public void onUserLogout(UserItem oldUser);
}
