package com.cyvorio.rc.teacher.modules.profile;

class MainProfileFragment$5 implements Runnable {
    MainProfileFragment fragment;

    MainProfileFragment$5(final MainProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Resets the fragment's pendingCount field to zero when run.
        this.fragment.pendingCount = 0;
    }
}
