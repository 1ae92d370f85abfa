/*
 * Shows the feedback subjects in a grid and logs which ones the teacher ticks and when the
 * feedback is submitted. The subject list and the source tag are restored from savedInstanceState
 * in onCreateView, before the layout is inflated. initViews then hands that list to the adapter
 * and calls bindListeners, so the list must be in place before onViewCreatedImpl runs. Each check
 * change toggles the confirm button and logs the item's type code under "mtj005". Confirm logs a
 * submit event plus one event picked by source, then dismisses.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineFeedbackSubjectInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.FeedbackSubjectAdapter;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 推荐反馈对话框
 */
public class RecommendFeedbackDialog extends FrameDialog implements View.OnClickListener {

    /**
     * These view fields are assigned only in initViews, so they are null until onViewCreatedImpl
     * has run; bindListeners depends on that.
     */
    private ImageView closeButton;
    private AccuracGridView subjectGrid;
    private TextView confirmButton;
    private FeedbackSubjectAdapter subjectAdapter;
    private EditText reasonInput;

    // 反馈来源：xueqing、tuijian、dingzhi，提交时分别记录 hzxx126、hzxx287、hzxx447
    private String source = "";
    // 反馈题目列表
    private ArrayList<OnlineFeedbackSubjectInfo.FeedbackSubjectInfo> subjectList = new ArrayList<>();
    // 预置的反馈原因列表
    private String[] feedbackReasons = new String[]{"操作困难", "题量不符", "难度不符", "题目超纲", "提醒单调", "其他"};

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        // On recreation the list and source come back from the "list" and "source" keys; on first
        // creation the field defaults above stay.
        if (savedInstanceState != null) {
            subjectList = (ArrayList<OnlineFeedbackSubjectInfo.FeedbackSubjectInfo>) savedInstanceState.getSerializable("list");
            source = savedInstanceState.getString("source");
        }

        // Inflated with a null parent, so the dialog frame decides how the root is placed.
        return View.inflate(getActivityIn(), R.layout.dialog_layout_recommend_feedback, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        initViews(view);

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Forwards the click to the instrumentation agent before this handler's own logic runs.
        VdsAgent.onClick(this, v);
        HashMap<String, String> map;

        int id = v.getId();
        if (id == R.id.option_panel_close) {
            dismiss();

        } else if (id == R.id.option_panel_confirm) {
            // Every submit logs "mtj005" with action "submit", whatever the source is.
            map = new HashMap<>();
            map.put("action", "submit");
            BoxLogUtils.logEventWithParams("mtj005", map, false);

            // Exactly one source event is added per submit; a source matching none of the three,
            // such as the empty default, logs only the submit event.
            if ("xueqing".equals(source)) {
                BoxLogUtils.logEvent("hzxx126");

            } else if ("tuijian".equals(source)) {
                BoxLogUtils.logEvent("hzxx287");

            } else if ("dingzhi".equals(source)) {
                BoxLogUtils.logEvent("hzxx447");

            }

            dismiss();

        }
    }

    private void initViews(View view) {
        closeButton = view.findViewById(R.id.option_panel_close);
        subjectGrid = view.findViewById(R.id.option_panel_list);
        reasonInput = view.findViewById(R.id.et_input_reason);
        confirmButton = view.findViewById(R.id.option_panel_confirm);

        // The adapter is given subjectList as it stands here, so a list restored in onCreateView
        // is the one shown.
        subjectAdapter = new FeedbackSubjectAdapter(getActivity());
        subjectAdapter.setItems(subjectList);
        subjectGrid.setAdapter(subjectAdapter);

        bindListeners();
    }

    public void bindListeners() {
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        subjectAdapter.setOnCheckedChangeListener(new FeedbackSubjectAdapter.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged2(int position, boolean isChecked) {
                // The button follows whether any item is still checked after this change, not this
                // item's isChecked; unchecking one of two checked items keeps confirm enabled.
                if (subjectAdapter.hasCheckedItem()) {
                    confirmButton.setEnabled(true);
                    confirmButton.setBackgroundResource(R.drawable.bg_btn_corner_23_blue_normal);

                } else {
                    confirmButton.setEnabled(false);
                    confirmButton.setBackgroundResource(R.drawable.bg_btn_corner_23_blue_normal_unable);

                }

                OnlineFeedbackSubjectInfo.FeedbackSubjectInfo info =
                        (OnlineFeedbackSubjectInfo.FeedbackSubjectInfo) subjectAdapter.getItem(position);

                // A typeId outside "1" to "6" matches no case, so the event is logged with an
                // empty action.
                String subjectsCodeName = "";
                switch (info.typeId) {
                    case "1": // 操作困难
                        subjectsCodeName = "caozuo";
                        break;

                    case "2": // 题量不符
                        subjectsCodeName = "tiliang";
                        break;

                    case "3": // 难度不符
                        subjectsCodeName = "nandu";
                        break;

                    case "4": // 题目超纲
                        subjectsCodeName = "chaogang";
                        break;

                    case "5": // 提醒单调
                        subjectsCodeName = "dandiao";
                        break;

                    case "6": // 其他
                        subjectsCodeName = "others";
                        break;

                }

                // Uses the same event id as submit and is told apart only by the action value.
                HashMap<String, String> map = new HashMap<>();
                map.put("action", subjectsCodeName);
                BoxLogUtils.logEventWithParams("mtj005", map, false);
            }
        });
    }

}
