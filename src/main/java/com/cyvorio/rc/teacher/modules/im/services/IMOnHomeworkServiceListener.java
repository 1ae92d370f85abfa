/*
 * Callbacks for homework service events. IMHomeworkObserver calls them on the main thread, from
 * onPostExecute, after a successful server response.
 */
package com.cyvorio.rc.teacher.modules.im.services;

import com.cyvorio.rc.teacher.modules.beans.OnLineIMMessageReadResultList;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkMessageInfo;

public interface IMOnHomeworkServiceListener {
    void onHomeworkListChanged();
    void onHomeworkMessageLoaded(OnlineHomeworkMessageInfo messageInfo);
    void onHomeworkStatusChanged();
    void onReadResultLoaded(OnLineIMMessageReadResultList readResult);
}
