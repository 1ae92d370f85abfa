/*
 * Runnable that, when run, sets pendingCount on the MainProfileFragment it was given back to zero.
 */
package com.cyvorio.rc.teacher.modules.profile;

class PendingCountResetTask implements Runnable {
    MainProfileFragment fragment;

    PendingCountResetTask(final MainProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.pendingCount = 0;
    }
}
