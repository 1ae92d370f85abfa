package com.cyvorio.rc.teacher.modules.homework.kinds;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.assignew.ChiReviewPackageFragment;
import com.cyvorio.rc.teacher.modules.homework.matches.KindsScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 其他作业类型 (b)：语文复习巩固的期中复习，列出该类型的教材和它第一学期的复习包
 */
@RunWith(RobolectricTestRunner.class)
public class ChineseReviewKindsBTest extends KindsScreens {

    @Test
    public void midTermReviewShowsTheTermPackagesOfItsBookWithNothingChosen() throws Exception {
        openAssignTab();
        tap(null, "复习巩固");
        tap(null, "期中复习");
        assertTrue(activity.getTopFragment() instanceof ChiReviewPackageFragment);
        shows("三年级上(语文三年级复习)");
        shows("字词复习\n共 2 题");
        shows("句子复习\n共 1 题");
        // nothing chosen yet: the bar asks for questions and 浏览习题 stays off
        shows("请选择习题");
        assertFalse(top(R.id.tv_btn_next).isEnabled());
    }
}
