/*
 * Start and failure callbacks, with a message, shared by load listeners.
 */
package com.cyvorio.rc.teacher.modules.services.assign;

public interface OnLoadListener {
    void onLoadStart();

    void onLoadFailed(String message);
}
