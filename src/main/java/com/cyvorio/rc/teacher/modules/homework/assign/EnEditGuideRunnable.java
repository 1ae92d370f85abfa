/*
 * Shows a one-time guide anchored on the preview fragment's title-bar right text, then stores
 * false under "is_assign_first_meet" so later runs skip it. The context field must hold the
 * fragment before run is called. Word-hero and phonics homework never get the guide.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.view.View;

import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.modules.homework.guide.EnEditGuideComponent;

/**
 * 首次进入时展示编辑习题功能引导
 */
class EnEditGuideRunnable implements Runnable {
    EnPreviewAndEditQuestionFragment context;
    @Override
    public void run()
    {
        boolean isGuideShow = context.getContentView()!=null && AppPreferences.getBoolean("is_assign_first_meet",true);
        if (isGuideShow && !context.isWordHeroHomework() && !context.isPhonicsHomework()){
            if(context.rightText.getVisibility() == View.VISIBLE){
                new GuideBuilder(context.getActivity()).setTargetView(context.rightText).setAlpha(0).setHighTargetPadding(0).addComponent(new EnEditGuideComponent()).show(context);
            }
            // This is written even when the right text was hidden and no guide appeared, so that
            // first visit uses up the only chance.
            AppPreferences.setValue("is_assign_first_meet", false);
        }
    }
}
