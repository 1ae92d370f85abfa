/*
 * Marker interface with no methods for the call-center UI.
 */
package com.cyvorio.rc.teacher.modules.callcenter.ui;

public interface EaseChatFragmentListener {
}
