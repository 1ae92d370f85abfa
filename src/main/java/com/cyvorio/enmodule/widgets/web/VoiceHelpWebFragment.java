/*
 * Web page fragment for voice help that reads the "mFromPlayHelp" argument flag and binds injected
 * views before the base view setup runs.
 */
package com.cyvorio.enmodule.widgets.web;

import android.os.Bundle;
import android.view.View;

import com.cyvorio.enmodule.utils.EnUtils;

public class VoiceHelpWebFragment extends WebFragment {

    protected boolean fromPlayHelp = false;

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        EnUtils.injectViews(this, getView());
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = super.onCreateViewImpl(savedInstanceState);
        fromPlayHelp = getArguments().getBoolean("mFromPlayHelp");
        return view;
    }

    /**
     * Left empty, so closing this page through finish does not resume background audio.
     */
    @Override
    public void resumeSound() {

    }
}
