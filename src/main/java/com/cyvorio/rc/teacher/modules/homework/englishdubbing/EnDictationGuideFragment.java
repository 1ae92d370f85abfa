/*
 * Shows a guide page for English dictation. Its two texts come from HTML string resources, and its
 * title and chain images are brought to the front. Each time it becomes visible, it saves a
 * per-user preference flag marking the guide as shown. Tapping the bottom button closes it.
 */
package com.cyvorio.rc.teacher.modules.homework.englishdubbing;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.Utils;

public class EnDictationGuideFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    private Bundle arguments;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        arguments = getArguments();
        return View.inflate(getContext(), R.layout.layout_en_dic_guide, null);
    }

    protected TextView bottomButton;
    protected TextView guideText1;
    protected TextView guideText2;
    protected TextView titleText;

    protected ImageView chainLeftIv;
    protected ImageView chainRightIv;



    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        bottomButton = (TextView) view.findViewById(R.id.en_dic_guide_bottom);
        bottomButton.setOnClickListener(this);
        guideText1 = (TextView) view.findViewById(R.id.en_dic_guide_1);
        guideText2 = (TextView) view.findViewById(R.id.en_dic_guide_2);
        guideText1.setText(Html.fromHtml(getContext().getResources().getString(R.string.en_dic_guide_tv1)));
        guideText2.setText(Html.fromHtml(getContext().getResources().getString(R.string.en_dic_guide_tv2)));

        titleText = (TextView) view.findViewById(R.id.en_dic_guide_title);
        chainLeftIv = (ImageView) view.findViewById(R.id.en_dic_guide_chain_left);
        chainRightIv = (ImageView) view.findViewById(R.id.en_dic_guide_chain_right);

        // bringToFront moves each view to the end of its parent's drawing order, so if they share
        // a parent the left chain, called last, ends on top.
        titleText.bringToFront();
        chainRightIv.bringToFront();
        chainLeftIv.bringToFront();

    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        if (isVisibleToUser) {
            boolean isNewFragmentGuideShowed = true;
            // The key joins a fixed prefix with the current user id, so each account on the device
            // keeps its own flag; it is written on every visible transition and never cleared
            // here.
            AppPreferences.setValue("is_new_dic_fragment_guide_showed" + Utils.getCurrentUserId(), isNewFragmentGuideShowed);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // bottomButton is the only view registered with this listener, so tapping it ends the
        // guide.
        finish();
    }
}
