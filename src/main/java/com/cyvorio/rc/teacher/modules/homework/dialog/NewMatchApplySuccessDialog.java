/*
 * Shows a one-shot confirmation after a class has been applied. onCreateView takes the class name
 * from the bundle, and onViewCreatedImpl colors that name differently from the rest of a fixed
 * message. The confirm button logs two analytics events, sends homework change notices and closes
 * via removeAllFragment. Outside taps and the back key cannot close it, so the button is the only
 * way out.
 */
package com.cyvorio.rc.teacher.modules.homework.dialog;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class NewMatchApplySuccessDialog extends FrameDialog{

    private String applyedClassName;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Outside touches are ignored, so the dialog stays up until the button is pressed.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(Bundle bundle) {
        // applyedClassName is filled only when a bundle is passed. onViewCreatedImpl then uses its
        // length for span bounds.
        if(bundle != null){
            applyedClassName = bundle.getString("applyed_class");
        }
        return View.inflate(getActivityIn(), R.layout.dialog_new_match_apply_success, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
        SpannableString ss = new SpannableString(applyedClassName+ "的学生已经可以在晨星App参赛了，您可以在首页的练习列表中查看学生比赛排名。");
        // The first span covers the class name and the second the rest of the text. Example: a
        // 7-character name gets blue_default on 0–7 and color_90969e from 7 to the end.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_default)), 0, applyedClassName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_90969e)), applyedClassName.length(), ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvDesc.setText(ss);

        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Logs the confirm tap to both the Umeng and BoxLog trackers before notifying and
                // closing.
                UmengUtils.logEvent("tanchuang_confirm_click",null);
                BoxLogUtils.logEventWithParams("8005", null, false);
                ActionUtils.sendHomeworkChange();
                ActionUtils.sendHomeworkChange();
                // Closes through removeAllFragment rather than dismiss.
                removeAllFragment();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the dialog open; every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
