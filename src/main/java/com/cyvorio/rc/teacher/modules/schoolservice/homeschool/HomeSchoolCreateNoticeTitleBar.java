/*
 * Subclasses CommonTitleBar without adding any behaviour of its own.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool;

import android.content.Context;
import android.util.AttributeSet;

import com.solsabex.framework.app.widget.CommonTitleBar;

public class HomeSchoolCreateNoticeTitleBar extends CommonTitleBar {

    /**
     * This is the only constructor, and it passes attrs and style straight to CommonTitleBar.
     */
    public HomeSchoolCreateNoticeTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
