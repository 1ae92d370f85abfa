/*
 * Base for the preview pages. On create it turns off sliding, sets title style 1 and reads the
 * section to preview from the arguments into a public field that subclasses render.
 */
package com.cyvorio.rc.teacher.modules.homework.preview;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.modules.homework.preview.bean.PreviewHomeworkQuestionInfo;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

public class BasePreviewFragmnet extends BaseUIFragment<UIFragmentHelper> {
    public PreviewHomeworkQuestionInfo.PreviewSectionInfo previewSectionInfo;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(false);
        setTitleStyle(1);
        Bundle args = getArguments();
        if (args != null) {
            // Stays null when no arguments were passed, so subclasses null-check it before use.
            previewSectionInfo = (PreviewHomeworkQuestionInfo.PreviewSectionInfo) args.getSerializable("bundle_args_preview_section_info");
        }
    }
}
