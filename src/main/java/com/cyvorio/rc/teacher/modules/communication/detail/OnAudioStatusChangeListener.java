package com.cyvorio.rc.teacher.modules.communication.detail;

/**
 * Declares no methods and is visible only within this package.
 */
interface OnAudioStatusChangeListener {
}
